/*
 * Sealed auth errors; each subclass passes its message string resource name upward.
 */
package com.elnoro.phoenix.ema.exception.auth

import com.elnoro.phoenix.ema.exception.GenericException

sealed class AuthException(messageId: String) : GenericException(messageId) {

    /**
     * No user is signed in.
     */
    class NoUserException : AuthException("error_no_user")
}
