/*
 * Hosts a WebView that shows tablet ads built from HTML string resources and turns taps inside it
 * into app actions. showAds checks whether ads are on. loadTabletAds then fills one or two ad
 * slots into the page template and installs a WebViewClient that passes every tapped URL to
 * AdvertisementViewModel.onUrlClicked. The view model posts typed events, which handleEvent maps
 * to a browser, photo viewer, dialer, email chooser or video player. All WebView access goes
 * through the fragment's view and is skipped while that view is null.
 */
package com.elnoro.phoenix.ema.view.advertisement

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.apptentive.android.sdk.Apptentive
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.util.common.removeSpecialCharacters
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import org.koin.android.viewmodel.ext.android.viewModel

class AdvertisementFragment : Fragment() {

    private val viewModel : AdvertisementViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing in onCreate with the fragment as owner registers one observer per fragment
        // instance, not one per recreated view.
        viewModel.events.observe(this) { handleEvent(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.advertisement_fragment, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These settings are applied before loadTabletAds loads any markup, so scripts in the ad
        // HTML can run.
        view.findViewById<WebView>(R.id.rightContainerFirstAddWebView)?.settings?.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.rightContainerFirstAddWebView)?.settings?.useWideViewPort = true

    }

    /**
     * Fills the DFP_AD_UNIT token of the first-ad template with the tablet ad unit id.
     */
    private fun buildFirstAd(ads: Ads?): String {
        return resources.getString(R.string.story_detail_first_add_tablet).replace("DFP_AD_UNIT", getTabletAdUnitId(ads))
    }

    // Returns an empty string when the remaining height leaves no room for a second ad
    private fun buildSecondAd(ads: Ads?, adHeight: Int): String {
        // Fixed pixel amounts are subtracted first. adHeight 1000 leaves 658, which passes the
        // first check (658-600-40 = 18). adHeight 600 leaves 258, which fails both checks
        // (258-250-40 = -32), so the result is an empty string.
        val remainingHeight = adHeight - 16 - 250 - 76

        val section = if(remainingHeight - 600 - 40 > 0){
            resources.getString(R.string.story_detail_second_add_tablet)
        }else{
            if(remainingHeight - 250 - 40 > 0){
                resources.getString(R.string.story_detail_second_add_tablet)
            }else{
                return ""
            }
        }
        return section.replace("DFP_AD_UNIT", getTabletAdUnitId(ads))

    }

    /**
     * If any link in ads.admob.tablet.adUnitId is null, Kotlin's nullable toString returns the
     * text "null", and that text is inserted as the unit id.
     */
    private fun getTabletAdUnitId(ads: Ads?): String {
        return ads?.admob?.tablet?.adUnitId.toString()
    }

    /**
     * Nothing is loaded when ads is null or when enabled is false or null.
     */
    fun showAds(news: News, ads: Ads?, adHeight: Int) {
        if (ads != null) {
            if (ads.enabled == true) {
                loadTabletAds(ads, adHeight, news)
            }
        }
    }

    private fun loadTabletAds(ads: Ads, adHeight : Int, currentNews : News) {

        val htmlString = resources.getString(R.string.html_tablet_ads)

        // From API 24 on, third-party cookies are allowed for this WebView and the request-based
        // client is used. Older releases only turn on cookies in general and use the String-based
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(view?.findViewById<WebView>(R.id.rightContainerFirstAddWebView), true);
            view?.findViewById<WebView>(R.id.rightContainerFirstAddWebView)?.webViewClient = createRequestClient(currentNews, ads)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
            view?.findViewById<WebView>(R.id.rightContainerFirstAddWebView)?.webViewClient = createLegacyClient(currentNews, ads)
        }

        val firstAd = buildFirstAd(ads)
        val secondAd = buildSecondAd(ads, adHeight)

