package com.elnoro.phoenix.ema.services.api.mpp.model.response

/**
 * The status code and the raw body (or error body) of the forgotten-password answer.
 */
data class TriggerForgottenPasswordResponse(
        val code: Int? = null,
        val body: String? = null
)
