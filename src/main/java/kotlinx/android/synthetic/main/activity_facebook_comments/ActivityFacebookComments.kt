package kotlinx.android.synthetic.main.activity_facebook_comments

import android.app.Activity
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.kansascity.redzone.R

/*
 * The views of layout activity_facebook_comments, looked up in the activity by id (what the
 * kotlin-android-extensions plugin generated for this layout).
 */

val Activity.facebookCommentsToolbar: Toolbar
    get() = findViewById(R.id.facebookCommentsToolbar)

/**
 * Each access looks the view up again; use only after this layout is the activity's content.
 */
val Activity.facebookCommentsWebViewContainer: FrameLayout
    get() = findViewById(R.id.facebookCommentsWebViewContainer)

/**
 * Looked up on every access; not cached.
 */
val Activity.facebookCommentsWebView: WebView
    get() = findViewById(R.id.facebookCommentsWebView)

/**
 * Looked up on every access; not cached.
 */
val Activity.facebookCommentsProgressBar: ProgressBar
    get() = findViewById(R.id.facebookCommentsProgressBar)
