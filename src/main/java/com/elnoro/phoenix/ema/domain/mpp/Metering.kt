package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

/**
 * Where a reader without access is sent: the paywall or the registration wall.
 */
enum class MppLocation {
    Paywall, Regwall
}

data class MeterCounts(val accessMeter: Option<Int>)

/**
 * location and meterCounts are None when the answer carries none.
 */
data class MeteringResult(
        val allowAccess: Boolean,
        val location: Option<MppLocation>,
        val meterCounts: Option<MeterCounts>,
        val statusCode: Option<Int>
)
