package com.elnoro.phoenix.ema.services.api.info.model.response

/**
 * The content sources (publications) the news API knows.
 */
data class APISourcesResponse(
        val sources: List<APISource>? = null
)

/**
 * One content source. Both fields are nullable, so a source may lack its id or name.
 */
data class APISource(
        val id: String? = null,
        val name: String? = null
)
