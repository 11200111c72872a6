package com.elnoro.phoenix.ema.exception

/**
 * An error the app shows to the user; messageId names the string resource of its message.
 */
open class GenericException(val messageId: String, cause: Throwable? = null) : Exception(messageId, cause)
