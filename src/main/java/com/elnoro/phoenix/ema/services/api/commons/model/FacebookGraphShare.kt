package com.elnoro.phoenix.ema.services.api.commons.model

/**
 * Facebook Graph share data of a story URL; only the comment count is read.
 */
data class FacebookGraphShare(val commentCount: Int = 0)
