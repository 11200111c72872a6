package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.kansascity.redzone.R

/*
 * The views of layout activity_webview, looked up in the activity by id (what the
 * kotlin-android-extensions plugin generated for this layout).
 */

val Activity.webViewToolbar: Toolbar
    get() = findViewById(R.id.webViewToolbar)

/**
 * Looked up again on every read. The non-null type makes a read throw when this layout is not the
 * one set.
 */
val Activity.webViewProgressBar: ProgressBar
    get() = findViewById(R.id.webViewProgressBar)
