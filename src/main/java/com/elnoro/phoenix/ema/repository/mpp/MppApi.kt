package com.elnoro.phoenix.ema.repository.mpp

import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.NativeBillingRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.TriggerForgottenPasswordRequest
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
 * several sites or environments.
 */
interface MppApi {
    /**
     * Takes a hashed user id rather than credentials, and the client secret is a nullable number
     * here, unlike the other calls.
     */
    fun retrieveAccountOld(
        eaasUrl: String,
        eaasKey: String,
        subSiteId: String,
        sha256BrandedUserId: String,
        clientId: String,
        clientSecret: Long?
    ): Flowable<RetrieveAccountResponseOld>

    /**
     * Looks up the account with the user's email and password instead of a hashed id.
     */
    fun retrieveAccount(
        mppApiUrl: String,
        accessKey: String,
        subSiteId: String,
        email: String,
        password: String,
        clientId: String
    ): Flowable<RetrieveAccountResponse>

    fun authenticate(
        baseUrl: String,
        apiKey: String,
        clientId: String,
        userId: String,
        email: String,
        password: String
    ): Flowable<AuthenticateResponse>

    fun triggerForgottenPassword(
        baseUrl: String,
        apiKey: String,
        clientId: String,
        userId: String,
        request: TriggerForgottenPasswordRequest
    ): Flowable<TriggerForgottenPasswordResponse>

    /**
     * The site id and callback token must belong to the same user as userId.
     */
    fun nativeBilling(
        baseUrl: String,
        apiKey: String,
        clientId: String,
        userId: String,
        callbackToken: String,
        siteId: String,
        request: NativeBillingRequest
    ): Flowable<NativeBillingResponse>

    /**
     * The callback token authorizes the lookup for eamUserId.
     */
    fun retrieveSubscriptions(
        baseUrl: String,
        apiKey: String,
        siteId: String,
        eamUserId: String,
        callbackToken: String,
        clientId: String
    ): Flowable<RetrieveSubscriptionsResponse>

    /** Metering */

    fun metering(
        meteringUrl: String,
        request: MeteringRequest
    ): Flowable<MeteringResponse>

    /**
     * Takes the same arguments as retrieveSubscriptions, so callers can reuse one set of values
     * for both.
     */
    fun retrieveEntitlements(
        baseUrl: String,
        apiKey: String,
        siteId: String,
        eamUserId: String,
        callbackToken: String,
        clientId: String
    ): Flowable<RetrieveEntitlementsResponse>
}
