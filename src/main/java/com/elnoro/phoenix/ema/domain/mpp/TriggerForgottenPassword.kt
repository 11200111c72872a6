package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option

/**
 * The body of the forgotten-password answer; property names are the JSON keys.
 */
data class TriggerForgottenPasswordResult(
        val success: Boolean? = null,
        val message: String? = null
)

/**
 * The status code and the parsed body of the forgotten-password answer.
 */
data class TriggerForgottenPasswordOutcome(
        val code: Option<Int>,
        val result: Option<TriggerForgottenPasswordResult>
)
