package com.elnoro.phoenix.ema.domain

/**
 * The Brightcove policy key and account id a video is fetched with.
 */
data class BrightcoveAccount(val policyId: String?, val accountId: String?)
