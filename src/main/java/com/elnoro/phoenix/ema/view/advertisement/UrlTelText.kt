/*
 * Event carrying a tel URL for the fragment to open in the dialer.
 */
package com.elnoro.phoenix.ema.view.advertisement

data class UrlTelText(val url: String) : AdvertisementEvent()
