package com.elnoro.phoenix.ema.domain

/**
 * How a story is drawn in a section list: the lead (top) story, a video, photo or image story, or
 * a plain text row.
 */
enum class NewsType {
    TOP_STORY_CELL,
    VIDEO_STORY_CELL,
    PHOTOS_STORY_CELL,
    IMAGE_STORY_CELL,
    /**
     * This is the default News.newsType.
     */
    SIMPLE_STORY_CELL
}
