/*
 * Event handing the view the filtered items that have a thumbnail, for display.
 */
package com.elnoro.phoenix.ema.gallery

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

data class PhotoViewState(val leadItems: List<LeadItem>) : ViewEvent()
