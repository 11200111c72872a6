/*
 * Declares the Retrofit calls to the account service, each returning an RxJava Observable that
 * sends its request when subscribed. The paths are relative, so they resolve against the base URL
 * of the Retrofit instance that creates this interface. The account calls share four headers:
 * token id, Origin, version and session id. Login and forgotten-password leave out the session id,
 * and metering sends only a body. Calls typed as retrofit2.Response deliver every HTTP status as a
 * value, while the others report a non-2xx status through onError.
 */
package com.elnoro.phoenix.ema.services.api.mpp

import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.NativeBillingRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.TriggerForgottenPasswordRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.UserCredentials
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface MppApi {
    /**
     * Overloaded with the String version below; the compiler picks one by the type of the last
     * argument, and this one parses into RetrieveAccountResponseOld.
     */
    @GET("{accountId}")
    @Headers("Content-Type: application/json")
    fun retrieveAccount(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Header("x-sessionId") sessionId: String,
        @Path("accountId") accountId: Long?
    ): Observable<RetrieveAccountResponseOld>

    /**
     * Retrofit URL-encodes the reference before placing it in the path.
     */
    @GET("{accountReference}")
    @Headers("Content-Type: application/json")
    fun retrieveAccount(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Header("x-sessionId") sessionId: String,
        @Path("accountReference") accountReference: String
    ): Observable<RetrieveAccountResponse>

    /**
     * The trailing slash is part of the request path. The Response wrapper lets the caller check
     * the status code, and its body is null when the status is not 2xx.
     */
    @GET("{accountReference}/entitlements/")
    @Headers("Content-Type: application/json")
    fun retrieveAccountEntitlements(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Header("x-sessionId") sessionId: String,
        @Path("accountReference") accountReference: String
    ): Observable<retrofit2.Response<RetrieveEntitlementsResponse>>

    @GET("{accountReference}/subscriptions/")
    @Headers("Content-Type: application/json")
    fun retrieveAccountSubscriptions(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Header("x-sessionId") sessionId: String,
        @Path("accountReference") accountReference: String
    ): Observable<retrofit2.Response<RetrieveSubscriptionsResponse>>

    /**
     * The Retrofit converter turns the request object into the JSON body. A non-2xx status ends
     * the stream with an error instead of emitting a value.
     */
    @POST("{accountReference}/subscriptions/native-billing/google")
    @Headers("Content-Type: application/json")
    fun validateGooglePurchase(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Header("x-sessionId") sessionId: String,
        @Path("accountReference") accountReference: String,
        @Body request: NativeBillingRequest
    ): Observable<NativeBillingResponse>

    /**
     * No session-id header is sent here; the credentials travel as the JSON body.
     */
    @POST("authenticate/")
    @Headers("Content-Type: application/json")
    fun authenticateWithEmailAndPassword(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Body request: UserCredentials
    ): Observable<AuthenticateResponse>

    @POST("forgotten-password")
    @Headers("Content-Type: application/json")
    fun triggerForgottenPassword(
        @Header("x-tokenId") tokenId: String,
        @Header("Origin") origin: String,
        @Header("x-version") version: String,
        @Body request: TriggerForgottenPasswordRequest
    ): Observable<retrofit2.Response<String>>

    /**
     * Only the fixed content-type header is sent; the token id and cookie are fields of the body
     * instead.
     */
    @POST("custom")
    @Headers("Content-Type: application/json")
    fun doMetering(
            @Body request: MeteringRequest
    ): Observable<MeteringResponse>
}
