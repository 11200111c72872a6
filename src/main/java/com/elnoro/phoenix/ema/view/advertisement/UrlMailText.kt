/*
 * Event carrying a mailto URL for the fragment's email chooser.
 */
package com.elnoro.phoenix.ema.view.advertisement

data class UrlMailText(val url: String) : AdvertisementEvent()
