/*
 * An optional session token; @Keep preserves its names through code shrinking.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep

@Keep
data class NativeBillingResponse(val sessionToken: String? = null)
