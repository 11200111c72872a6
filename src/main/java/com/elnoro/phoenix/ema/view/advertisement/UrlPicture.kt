/*
 * Event that shows one inline picture item from the given story.
 */
package com.elnoro.phoenix.ema.view.advertisement

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

data class UrlPicture(val inlineItem: LeadItem?, val news: News) : AdvertisementEvent()
