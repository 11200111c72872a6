package kotlinx.android.synthetic.main.fragment_purchase

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.kansascity.redzone.R

/*
 * The views of layout fragment_purchase that PurchaseFragment reads, looked up in the fragment's
 * view by id (what the kotlin-android-extensions plugin generated for this layout). Read only
 * while the fragment has its view.
 */

val Fragment.toolbar: Toolbar
    get() = view!!.findViewById(R.id.toolbar)

/**
 * Each read repeats the lookup, and view!! throws before the fragment's view is created or after
 * it is destroyed.
 */
val Fragment.productList: RecyclerView
    get() = view!!.findViewById(R.id.productList)
