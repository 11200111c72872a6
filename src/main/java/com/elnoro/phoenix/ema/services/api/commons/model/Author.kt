package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

/**
 * The author node of a story: names and emails in matching order.
 */
data class Author(
    val names: List<String?>? = null,
    val emails: List<String?>? = null
) : Serializable
