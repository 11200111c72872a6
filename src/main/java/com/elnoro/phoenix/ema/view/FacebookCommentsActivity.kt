/*
 * Shows a story's social comment plugin in a WebView and records analytics for viewing and
 * posting. createIntent packs the story URL, section, title, story id and content source into
 * extras, and onCreate reads them back, sets up the toolbar, loads generated HTML that embeds the
 * comment SDK, then records a page view. CommentsWebViewClient watches requests to record posted
 * comments and, when the popup close page finishes, tears the popup down and reloads the comments.
 * CommentsWebChromeClient turns window-open requests into popup WebViews stacked over the comments
 * and drives the progress bar. popUpWebView is the state the two clients share: the chrome client
 * sets it and the web view client removes and destroys it.
 */
package com.elnoro.phoenix.ema.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.OmniturePageNames

import kotlinx.android.synthetic.main.activity_facebook_comments.*

import org.koin.android.ext.android.inject

/**
 * Class to manage Facebook Comments.
 */
class FacebookCommentsActivity : AppCompatActivity() {
    /**
     * Resolved lazily through Koin the first time either tracking call uses it.
     */
    private val omnitureService: OmnitureService by inject()

    /**
     * Assigned only in onCreateWindow, so it must be set before a close-popup page finishes
     * loading in onPageFinished.
     */
    lateinit var popUpWebView: WebView
    /**
     * Rendered as the plugin's data-numposts attribute in buildHtml.
     */
    private val numPosts = 10
    /**
     * WebChromeClient reports progress from 0 to 100, and this value marks a load as done.
     */
    private val progressComplete = 100
    /**
     * Matched case-insensitively against every intercepted request URL to detect that the user
     * posted a comment.
     */
    private val createCommentUrl = "https://www.facebook.com/plugins/comments/async/createComment/"
    /**
     * Used both as the state name for the page view and as the action name on every tracked call.
     */
    private val appActionName = "appcomment"
    private val commentLabel = "Comment"

    /**
     * These keys are shared by createIntent and onCreate, so a key changed in one place must match
     * in the other.
     */
    companion object IntentFactory {

        private var newsUrlKey = "news_url_key"
        private var newsSectionKey = "news_section_key"
        private var newsTitleKey = "news_title_key"
        private var appStoryIdKey = "app_story_id_key"
        private var appContentSourceKey = "app_content_source_key"

        /**
         * Creates an intent that will open a FacebookCommentsActivity when set.
         * @param activity The activity that's launching the intent.
         * @param newsUrl The URL for the news story.
         * @param newsSection The news section.
         * @param newsTitle The news title.
         * @return The intent.
         */
        fun createIntent(
            activity: Activity,
            newsUrl: String,
            newsSection: String,
            newsTitle: String,
            appStoryId: String,
            appContentSource: String): Intent {
            val intent = Intent(activity, FacebookCommentsActivity::class.java)
            intent.putExtra(newsUrlKey, newsUrl)
            intent.putExtra(newsSectionKey, newsSection)
            intent.putExtra(newsTitleKey, newsTitle)
            intent.putExtra(appStoryIdKey, appStoryId)
            intent.putExtra(appContentSourceKey, appContentSource)
            return intent
        }
    }

    /**
     * JavaScript and DOM storage let the SDK run, and multiple windows with automatic opening
     * route its dialogs to onCreateWindow instead of replacing the comments page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        val webSettings = facebookCommentsWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
    }

    /**
     * The loader script inserts the SDK tag only once, guarded by the 'facebook-jssdk' id. The
     * plugin div is keyed on postUrl and lists newest comments first.
     */
    private fun buildHtml(postUrl: String): String {
        return ("<!doctype html> " +
                "<html lang=\"en\"> " +
                "<head></head> " +
                "<body> " +
                "<div id=\"fb-root\"></div> " +
                "<script>(function(d, s, id) { " +
                "var js, fjs = d.getElementsByTagName(s)[0]; " +
                "if (d.getElementById(id)) return; " +
                "js = d.createElement(s); js.id = id; " +
                "js.src = \"https://connect.facebook.net/${getString(R.string.facebook_comments_locale)}/" +
                "sdk.js#xfbml=1&version=v2.6\"; " +
                "fjs.parentNode.insertBefore(js, fjs); " +
                "}(document, 'script', 'facebook-jssdk'));</script> " +
                "<div class=\"fb-comments\" data-href=\"$postUrl\" " +
                "data-numposts=\"$numPosts\" " +
                "data-order-by=\"reverse_time\"></div> " +
                "</body> " +
                "</html>")
    }

