/*
 * Body for triggerForgottenPassword, serialized under its property name, emailAddress.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

@Keep
data class TriggerForgottenPasswordRequest (
    val emailAddress: String? = null
)
