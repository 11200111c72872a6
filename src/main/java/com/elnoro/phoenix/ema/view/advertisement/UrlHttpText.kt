/*
 * Event that opens an ad link: the tagged externalLink plus the raw url.
 */
package com.elnoro.phoenix.ema.view.advertisement

import com.elnoro.phoenix.ema.domain.News

data class UrlHttpText(val externalLink: String, private val news: News, val url: String) : AdvertisementEvent()