    /**
     * Runs from onCreate and again after a popup closes, installing fresh clients each time with
     * the same story data before reloading the HTML.
     */
    private fun loadComments(
        postUrl: String,
        sectionName: String,
        storyTitle: String,
        appStoryId: String,
        appContentSource: String
    ) {
        facebookCommentsWebView.webViewClient = CommentsWebViewClient(
            context = this,
            postUrl = postUrl,
            sectionName = sectionName,
            storyTitle = storyTitle,
            actionName = appActionName,
            appStoryId = appStoryId,
            appContentSource = appContentSource
        )
        facebookCommentsWebView.webChromeClient = CommentsWebChromeClient(
            context = this,
            postUrl = postUrl,
            newsSectionName = sectionName,
            newsTitle = storyTitle,
            actionName = appActionName,
            appStoryId = appStoryId,
            appContentSource = appContentSource
        )
        configureWebSettings()
        // Cookies are accepted so a sign-in made in the popup persists when the comments reload.
        CookieManager.getInstance().setAcceptCookie(true)
        // Mixed content mode and third-party cookie settings exist only from API 21, hence the
        // version check.
        if (AndroidCommons.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            facebookCommentsWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            CookieManager.getInstance().setAcceptThirdPartyCookies(facebookCommentsWebView, true)
        }
        // A base URL is given so the plugin sees an http origin; the SDK itself is loaded over
        // https.
        facebookCommentsWebView.loadDataWithBaseURL(
            getString(R.string.facebook_comments_base_url),
            buildHtml(postUrl),
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * The up arrow shown here is handled by the android.R.id.home branch of onOptionsItemSelected.
     */
    private fun setupToolbar() {
        facebookCommentsToolbar.setNavigationIcon(R.drawable.arrow_back_black)
        setSupportActionBar(facebookCommentsToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The content source has the image byline text removed and is then trimmed. For example, if
     * the byline string is "Photo by" and the source is "Photo by Staff ", the result is "Staff".
     */
    private fun trackPageView(
        newsSectionName: String,
        newsTitle: String,
        appStoryId: String,
        appContentSource: String
    ) {
        val imageByLineTxt = getString(R.string.image_byline)
        val dataMap = hashMapOf(
            "appstoryid" to appStoryId,
            "appcontentsource" to appContentSource.replace(imageByLineTxt, "").trim()
        )
        omnitureService.trackState(
            appActionName,
            this,
            appSection = OmniturePageNames.normalizeSectionName(newsSectionName),
            appPageName = newsTitle,
            appPageLevel = OmnitureService.PageLevel.Story,
            actionName = appActionName,
            params = dataMap
        )
    }

    /**
     * Every finish path, including the up arrow, exits with the slide-down animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_change, R.anim.fb_slide_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_facebook_comments)
        // Missing extras become empty strings, so a launch without createIntent still loads, with
        // an empty data-href.
        val postUrl = intent.getStringExtra(newsUrlKey) ?: ""
        val newsSectionName = intent.getStringExtra(newsSectionKey) ?: ""
        val newsTitle = intent.getStringExtra(newsTitleKey) ?: ""
        val appStoryId = intent.getStringExtra(appStoryIdKey) ?: ""
        val appContentSource = intent.getStringExtra(appContentSourceKey) ?: ""

        setupToolbar()
        loadComments(
            postUrl,
            newsSectionName,
            newsTitle,
            appStoryId,
            appContentSource
        )
        // The page view is recorded once per activity creation, not on reloads after a popup
        // closes.
        trackPageView(newsSectionName, newsTitle, appStoryId, appContentSource)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // By default this finishes the activity, so the overridden finish applies its exit
                // animation.
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Holds the story data so it can both reload the comments and tag the comment action without
     * reading the intent again.
     */
    inner class CommentsWebViewClient(
        context: Context,
        private val postUrl: String,
        private val sectionName: String,
        private val storyTitle: String,
        private val actionName: String,
        private val appStoryId: String,
        private val appContentSource: String
    ) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)

            // Manually remove Facebook popup webview and refresh comments view
            if (url.contains("/plugins/close_popup.php?reload")) {
                // The Handler binds to the UI thread that runs onPageFinished, so the view changes
                // below happen there after the delay.
                Handler().postDelayed(
                    {
                        // The popup is removed and destroyed before the reload so the refreshed
                        // comments are no longer covered by it.
                        facebookCommentsWebViewContainer.removeView(popUpWebView)
                        popUpWebView.destroy()
                        loadComments(
                            postUrl,
                            sectionName,
                            storyTitle,
                            appStoryId,
                            appContentSource
                        )
                    },
                    600
                )
            }
        }

        /**
         * WebView calls this off the UI thread. It only observes the request and returns the
         * default response, so loading continues unchanged.
         */
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            if (
                (url ?: "").contains(createCommentUrl, true)
            ) {
                // Track the comment action in omniture.
                val imageByLineTxt = getString(R.string.image_byline)
                val dataMap = hashMapOf(
                    "appstoryid" to appStoryId,
                    "appcontentsource" to appContentSource.replace(imageByLineTxt, "").trim()
                )
                omnitureService.trackAction(
                    appSection = OmniturePageNames.normalizeSectionName(sectionName),
                    appPageName = storyTitle,
                    appPageLevel = OmnitureService.PageLevel.Story,
                    actionName = actionName,
                    userAction = commentLabel,
                    params = dataMap
                )
            }

            return super.shouldInterceptRequest(view, url)
        }

        /**
         * Returning true stops the WebView from navigating, so only links whose host is
         * m.facebook.com load in place.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            return uri.host != "m.facebook.com"
        }
    }

    /**
     * Also set as the chrome client of each popup, so popups can open further windows and drive
     * the same progress bar.
     */
    inner class CommentsWebChromeClient(
        private val context: Context,
        private val postUrl: String,
        private val newsSectionName: String,
        private val newsTitle: String,
        private val actionName: String,
        private val appStoryId: String,
        private val appContentSource: String
    ) : WebChromeClient() {
        /**
         * Requires the bar to be hidden, so it is made visible once per load rather than on every
         * progress event.
         */
        private fun shouldShowProgressBar(progress: Int): Boolean {
            return progress < progressComplete && facebookCommentsProgressBar.visibility == View.GONE
        }

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateWindow(
            view: WebView?,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // Each popup gets its own CommentsWebViewClient, so comment tracking and close-page
            // detection also work inside it.
            popUpWebView = WebView(applicationContext)
            popUpWebView.isVerticalScrollBarEnabled = false
            popUpWebView.isHorizontalScrollBarEnabled = false
            popUpWebView.webViewClient = CommentsWebViewClient(
                context = context,
                postUrl = postUrl,
                sectionName = newsSectionName,
                storyTitle = newsTitle,
                actionName = actionName,
                appStoryId = appStoryId,
                appContentSource = appContentSource
            )
            popUpWebView.webChromeClient = this
            popUpWebView.settings.javaScriptEnabled = true
            popUpWebView.settings.domStorageEnabled = true
            popUpWebView.settings.setSupportZoom(false)
            popUpWebView.settings.builtInZoomControls = false
            popUpWebView.settings.setSupportMultipleWindows(true)
            popUpWebView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Added last with MATCH_PARENT size, so the popup covers the comments view until it is
            // removed.
            facebookCommentsWebViewContainer.addView(popUpWebView)
            (resultMsg.obj as WebView.WebViewTransport).webView = popUpWebView
            resultMsg.sendToTarget()
            return true
        }

        /**
         * Left empty because closing is detected through the close page in onPageFinished.
         */
        override fun onCloseWindow(view: WebView?) {
        }

        override fun onProgressChanged(view: WebView?, progress: Int) {
            // Guards against the synthetic view lookup giving null, which skips the progress
            // updates.
            if (facebookCommentsProgressBar != null) {
                if (shouldShowProgressBar(progress)) {
                    facebookCommentsProgressBar.visibility = View.VISIBLE
                }

                facebookCommentsProgressBar.progress = progress
                // At completion the bar hides, and the next load below 100 shows it again through
                // shouldShowProgressBar.
                if (progress == progressComplete) {
                    facebookCommentsProgressBar.visibility = View.GONE
                }
            }
        }

        /**
         * Returning true marks each console message as handled, so the WebView does not log it by
         * default.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return true
        }
    }
}
