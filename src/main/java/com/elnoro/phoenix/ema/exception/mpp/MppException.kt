package com.elnoro.phoenix.ema.exception.mpp

import com.elnoro.phoenix.ema.exception.GenericException

/**
 * Failures of the subscription server's flows.
 */
sealed class MppException(messageId: String) : GenericException(messageId) {

    /**
     * The server config has no subscription server settings.
     */
    class NoConfigException : MppException("error_server")

    /**
     * Shown with error_no_eedition_entitlement.
     */
    class NoEEditionEntitlementForUserException : MppException("error_no_eedition_entitlement")

    /**
     * Reported with the same generic server message as NoConfigException.
     */
    class ErrorGeneratingJWTException : MppException("error_server")
}
