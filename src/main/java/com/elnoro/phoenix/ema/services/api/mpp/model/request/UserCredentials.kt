/*
 * Login body for authenticateWithEmailAndPassword, keyed by its property names.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

@Keep
data class UserCredentials (
    val email: String? = null,
    val password: String? = null
)
