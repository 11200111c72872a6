/*
 * A single shared, data-free state telling the fragment to empty its container.
 */
package com.elnoro.phoenix.ema.view.adhesionads

object HideAdhesionAd : AdhesionAdsState()
