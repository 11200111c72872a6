package com.elnoro.phoenix.ema.view.advertisement

/**
 * A link tapped in the tablet ad column, resolved to what the fragment opens.
 */
sealed class AdvertisementEvent
