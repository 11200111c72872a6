/*
 * Sealed base for the states the view model sends to the ad fragment.
 */
package com.elnoro.phoenix.ema.view.adhesionads

sealed class AdhesionAdsState
