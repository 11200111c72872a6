package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

/**
 * One highlighted number: its value and what it describes.
 */
data class Set(
    val desc: String? = null,
    val value: String? = null
) : Serializable
