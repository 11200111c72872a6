package com.elnoro.phoenix.ema

import com.kansascity.redzone.R

/**
 * The ids of the views the app looks up by id.
 */
object ViewIds {
    val appBarLayout = R.id.appBarLayout
    val articleHeader = R.id.articleHeader
    val authorNameTextView = R.id.authorNameTextView
    val backgroundImage = R.id.backgroundImage
    val cardViewTitle = R.id.cardViewTitle
    val constraintContainer = R.id.constraintContainer
    val constraintContainerLead = R.id.constraintContainerLead
    val contentLayoutWrapper = R.id.contentLayoutWrapper
    val creditTextView = R.id.creditTextView
    val emailInputLayout = R.id.emailInputLayout
    val gradientLeadAsset = R.id.gradientLeadAsset
    val headLine = R.id.headLine
    val headLineLead = R.id.headLineLead
    val leadAssetContainer = R.id.leadAssetContainer
    val leadAssetImageView = R.id.leadAssetImageView
    val leadAssetImageViewBlurred = R.id.leadAssetImageViewBlurred
    val leadAssetProgressBar = R.id.leadAssetProgressBar
    val loading_indicator = R.id.loading_indicator
    val newsContentWebView = R.id.newsContentWebView
    val newsTitleTextView = R.id.newsTitleTextView
    val nextStoryFooterContainer = R.id.nextStoryFooterContainer
    val nextStoryFooterTitle = R.id.nextStoryFooterTitle
    val noConnectionCloseButton = R.id.noConnectionCloseButton
    val noConnectionFragment = R.id.noConnectionFragment
    val noConnectionItem = R.id.noConnectionItem
    val noConnectionRetryButton = R.id.noConnectionRetryButton
    val noConnectionTextView = R.id.noConnectionTextView
    val noConnectionView = R.id.noConnectionView
    val nonVideoLayout = R.id.nonVideoLayout
    val numberOfFacebookComments = R.id.numberOfFacebookComments
    val photoImage = R.id.photoImage
    val photosCount = R.id.photosCount
    val playStoryDetailVideoImage = R.id.playStoryDetailVideoImage
    val playVideoImage = R.id.playVideoImage
    val printSubscriberLinearLayout = R.id.printSubscriberLinearLayout
    val relativeContainer = R.id.relativeContainer
    val rightContainerFirstAddWebView = R.id.rightContainerFirstAddWebView
    val seriesDescription = R.id.seriesDescription
    val seriesTitle = R.id.seriesTitle
    val showMoreStoriesButton = R.id.showMoreStoriesButton
    val stop_paywall_container = R.id.stop_paywall_container
    val storyAdhesionAdsContainer = R.id.storyAdhesionAdsContainer
    val storyDetailActivityToolbar = R.id.storyDetailActivityToolbar
    val storyDetailNewsContent = R.id.storyDetailNewsContent
    val storyViewPager = R.id.storyViewPager
    val timeStampTextView = R.id.timeStampTextView
    val timestamp = R.id.timestamp
    val timestampLead = R.id.timestampLead
    val topic = R.id.topic
    val topicLead = R.id.topicLead
    val topicTitleTextView = R.id.topicTitleTextView
    val toutContainer = R.id.toutContainer
    val videoLayout = R.id.videoLayout
}
