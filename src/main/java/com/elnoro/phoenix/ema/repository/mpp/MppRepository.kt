package com.elnoro.phoenix.ema.repository.mpp

import android.content.Context
import com.elnoro.phoenix.ema.domain.mpp.MppAccessResult
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse

import io.reactivex.Flowable

/**
 * Each call takes its base URL and credentials as arguments, so one implementation can target
 * several sites or environments. Absent config values arrive as null.
 */
interface MppRepository {
    /**
     * Takes the numeric account id and the legacy client secret, unlike the other calls.
     */
    fun retrieveAccountOld(
        mppApiUrl: String?,
        sessionToken: String,
        clientId: String?,
        legacyClientSecret: Long?,
        apiVersion: String,
        accountId: Long
    ): Flowable<RetrieveAccountResponseOld>

    /**
     * Looks up the account the session belongs to.
     */
    fun retrieveAccount(
        mppApiUrl: String?,
        sessionToken: String,
        clientId: String?,
        clientSecret: String?,
        apiVersion: String,
        accountReference: String
    ): Flowable<RetrieveAccountResponse>

    /**
     * Takes no session, since this call is how a session is obtained. Email and password go as
     * UserCredentials. The client credentials and API version go the same way as in the other
     * calls.
     */
    fun authenticate(
        mppApiUrl: String?,
        clientId: String?,
        clientSecret: String?,
        apiVersion: String,
        email: String,
        password: String
    ): Flowable<AuthenticateResponse>

    /**
     * Takes no session. Unlike the other calls, an error status does not fail the stream. The
     * response carries the status code and the body or error body as text, so callers must check
     * the code.
     */
    fun triggerForgottenPassword(
        mppApiUrl: String?,
        clientId: String?,
        clientSecret: String?,
        apiVersion: String,
        email: String
    ): Flowable<TriggerForgottenPasswordResponse>

    /**
     * The session and the account reference must belong to the same user.
     */
    fun validateGooglePurchase(
        mppApiUrl: String?,
        sessionToken: String,
        clientId: String?,
        clientSecret: String?,
        apiVersion: String,
        accountReference: String,
        googlePurchase: MppAccessResult
    ): Flowable<NativeBillingResponse>

    /**
     * The session authorizes the lookup for accountReference.
     */
    fun retrieveSubscriptions(
        mppApiUrl: String?,
        sessionToken: String,
        clientId: String?,
        clientSecret: String?,
        apiVersion: String,
        accountReference: String
    ): Flowable<RetrieveSubscriptionsResponse>

    /** Metering */

    fun doMetering(
        context: Context,
        request: MeteringRequest
    ): Flowable<MeteringResponse>

    /**
     * Takes the same arguments as retrieveSubscriptions, so callers can reuse one set of values
     * for both.
     */
    fun retrieveEntitlements(
        mppApiUrl: String?,
        sessionToken: String,
        clientId: String?,
        clientSecret: String?,
        apiVersion: String,
        accountReference: String
    ): Flowable<RetrieveEntitlementsResponse>
}
