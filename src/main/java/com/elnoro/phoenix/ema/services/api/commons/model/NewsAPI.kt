package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

/**
 * A video asset as the news API returns it for a video href.
 */
data class NewsAPI(
    val id: String? = null,
    val title: String? = null,
    val photographer: String? = null,
    val publication: String? = null,
    val brightcoveId: String? = null,
    val sources: List<Source>? = null
) : Serializable
