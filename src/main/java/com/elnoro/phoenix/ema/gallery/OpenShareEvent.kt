/*
 * Event carrying the share text, section, story title and tracking params, built by
 * prepareShareText.
 */
package com.elnoro.phoenix.ema.gallery

data class OpenShareEvent(
    val content: String,
    val sectionTitle: String,
    val storyTitle: String,
    val params: Map<String, String>
) : ViewEvent()
