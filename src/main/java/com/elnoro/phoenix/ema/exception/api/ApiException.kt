package com.elnoro.phoenix.ema.exception.api

import com.elnoro.phoenix.ema.exception.GenericException

/**
 * What a call to one of the app's servers failed with.
 */
sealed class ApiException(messageId: String, cause: Throwable? = null) : GenericException(messageId, cause) {

    /**
     * The server answered with an error status; the cause holds its response.
     */
    class HttpException(override val cause: retrofit2.HttpException) : ApiException("error_server", cause)

    /**
     * Shown with the error_no_connection message. The cause, when given, holds the underlying
     * failure.
     */
    class NoNetworkConnectionException(cause: Throwable? = null) : ApiException("error_no_connection", cause)

    /**
     * Shown with the error_timeout message.
     */
    class TimeOutException(cause: Throwable? = null) : ApiException("error_timeout", cause)
}
