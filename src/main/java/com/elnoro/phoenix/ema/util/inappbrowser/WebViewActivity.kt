/*
 * Shows a URL inside a WebView with a toolbar title, a close icon and a progress bar. The URL and
 * title come from intent extras whose keys the companion getters expose, and a missing extra
 * becomes an empty string. The progress bar follows WebChromeClient progress, appears when a page
 * starts and hides when it finishes. Links load in the same view, and the home button closes the
 * screen with a slide-down animation.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.kansascity.redzone.R
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : AppCompatActivity() {
    companion object {
        private var urlExtraKey = "extra.url"
        fun getUrlExtraKey() = urlExtraKey
        private var titleExtraKey = "browser.title"
        fun getTitleExtraKey() = titleExtraKey
    }

    // A blank title, whether empty or whitespace, becomes the app name followed by " Print
    // Edition"; a missing title extra arrives as "" and takes this default.
    private fun formatTitle(title: String): String {
        val defaultTitle = getString(com.qualtrics.R.string.app_name)
        return when {
            title.isBlank() -> "$defaultTitle Print Edition"
            else -> title
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setSupportActionBar(webViewToolbar)
        
        val url = intent.getStringExtra(urlExtraKey) ?: ""
        val title = intent.getStringExtra(titleExtraKey) ?: ""
        val webview = findViewById<WebView>(R.id.webview)
        // JavaScript is turned on before loadUrl, so the first page loads with scripts enabled.
        webview.settings.run {
            javaScriptEnabled = true
            webview.loadUrl(url)
        }
        // A maximum of 100 matches the 0 to 100 range of onProgressChanged, and starting at 1
        // shows some progress before the first callback.
        webViewProgressBar.run {
            max = 100
            progress = 1
        }

        //progress bar
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                webViewProgressBar.progress = newProgress
            }

        }
        //end progress bar

        //progress bar to indicate the loading of the browser page
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                webViewProgressBar.visibility = View.GONE

            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewProgressBar.visibility = View.VISIBLE
            }

            // Loading the URL in the same view and returning true keeps every link inside this
            // activity instead of passing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        supportActionBar?.title = formatTitle(title)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Must follow finish to replace the default exit transition with the same
                // slide-down that InAppBrowser uses.
                overridePendingTransition(R.anim.no_change, R.anim.slide_down)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }
}
