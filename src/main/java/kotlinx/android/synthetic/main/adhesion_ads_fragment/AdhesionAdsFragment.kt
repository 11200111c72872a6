package kotlinx.android.synthetic.main.adhesion_ads_fragment

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.kansascity.redzone.R

/*
 * The views of layout adhesion_ads_fragment, looked up in the fragment's view by id (what the
 * kotlin-android-extensions plugin generated for this layout).
 */

val Fragment.homeAdhesionAdsContainer: LinearLayout?
    get() = view?.findViewById(R.id.homeAdhesionAdsContainer)