        // In the two-ad branch, SECTION_PLACEHOLDER is replaced again after the second ad is
        // inserted, because that snippet brings its own placeholders. The margin is
        // integer-divided: adHeight 1000 gives (1000-250)/4 = 187px.
        val html =
            if (secondAd.isBlank()) htmlString.replace("<!-- %content_firstad% -->", firstAd.replace("PKG_B", ""))
                .replace("SECTION_PLACEHOLDER", currentNews.showsInSection.removeSpecialCharacters())
                .replace("<!-- %content_secondad% -->", "")
            else htmlString.replace("<!-- %content_firstad% -->", firstAd.replace("PKG_B", "b"))
                .replace("SECTION_PLACEHOLDER", currentNews.showsInSection.removeSpecialCharacters())
                .replace("<!-- %content_secondad% -->", secondAd)
                .replace("SECTION_PLACEHOLDER", currentNews.showsInSection.removeSpecialCharacters())
                .replace("PKG_C", "c")
                .replace("flex-end;margin-top:0px", "flex-end;margin-top:${(adHeight - 250) / 4}px")

        view?.findViewById<WebView>(R.id.rightContainerFirstAddWebView)?.loadDataWithBaseURL("http://localhost/", html, "text/html; charset=UTF-8", "UTF-8", null)
    }

    private fun createRequestClient(news: News, ads: Ads): WebViewClient {
        return object : WebViewClient() {
            /**
             * Returning true stops the WebView from navigating, so every tap only reaches
             * onUrlClicked. NewApi is suppressed because this client is installed only on API 24
             * and up.
             */
            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                viewModel.onUrlClicked(url, news, ads)
                return true
            }
        }
    }

    private fun createLegacyClient(news: News, ads: Ads): WebViewClient {
        return object : WebViewClient() {
            /**
             * Gives the same handling as createRequestClient for releases below API 24, where the
             * URL arrives as a String.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                viewModel.onUrlClicked(url, news, ads)
                return true
            }
        }
    }

    private fun handleEvent(event: AdvertisementEvent?) {
        when (event) {
            is VideoEvent -> playVideo(event)
            is UrlPicture -> showPicture(event)
            is UrlHttpText -> openInAppBrowser(event)
            is UrlTelText -> dialPhone(event)
            is UrlMailText -> sendEmail(event)
            null -> logError(TAG, "data should not be null")
        }
    }

    private fun openInAppBrowser(event: UrlHttpText) {
        // Skipped when the fragment is detached. The link with the visitor id is opened, and the
        // raw URL is tracked as the ad click.
        activity?.let {
            InAppBrowser.open(event.externalLink, it, event.url)
            StoryDetailBaseUI.trackAdClick(event.url, it)
        }
    }

    private fun showPicture(event: UrlPicture) {
        // listOfNotNull turns a null inlineItem into an empty list for the photo viewer.
        activity?.let { AndroidCommons.openPhotoViewer(it, listOfNotNull(event.inlineItem), event.news, StoryDetailBaseUI.getByLineText()(event.news, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and)))
        }
    }

    private fun sendEmail(event: UrlMailText) {
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(event.url))
        startActivity(Intent.createChooser(emailIntent, ""))
    }

    private fun dialPhone(event: UrlTelText): Unit? {
        return activity?.let {
            Intent(Intent.ACTION_DIAL).let { dialIntent ->
                dialIntent.data = Uri.parse(event.url)
                // The dialer is started only if some app can handle ACTION_DIAL; otherwise the tap
                // does nothing.
                if (dialIntent.resolveActivity(it.packageManager) != null) {
                    startActivity(dialIntent)
                }
            }
        }
    }

    private fun playVideo(event: VideoEvent) {
        // No "videoIngest" lead item, or null leadItems, gives a null item.
        val item = event.news.leadItems?.firstOrNull { leadItem: LeadItem ->
            leadItem.assetType == "videoIngest"
        }
        startActivity(VideoPlayerActivity.createIntent(event.news, event.ads, item))
        Apptentive.engage(activity, "play_video")
    }

    companion object
}
