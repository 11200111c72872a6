package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep

/**
 * The session the subscription server opens for an email and password, and the account it
 * belongs to. Property names are the JSON keys.
 */
@Keep
data class AuthenticateResponse(
        val sessionToken: String,
        val resourceReference: String
)
