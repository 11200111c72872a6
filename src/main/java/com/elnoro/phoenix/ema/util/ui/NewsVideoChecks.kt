package com.elnoro.phoenix.ema.util.ui

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType

/**
 * Story-type checks for the story detail layout and lead-asset taps.
 */
object NewsVideoChecks {

    /**
     * Compared exactly, case included, with the first lead item's assetType.
     */
    private const val videoAssetType = "videoIngest"

    /**
     * A story that is neither a video nor a photo story but whose lead asset is a video.
     */
    fun checkIsStandardStoryWithVideo(news: News): Boolean =
        !isVideoStory(news.newsType) && !isPhotoStory(news.newsType) &&
                news.leadItems?.firstOrNull()?.assetType == videoAssetType

    /**
     * Null is false for both checks.
     */
    fun isPhotoStory(newsType: NewsType?): Boolean = newsType == NewsType.PHOTOS_STORY_CELL

    fun isVideoStory(newsType: NewsType?): Boolean = newsType == NewsType.VIDEO_STORY_CELL
}
