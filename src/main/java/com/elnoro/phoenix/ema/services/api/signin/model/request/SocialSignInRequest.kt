package com.elnoro.phoenix.ema.services.api.signin.model.request

import androidx.annotation.Keep

/**
 * Property names are the JSON keys; absent values are left out of the body.
 */
@Keep
data class SocialSignInRequest(
        val provider: String,
        val action: String,
        val idToken: String? = null,
        val token: String? = null,
        val secret: String? = null
)
