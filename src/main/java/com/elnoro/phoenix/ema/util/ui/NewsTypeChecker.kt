package com.elnoro.phoenix.ema.util.ui

import com.elnoro.phoenix.ema.domain.NewsType

object NewsTypeChecker {

    /**
     * True for the cell types drawn over a picture: image, photo gallery and video stories. The
     * top story cell is not counted.
     */
    fun isImageOrVideoType(newsType: NewsType?): Boolean = when (newsType) {
        // A null type is false, like every type not listed.
        NewsType.IMAGE_STORY_CELL, NewsType.PHOTOS_STORY_CELL, NewsType.VIDEO_STORY_CELL -> true
        else -> false
    }
}
