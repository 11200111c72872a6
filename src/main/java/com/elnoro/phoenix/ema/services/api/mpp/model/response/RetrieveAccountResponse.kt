package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep

/**
 * The account as the subscription server returns it for a session. Property names are the JSON
 * keys.
 */
@Keep
data class RetrieveAccountResponse(
        val sessionToken: String,
        val firstName: String? = null,
        val lastName: String? = null,
        val email: String? = null,
        val accountReference: String
)

/**
 * The account in the older, numeric-id form of the lookup.
 */
@Keep
data class RetrieveAccountResponseOld(
        val accountId: Long? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val email: String? = null,
        val accountReference: String? = null
)
