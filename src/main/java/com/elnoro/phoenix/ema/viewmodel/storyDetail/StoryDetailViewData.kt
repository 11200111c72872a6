package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * UI data of one story fragment (StoryDetailViewModel.getUiStateLiveData).
 */
sealed class StoryDetailViewData

/**
 * The story body finished loading; contentHeight is the WebView's content height, which sizes the
 * tablet ad column.
 */
data class ContentPageFinished(val ads: Ads, val contentHeight: Int) : StoryDetailViewData()

/**
 * The ads configuration and whether the reader is a subscriber, needed to load the story body.
 */
data class NewsContentData(val ads: Ads, val requestSubscriberOnly: Boolean) : StoryDetailViewData()

/**
 * The photos to show in the photo viewer.
 */
data class GalleryData(val leadItems: List<LeadItem>) : StoryDetailViewData()
