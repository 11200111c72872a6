package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

/**
 * A playable rendition of a video (for example an MP4 URL).
 */
data class Source(val uri: String? = null) : Serializable
