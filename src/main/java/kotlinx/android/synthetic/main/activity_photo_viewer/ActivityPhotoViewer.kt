package kotlinx.android.synthetic.main.activity_photo_viewer

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.kansascity.redzone.R

/*
 * The views of layout activity_photo_viewer, looked up in the activity by id (what the
 * kotlin-android-extensions plugin generated for this layout).
 */

val Activity.photosViewPager: ViewPager
    get() = findViewById(R.id.photosViewPager)

/**
 * Looked up again on every read. The non-null type makes a read throw when the current layout has
 * no such id.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)
