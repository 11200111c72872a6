package com.elnoro.phoenix.ema.view.advertisement

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * An inline video link: the video asset the news API returned for it.
 */
data class VideoEvent(
    val videoUrl: String?,
    val photographer: String,
    val title: String,
    val brightcoveId: String,
    val ads: Ads,
    val news: News,
    val video: List<NewsAPI>
) : AdvertisementEvent()
