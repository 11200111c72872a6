package com.elnoro.phoenix.ema.services.api.signin.model.response

import androidx.annotation.Keep

/**
 * The subscription-server session and account the social sign-in server matched the token to.
 * Property names are the JSON keys.
 */
@Keep
data class SocialResponse(
        val sessionToken: String? = null,
        val accountReference: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val email: String? = null
)
