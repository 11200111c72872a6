/*
 * Turns a News item's raw HTML content into display HTML for the story-detail screen, and binds
 * that story's header views and link clicks. formatContent is the entry point for the HTML: it
 * runs a fixed chain of string rewrites, each taking the previous one's output. The chain inserts
 * ad slots, expands highline comment markers into string-resource templates, rewrites table tags,
 * and replaces asset markers with inline image, video or embed markup. By-lines come from a
 * memoized function built from either the writers list or the author node. handleLinkClick routes
 * URLs clicked in the rendered content to the video player, photo viewer, in-app browser, dialer
 * or mail chooser. The only state held is the memo cache behind byLineText.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import arrow.core.Try
import arrow.core.getOrElse
import arrow.syntax.function.memoize
import com.apptentive.android.sdk.Apptentive
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.Set
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.removeSpecialCharacters
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.util.ui.ImageProvider
import com.elnoro.phoenix.ema.util.ui.ImageRequest
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import java.util.Locale

object StoryDetailBaseUI {

    /**
     * Memoized on the (news, byText, andText) triple, so repeated calls with equal arguments
     * return the cached string. For videoIngest assets the result is byText plus the photographer,
     * or byText followed by a trailing space when the photographer is null. Otherwise a non-empty
     * writers list always wins over the author node, even if every writer is blank, in which case
     * the result is empty. The helpers return lambdas, which the trailing () invokes at once.
     */
    private val byLineText: (news: News, byText: String, andText: String) -> String =
            { currentNews: News, byText: String, andText: String ->
                if (currentNews.assetType == "videoIngest") "$byText ${currentNews.photographer ?: ""}"
                else {
                    if (currentNews.writers.isNotEmpty()) (getByLineFromWriters(currentNews, byText, andText))()
                    else if (currentNews.author != null) (getByLineFromAuthorNode(currentNews.author, byText, andText))()
                    else ""
                }
            }.memoize()

    /**
     * Builds names first, then emails. Example with byText "By" and andText "and", for writers Ann
     * (no email) and Bo (email b@x): "By Ann and Bo | b@x". byText is removed from each name,
     * ignoring case and wherever it occurs, before the prefix is added.
     */
    private fun getByLineFromWriters(news: News, byText: String, andText: String) : () -> String {
        return {
            // A writer is kept if it has a name or an email; a writer with only one of them
            // contributes only to that half of the by-line.
            val validWriters = news.writers.filter {
                it.name.isNotBlank() || it.email.isNotBlank()
            }

            var byLine = ""
            if (validWriters.isNotEmpty()) {
                val validNames = validWriters.filter { it.name.isNotBlank() }
                if (validNames.isNotEmpty()) {
                    for (i in validNames.indices) {
                        if (i == 0) {
                            byLine += "$byText ${(validNames[i].name.replace(
                                    byText,
                                    "",
                                    true
                            ))}"
                        }
                        else
                            byLine += " $andText ${(validNames[i].name.replace(byText, "", true))}"
                    }
                }
                val validEmails = validWriters.filter { it.email.isNotBlank() }
                if (validEmails.isNotEmpty()) {
                    for (i in validEmails.indices) {
                        if (i == 0)
                            // The pipe separator is written only when some name was written, so
                            // for emails a@x and b@y with no names the result is "a@x and b@y".
                            byLine += if (validNames.isNotEmpty()) " | ${validEmails[i].email}" else validEmails[i].email
                        else
                            byLine += " $andText ${validEmails[i].email}"
                    }
                }
            }
            byLine
        }
    }

    /**
     * Same layout as the writers version, but read from the author's nullable names and emails
     * lists, with null entries dropped. A blank entry adds nothing to the by-line, but it still
     * takes up its list index.
     */
    private fun getByLineFromAuthorNode(author: Author?, byText: String, andText: String) : () -> String {
        return {
            var byLine = ""
            if (author != null) {
                author.names?.filterNotNull()?.apply {
                    if (this.isNotEmpty()) {
                        for (i in this.indices) {
                            var name = this[i].replace(byText, "", true)
                            if (i == 0)
                                name = if (name.isNotBlank()) "$byText $name" else name
                            else
                                name = if (name.isNotBlank()) " $andText $name" else name
                            byLine += name
                        }
                    }
                }
                author.emails?.filterNotNull()?.apply {
                    if (this.isNotEmpty()) {
                        for (i in this.indices) {
                            var email = this[i]
                            if (i == 0)
                                // Whether the pipe is written depends on the names list holding
                                // any non-null entry, not on whether a name was actually written.
                                email = if (author.names?.filterNotNull()?.isNotEmpty() == true && email.isNotBlank()) " | $email" else email
                            else
                                email = if (email.isNotBlank()) " $andText $email" else email
                            byLine += email
                        }
                    }
                }
            }
            byLine
        }
    }

    /**
     * Returns the memoized function itself, so every caller shares one cache.
     */
    fun getByLineText() : (news: News, byText: String, andText: String) -> String {
        return byLineText
    }

    /**
     * Caps the count at two digits: 5 gives "5", 100 gives "99+".
     */
    private fun formatImageCount(inputValue: Int): String {
        return when (inputValue <= 99) {
            true -> "$inputValue"
            false -> "99+"
        }
    }

    /**
     * A null or empty attribution yields an empty string, so the attribution marker in the quote
     * wrapper is erased rather than filled.
     */
    private fun addQuoteAttribution(highlineQuoteAttribution: String?, inputValue: String): String {
        return when (highlineQuoteAttribution == null || highlineQuoteAttribution.length < 1) {
            true -> ""
            false -> inputValue.replace("%highline_quote_attribution%", highlineQuoteAttribution)
        }
    }


    /**
     * The SECTION_PLACEHOLDER and DFP_AD_UNIT substitutions run on the script alone. The script is
     * then appended to the body, so the PKG_B and PKG_C substitutions apply to the body and the
     * script together. If any link of the ads chain is null, toString() yields the text "null",
     * and that text fills DFP_AD_UNIT.
     */
    private fun injectAdScript(templateBody: String, context: Context, adsPackage: Ads?, isTablet: Boolean, secondTabletAd: Boolean, news: News) : String {

        val dfpAdUnit = if (isTablet) adsPackage?.admob?.tablet?.adUnitId.toString() else adsPackage?.admob?.phone?.adUnitId.toString()
        val rawAdScript = context.resources.getString(R.string.story_detail_add_script)
        // Without a second ad these placeholders are replaced with empty strings, which erases
        // them.
        val packageB = if (secondTabletAd) "b" else ""
        val packageC = if (secondTabletAd) "c" else ""

        return rawAdScript.replace("SECTION_PLACEHOLDER", news.showsInSection.removeSpecialCharacters())
                .replace("DFP_AD_UNIT", dfpAdUnit)
                .run { "$templateBody$this" }
                .replace("PKG_B", packageB)
                .replace("PKG_C", packageC)
    }

    /**
     * Returns HTML only when both the id and the text are non-empty. Otherwise it returns an empty
     * string, so the caller's marker is deleted.
     */
    private fun getHighlineFactoidHtml(highlineFactoid: HighlineFactoids?, context: Context): String {
        var factoidHtml = ""
        if (!highlineFactoid?.id.isNullOrEmpty() && highlineFactoid?.text != null && !highlineFactoid.text.isNullOrEmpty())
            factoidHtml = context.resources.getString(R.string.html_story_highline_factoid).replace("%highline_factoid%", highlineFactoid.text ?: "")
        return factoidHtml
    }

    /**
     * An entry renders only if desc is non-empty and value is non-blank; a value of only
     * whitespace drops the entry.
     */
    private fun getHighlineNumberHtml(set: Set?, numberTemplate: String) : String {
        var html = ""
        if (set?.desc?.isNotEmpty() == true && set.value?.isNotBlank() == true)
            html = numberTemplate.replace("%highline_number_value%", set.value ?: "")
                    .replace("%highline_number_desc%", set.desc ?: "")
        return html
    }

    /**
     * Renders each entry of the set and wraps them in the set template. The wrapper is applied
     * only when at least one entry produced HTML, so a set whose entries are all incomplete
     * disappears entirely.
     */
    private fun getHighlineNumberSetHtml(highlineNumberSet: HighlineNumberSets?, context: Context): String {
        val stringBuilder = StringBuilder()
        if (highlineNumberSet != null && highlineNumberSet.set.isNotEmpty())
            highlineNumberSet.set.forEach { set ->
                context.resources.getString(R.string.html_story_highline_number).let {
                    stringBuilder.append(getHighlineNumberHtml(set, it))
                }
            }

        var finalHtml = stringBuilder.toString()
        if (finalHtml.isNotEmpty())
            finalHtml = context.resources.getString(R.string.html_story_highline_number_set)
                    .replace("%highline_number_set%", finalHtml)
        return finalHtml
    }

    /**
     * Requires id, text and author all to be non-empty, and upper-cases the text in the default
     * locale. The text template must be spliced into the wrapper before %highline_quote_text% is
     * replaced, because that placeholder comes from the spliced template.
     */
    private fun getHighlineQuoteHtml(highlineQuote: HighlineQuotes?, context: Context): String {
        var highlineQuoteHtml = ""
        if (!highlineQuote?.id.isNullOrEmpty() && !highlineQuote?.text.isNullOrEmpty()
                && !highlineQuote?.author.isNullOrEmpty()) {
            highlineQuoteHtml = context.resources.getString(R.string.html_story_highline_quote_wrapper)
                    .replace("<!-- %highline_quote% -->", context.resources.getString(R.string.html_story_highline_quote_text))
                    .replace("%highline_quote_text%", highlineQuote?.text?.uppercase(Locale.getDefault()) ?: "")
                    .replace("<!-- %highline_quote_attribution% -->", addQuoteAttribution(highlineQuote?.author,
                            context.resources.getString(R.string.html_story_highline_quote_attribution)))
        }
        return highlineQuoteHtml
    }

    /**
     * Four passes, in an order that matters. First, a closing tag not followed by another table or
     * by a bold-title paragraph becomes the table end. Second, a closing tag followed by a bold
     * title and a new table becomes the middle-title division, and the whole match is replaced.
     * Third, directly adjacent tables get the middle end. Fourth, every "<table" is replaced last,
     * including any "<table" text that the earlier resource strings inserted.
     */
    private fun formatTables(htmlString: String, context: Context): String {
        val closingTablePattern = "<\\/table>(?!<table|<p><strong>\\w)".toRegex()
        // The title may contain only letters, digits and whitespace; titles with other characters
        // are not matched by this pattern.
        val closingTablePatternWithMiddleTitle = "(<\\/table>)(<p><strong>[a-zA-Z\\d\\s]*<\\/strong><\\/p><table)".toRegex()
        val closingTablePatternMiddle = "\\<\\/table\\>\\<table".toRegex()
        val openingTablePattern = "<table".toRegex()

        var formattedHtmlString = htmlString.replace(closingTablePattern, context.resources.getString(R.string.html_story_table_end))
        formattedHtmlString = formattedHtmlString.replace(closingTablePatternWithMiddleTitle, context.resources.getString(R.string.html_story_table_middle_title_division))
        formattedHtmlString = formattedHtmlString.replace(closingTablePatternMiddle, context.resources.getString(R.string.html_story_table_middle_end))
        return formattedHtmlString.replace(openingTablePattern, context.resources.getString(R.string.html_story_table_start))
    }

    /**
     * Markers take the form <!-- %highline_factoid:ID; hidden="1"% -->. They are replaced as plain
     * text, not as a regex, so every copy of a marker is replaced. A null list element builds its
     * marker with the id text "null".
     */
    private fun replaceHighlineFactoids(htmlString: String, highlineFactoidsList: List<HighlineFactoids?>?, context: Context): String {
        var formattedHtmlString = htmlString
        if (!highlineFactoidsList.isNullOrEmpty())
            highlineFactoidsList.forEach { factoidsObject ->
                val para = "<!-- %highline_factoid:${factoidsObject?.id}; hidden=\"1\"% -->"
                formattedHtmlString = formattedHtmlString.replace(para, getHighlineFactoidHtml(factoidsObject, context))
            }
        return formattedHtmlString
    }

    /**
     * Same marker scheme as the factoids, using the highline_quote prefix; a quote that fails the
     * checks in getHighlineQuoteHtml deletes its marker.
     */
    private fun replaceHighlineQuotes(htmlString: String, highlineQuotesList: List<HighlineQuotes?>?, context: Context): String {
        var formattedHtmlString = htmlString
        if (!highlineQuotesList.isNullOrEmpty())
            highlineQuotesList.forEach { quoteObject ->
                val para = "<!-- %highline_quote:${quoteObject?.id}; hidden=\"1\"% -->"
                formattedHtmlString = formattedHtmlString.replace(para, getHighlineQuoteHtml(quoteObject, context))
            }
        return formattedHtmlString
    }

    /**
     * Same marker scheme, using the highline_number prefix; each set is rendered through
     * getHighlineNumberSetHtml.
     */
    private fun replaceHighlineNumbers(htmlString: String, highlineNumbersList: List<HighlineNumberSets?>?, context: Context): String {
        var formattedHtmlString = htmlString
        if (!highlineNumbersList.isNullOrEmpty())
            highlineNumbersList.forEach { numberSetObject ->
                val para = "<!-- %highline_number:${numberSetObject?.id}; hidden=\"1\"% -->"
                formattedHtmlString = formattedHtmlString.replace(para, getHighlineNumberSetHtml(numberSetObject, context))
            }
        return formattedHtmlString
    }

    /**
     * Handles asset markers that carry an alt attribute. The id is the text between ':' and ';',
     * so %asset:42; alt="x"% gives 42. A marker is replaced only when exactly one inline item has
     * that id and the item is not a mugshot; otherwise the marker is left in place. The whole
     * <p><!-- marker --></p> paragraph is replaced, not just the marker.
     */
    private fun addInlineImages(htmlString: String, news: News, context: Context): String {
        var formattedHtmlString = htmlString
        val pictureTags = "%asset:([0-9]+); alt=\"([^\"])*\"%".toRegex().findAll(formattedHtmlString)

        pictureTags.forEach { match ->
            val imageId = match.value.substringBefore(';').substringAfter(':')

            // singleOrNull yields null for zero matches and also for more than one match.
            val currentInlineItem = news.inlineItems?.let { items ->
                items.singleOrNull { item ->
                    item.id == imageId
                }
            }

            if (currentInlineItem != null && !currentInlineItem.isMugshot) {
                val template = "%inline_image_id%"
                // The id equals the matched digits, so substituting it into the pattern adds no
                // regex metacharacters.
                val inlineImageRegex = "<p><!-- %asset:$template; alt=\"([^\"])*\"% --></p>".replace(
                        template,
                        currentInlineItem.id ?: ""
                )
                // Credit parentheses appear when there is a photographer or a credit; the pipe
                // appears only when both exist and the item is not videoIngest. The final $ escape
                // is needed because Regex.replace reads $ in the replacement string as a group
                // reference.
                val inlineImageHtml = context.getString(R.string.html_story_inline_image)
                        .replace("%inline_image_url%", currentInlineItem.url)
                        .replace("%inline_image_caption%", currentInlineItem.caption)

                        .replace("%inline_image_credits_open%",
                                when (currentInlineItem.photographer.isNotEmpty() || currentInlineItem.credit.isNotEmpty()) {
                                    true -> "("
                                    false -> ""
                                }
                        )
                        .replace("%inline_image_credits_close%",
                                when (currentInlineItem.photographer.isNotEmpty() || currentInlineItem.credit.isNotEmpty()) {
                                    true -> ")"
                                    false -> ""
                                }
                        )
                        .replace("%inline_image_credits_pipe%",
                                when (currentInlineItem.photographer.isNotEmpty() && currentInlineItem.credit.isNotEmpty() && currentInlineItem.assetType != "videoIngest") {
                                    true -> " | "
                                    false -> ""
                                }
                        )
                        .replace("%inline_image_photographer%", currentInlineItem.photographer)

                        .replace("%inline_image_credit%", currentInlineItem.credit)
                        .replace("$", "\\$")

                // On a failed replacement the content stays unchanged
                formattedHtmlString = Try {
                    inlineImageRegex.toRegex().replace(formattedHtmlString, inlineImageHtml)
                }.getOrElse { formattedHtmlString }

            }
        }
        return formattedHtmlString
    }

    /**
     * Handles bare %asset:ID% markers, which have no alt part and so never match the image
     * markers. A non-mugshot videoIngest item becomes the video template. Any other matched item,
     * mugshots included, is rendered from its embedCode. Markers with no unique matching item stay
     * unchanged.
     */
    private fun addInlineVideosAndDefaultEmbeds(htmlString: String, news: News, context: Context): String {
        var formattedHtmlString = htmlString
        val videoTags = "%asset:([0-9]+)%".toRegex().findAll(formattedHtmlString)

        videoTags.forEach { match ->
            val videoId = match.value.substringAfter(':').substringBefore('%')

            val currentInlineVideoItem = news.inlineItems?.let { items ->
                items.singleOrNull { item ->
                    item.id == videoId
                }
            }

            val template = "%inline_video_id%"
            // The pattern allows whitespace around the comment inside the paragraph. When no item
            // is found the id is empty, but in that case the pattern is never used.
            val regex = "<p>\\s*<!-- %asset:$template% -->\\s*</p>".replace(
                    template,
                    currentInlineVideoItem?.id ?: ""
            )

            if (currentInlineVideoItem != null && !currentInlineVideoItem.isMugshot && currentInlineVideoItem.assetType == "videoIngest") {

                // Phones in portrait get the margin-free style. The link is "ID-videoIngest", for
                // example "42-videoIngest", which is the form handleLinkClick recognizes to open
                // the player.
                val inlineVideoHtml = context.getString(R.string.html_story_inline_video)
                        .replace(
                                "%inline_video_img_style%",
                                if (!context.isTablet() && context.isPortrait()) {
                                    "inline_video_div_without_margin"
                                } else {
                                    "inline_video_div"
                                }
                        )
                        .replace("%inline_video_thumbnail%", currentInlineVideoItem.thumbnail)
                        .replace("%inline_video_url%", "${currentInlineVideoItem.id}-videoIngest")
                        .replace("%inline_video_title%", currentInlineVideoItem.title)
                        .replace("%inline_image_caption%", currentInlineVideoItem.caption)

                        .replace("%inline_image_credits_open%",
                                when (currentInlineVideoItem.photographer.isNotEmpty()) {
                                    true -> "("
                                    false -> ""
                                }
                        )
                        .replace("%inline_image_credits_close%",
                                when (currentInlineVideoItem.photographer.isNotEmpty()) {
                                    true -> ")"
                                    false -> ""
                                }
                        )
                        .replace("%inline_image_credits_pipe%", "")
                        .replace("%inline_image_photographer%", currentInlineVideoItem.photographer)

                        .replace("%inline_image_credit%", "")
                        .replace("$", "\\$")

                formattedHtmlString = Try {
                    regex.toRegex().replace(formattedHtmlString, inlineVideoHtml)
                }.getOrElse { formattedHtmlString }
            } else if(currentInlineVideoItem != null) {
                // The embed code can contain anything, so the whole replacement is passed through
                // Regex.escapeReplacement instead of the $-only escape used for videos.
                val embedHtml = context.getString(R.string.html_story_inline_embeds)
                        .replace("%inline_embeds_content%", currentInlineVideoItem.embedCode)
                formattedHtmlString = Try {
                    regex.toRegex().replace(formattedHtmlString, Regex.escapeReplacement(embedHtml))
                }.getOrElse { formattedHtmlString }
            }
        }
        return formattedHtmlString
    }

    /**
     * Only ever makes the view visible; when there is no credit, the view keeps whatever
     * visibility it already had.
     */
    fun bindCredit(news: News, creditTextView: TextView) {
        val credit = news.credit
        if(news.assetType != "videoIngest" && !credit.isNullOrBlank()) {
            creditTextView.text = credit
            creditTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Nothing changes when there is no tout; when there is one, the text comes from the first
     * leadtext entry.
     */
    fun bindStoriesTout(news: News, storiesToutLayout: ConstraintLayout?, toutTitle: TextView?, toutText: TextView?) {
        news.storiesTout?.let {
            storiesToutLayout?.visibility = View.VISIBLE
            toutTitle?.text = it.title
            toutText?.text = it.leadtext?.firstOrNull()?.text
        }
    }

    /**
     * The sharp and blurred copies load the same URL, and only the sharp load receives the
     * progress and resize callbacks. An empty URL hides the wrapper and the photo count, and stops
     * the progress bar directly.
     */
    fun bindLeadImage(thumbnailUrl: String, leadAssetImageView: ImageView,
                      leadAssetImageViewBlurred: ImageView, leadAssetWrapper: RelativeLayout,
                      disableLeadAssetProgressBar: () -> Unit, transformLeadImageView: (width: Int, height: Int) -> Unit,
                      photosCount: LinearLayout) {

        if (thumbnailUrl.isNotEmpty()) {
            loadLeadImage(thumbnailUrl, leadAssetImageView, false, disableLeadAssetProgressBar, transformLeadImageView)
            loadLeadImage(thumbnailUrl, leadAssetImageViewBlurred, true, disableLeadAssetProgressBar, transformLeadImageView)
        } else {
            leadAssetWrapper.visibility = View.GONE
            photosCount.visibility = View.GONE
            disableLeadAssetProgressBar()
        }
    }

    private fun loadLeadImage(imageUrl: String, imageView: ImageView, blurred: Boolean,
                              disableLeadAssetProgressBar: () -> Unit, transformLeadImageView: (width: Int, height: Int) -> Unit) {
        when(blurred) {
            true -> ImageProvider.loadBlurredImage(ImageRequest(imageUrl, imageView))
            false -> ImageProvider.loadImage(ImageRequest(imageUrl, imageView), disableLeadAssetProgressBar,
                    transformLeadImageView)
        }
    }

    /**
     * The timestamp is hidden when the modified date is missing or the market timezone has no
     * non-blank abbreviation. Otherwise it shows a relative time, computed from the date converted
     * with toLong() and that abbreviation.
     */
    fun bindTimeStamp(storyDetailViewModel: StoryDetailViewModel, currentNews: News, timeStampTextView: TextView) {
        val marketTimeZone = storyDetailViewModel.getMarketTimezone().orNull()

        val postUTCDate = currentNews.modifiedDate
        val timeZoneString = marketTimeZone?.abbreviation

        if (postUTCDate == null || timeZoneString == null || timeZoneString.isBlank()) timeStampTextView.visibility = View.GONE
        else timeStampTextView.text = TimeUtils.formatTimeAgo(postUTCDate.toLong(),
                timeZoneString, timeStampTextView.context)
    }

    /**
     * Shows only for more than one image: 150 images give "99+ PHOTOS", while a single image
     * leaves the view unchanged.
     */
    fun bindPhotoCount(currentNews: News, photosCountTextView: TextView?) {
        if (currentNews.imageCount > 1) {
            photosCountTextView?.text = String.format("%s %s", formatImageCount(currentNews.imageCount), "PHOTOS")
            photosCountTextView?.visibility = View.VISIBLE
        }
    }

    fun bindTopicTitle(currentNews: News, topicTitleTextView: TextView) {
        val topicTitle = currentNews.topic

        if (topicTitle.isNullOrBlank()) topicTitleTextView.visibility = View.GONE
        else topicTitleTextView.text = currentNews.topic
    }

    /**
     * A plain prefix check, so only http URLs on that ads host count; an https URL does not match.
     */
    fun trackAdClick(url: String, activity: Activity) {
        if (url.startsWith("http://googleads.g.doubleclick.net")) {
            Apptentive.engage(activity, "view_ad")
        }
    }

    /**
     * A null story URL is passed on as an empty string, and the screen opens with a slide-up
     * animation.
     */
    fun openFacebookComments(activity: Activity, newsUrl: String?, newsSection: String, newsTitle: String, appStoryId: String, appContentSource: String) {
        Apptentive.engage(activity, "view_comments")
        activity.startActivity(FacebookCommentsActivity.createIntent(activity, newsUrl ?: "", newsSection, newsTitle, appStoryId, appContentSource))
        activity.overridePendingTransition(R.anim.fb_slide_up, R.anim.no_change)
    }

    /**
     * Observes the share data for the lifetime of lifecycleOwner. map is used only for its side
     * effect of reporting commentCount, and its result is discarded.
     */
    fun updateFacebookComments(onCommentCount: (count: Int) -> Unit, storyDetailViewModel: StoryDetailViewModel,
                               newsUrl: String?, lifecycleOwner: LifecycleOwner) {

        storyDetailViewModel.getStoryShare(newsUrl.orEmpty()).observe(lifecycleOwner, Observer {
            it?.map { fbModel ->
                onCommentCount(fbModel.commentCount)
                fbModel
            }
        })
    }

    /**
     * Checks run in order and the first match wins. URLs containing "-videoIngest" come first,
     * then any URL containing "picture", then any containing "http", then tel and mailto prefixes.
     * So an http link whose text contains "picture" takes the photo branch. URLs matching none of
     * these are ignored.
     */
    fun handleLinkClick(url: String, context: Context, currentNews: News, activity: Activity, ads: Ads,
                        newsService: NewsService, omnitureService: OmnitureService) {

        if (url.contains("-videoIngest", true)) {
            val currentInlineItem = currentNews.inlineItems?.singleOrNull { item ->
                item.id == url.substringBefore("-videoIngest").substringAfter("localhost/")
            }
            context.startActivity(VideoPlayerActivity.createIntent(currentNews, ads, currentInlineItem))
            Apptentive.engage(activity, "play_video")
        } else if (url.contains("picture", true)) {
            // The click is ignored unless exactly one item matches the picture id.
            val currentImage = currentNews.inlineItems?.singleOrNull { item ->
                item.id == "picture([0-9]+)".toRegex().find(url)?.groupValues?.get(0)?.substringAfter("picture")
            } ?: return

            val imagesToPass = listOfNotNull(currentImage)
            val byText = context.resources.getString(R.string.image_byline)
            val andText = context.resources.getString(R.string.image_byline_and)
            // Uses the shared memoized by-line, built with the image by-line resource strings.
            val byLine = byLineText(currentNews, byText, andText)

            AndroidCommons.openPhotoViewer(activity, imagesToPass, currentNews, byLine)
        } else if (url.contains("http", true)) {
            // The action is tracked before the browser opens, and the same URL is then checked as
            // a possible ad click.
            val pageName = OmniturePageNames.appendVisitorId(url)
            val sectionName = OmniturePageNames.normalizeSectionName(currentNews.showsInSection)
            val title = currentNews.title ?: ""

            omnitureService.trackAction(sectionName, title, OmnitureService.PageLevel.Story, "appexternallink", "External Link")
            InAppBrowser.open(pageName, context, url)

            trackAdClick(url, activity)
        } else if (url.startsWith("tel", true)) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(url)
            // Dialing starts only if some activity can handle ACTION_DIAL.
            if (intent.resolveActivity(activity.packageManager) != null) {
                context.startActivity(intent)
            }
        } else if (url.startsWith("mailto")) {
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse(url)), ""))
        }
    }

    /**
     * Ads are inserted only on phones, so insertInnerAds always receives isTablet as false here
     * and picks the phone ad unit. They are inserted first, so paragraphs are counted on the raw
     * content before any template markup is added. Table rewriting follows the highline expansion,
     * so it also reaches tables inside the expanded templates.
     */
    fun formatContent(currentNews: News, context: Context, ads: Ads?, isTablet: Boolean): String {
        var updatedData = currentNews.content ?: ""
        if (!isTablet)
            updatedData = insertInnerAds(updatedData, context, ads, isTablet, currentNews)
        updatedData = replaceHighlineFactoids(updatedData, currentNews.highlineFactoids, context)
        updatedData = replaceHighlineQuotes(updatedData, currentNews.highlineQuotes, context)
        updatedData = replaceHighlineNumbers(updatedData, currentNews.highlineNumberSets, context)
        updatedData = formatTables(updatedData, context)
        updatedData = addInlineImages(updatedData, currentNews, context)
        updatedData = addInlineVideosAndDefaultEmbeds(updatedData, currentNews, context)

        return updatedData
    }

    /**
     * Does nothing unless ads are enabled. Counts </p> tags only outside table cells, using
     * tdCount as the cell depth: each <td…> raises it and each </td> lowers it. The first ad goes
     * right after the 4th counted paragraph. A second ad goes after the 8th when there is one, and
     * that flag also switches the PKG_B/PKG_C values in injectAdScript.
     */
    private fun insertInnerAds(templateBody: String, context: Context, adsPackage: Ads?, isTablet: Boolean, news: News) : String {

        if (adsPackage?.enabled == true) {

            val paragraphSearchPattern = "<\\/p>|<td[\\s\\w\\d\"=]*>|<\\/td>".toRegex()
            val paragraphTags = mutableListOf<MatchResult>()

            var tdCount = 0
            paragraphSearchPattern.findAll(templateBody).forEach { match ->
                when (match.value) {
                    "</p>" -> if (tdCount == 0) paragraphTags.add(match)
                    "</td>" -> tdCount--
                    else -> tdCount++
                }
            }

            // Must have at least 4 paragraphs to add an innerAds
            if (paragraphTags.size >= 4) {

                val firstInjectionIndex = paragraphTags[3].range.last + 1
                val firstAd = "<div class=\"innerAds\" id=\"div-gpt-ad-12345-1\"></div>"
                val firstAdSubsection = templateBody.substring(0, firstInjectionIndex) + firstAd
                val firstAdFinal = firstAdSubsection + templateBody.substring(firstInjectionIndex)

                var secondAdFinal = firstAdFinal

                val secondTabletAd = paragraphTags.size >= 8
                if (secondTabletAd) {
                    // The first insert shifts every later index by its own length. So if the 8th
                    // paragraph ends at index 500, the second ad goes at 501 plus the length of
                    // the first ad string.
                    val lengthDiff = secondAdFinal.length - templateBody.length
                    val secondInjectionIndex = paragraphTags[7].range.last + lengthDiff + 1
                    val secondAd = "<div class=\"innerAds\" id=\"div-gpt-ad-12345-2\"></div>"
                    val secondAdSubsection = secondAdFinal.substring(0, secondInjectionIndex) + secondAd
                    secondAdFinal = secondAdSubsection + secondAdFinal.substring(secondInjectionIndex)
                }

                return injectAdScript(secondAdFinal, context, adsPackage, isTablet, secondTabletAd, news)
            }
        }

        return templateBody
    }

}
