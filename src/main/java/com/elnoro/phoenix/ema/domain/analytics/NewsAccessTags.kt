package com.elnoro.phoenix.ema.domain.analytics

import com.elnoro.phoenix.ema.domain.News

/**
 * The story's access tag as analytics reports it (see accessTag).
 */
val News.analyticsAppAccessTags: String
    get() = accessTag(this)
