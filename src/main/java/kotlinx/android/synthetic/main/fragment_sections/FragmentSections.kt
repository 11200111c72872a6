package kotlinx.android.synthetic.main.fragment_sections

import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kansascity.redzone.R

/*
 * The views of layout fragment_sections, looked up in the fragment's view by id (what the
 * kotlin-android-extensions plugin generated for this layout).
 */

val Fragment.recyclerSection: RecyclerView?
    get() = view?.findViewById(R.id.recyclerSection)

/**
 * Null while the fragment has no view. Each read repeats the lookup, so keep a local when using it
 * several times.
 */
val Fragment.subsectionsSpinner: Spinner?
    get() = view?.findViewById(R.id.subsectionsSpinner)

/**
 * Same rule as the views above: null without a view, looked up afresh on each read.
 */
val Fragment.swipeRefreshLayout: SwipeRefreshLayout?
    get() = view?.findViewById(R.id.swipeRefreshLayout)
