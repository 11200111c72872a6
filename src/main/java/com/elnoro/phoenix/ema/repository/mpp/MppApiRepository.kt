/*
 * Each endpoint method gets an MppApi for the given URL through api(), flatMaps into the call and
 * turns the Observable result into a Flowable. Clients are built once per URL and kept in a map
 * shared by all instances. Most methods pass the decoded body straight through. Subscriptions and
 * entitlements unwrap a Response with bodyOrThrow. The forgotten-password call keeps the status
 * code and raw text even for an error status.
 */
package com.elnoro.phoenix.ema.repository.mpp

import android.content.Context
import arrow.core.Try
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.mpp.MppAccessResult
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.services.api.RetrofitBuilder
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
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type
import com.elnoro.phoenix.ema.services.api.mpp.MppApi

/**
 * The subscription-server client over the Retrofit endpoint set: one Retrofit per base URL, the
 * client id sent as x-tokenId, the client secret as Origin, the API version as x-version and the
 * session as x-sessionId. An error status reaches the caller as ApiException.HttpException.
 * Metering posts to the subscription server named in the cached server config.
 */
class MppApiRepository(
        private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery
) : MppRepository {

    /**
     * fromCallable delays both the URL check and the client lookup until subscription. A null URL
     * or a client that cannot be built therefore arrives as onError on the returned Flowable
     * rather than being thrown from this method.
     */
    private fun api(mppApiUrl: String?): Flowable<MppApi> =
            Flowable.fromCallable {
                val url = mppApiUrl ?: throw IllegalStateException("No subscription server URL in the config")
                retrofit(url).create(MppApi::class.java)
            }

    /**
     * getOrPut on the ConcurrentHashMap stores one client per URL. If two threads ask for a new
     * URL at once, both may build a client, but the map keeps only one of them.
     */
    private fun retrofit(url: String): Retrofit = retrofits.getOrPut(url) {
        val base: Try<Retrofit> = RetrofitBuilder.retrofitClient(url)
        // A failed build is rethrown inside the getOrPut lambda, so nothing is stored for that URL
        // and the next call tries again. Here the exception surfaces through fromCallable as an
        // error.
        val retrofit = base.getOrElse { throw it }
        // The forgotten-password answer is read as plain text, so a String converter goes ahead
        // of the JSON one.
        retrofit.newBuilder().apply { converterFactories().add(0, StringBodyConverterFactory) }.build()
    }

    /**
     * The BUFFER strategy keeps every item the Observable emits until the subscriber requests it.
     */
    private fun <T> Observable<T>.asFlowable(): Flowable<T> = toFlowable(BackpressureStrategy.BUFFER)

    /**
     * A non-2xx status, or a 2xx response with no body, is raised as ApiException.HttpException
     * wrapping Retrofit's HttpException for this response. The caller can then read the status and
     * error body from the cause.
     */
    private fun <T> Response<T>.bodyOrThrow(): T =
            if (isSuccessful && body() != null) body()!! else throw ApiException.HttpException(HttpException(this))

    override fun retrieveAccountOld(
            mppApiUrl: String?,
            sessionToken: String,
            clientId: String?,
            legacyClientSecret: Long?,
            apiVersion: String,
            accountId: Long
    ): Flowable<RetrieveAccountResponseOld> = api(mppApiUrl).flatMap {
        // The numeric legacy secret is sent as its decimal text. A null secret or client id is
        // sent as an empty string.
        it.retrieveAccount(clientId.orEmpty(), legacyClientSecret?.toString().orEmpty(), apiVersion, sessionToken, accountId)
                .asFlowable()
    }

    override fun retrieveAccount(
            mppApiUrl: String?,
            sessionToken: String,
            clientId: String?,
            clientSecret: String?,
            apiVersion: String,
            accountReference: String
    ): Flowable<RetrieveAccountResponse> = api(mppApiUrl).flatMap {
        // Null client id or secret are sent as empty strings, not left out.
        it.retrieveAccount(clientId.orEmpty(), clientSecret.orEmpty(), apiVersion, sessionToken, accountReference)
                .asFlowable()
    }

    override fun authenticate(
            mppApiUrl: String?,
            clientId: String?,
            clientSecret: String?,
            apiVersion: String,
            email: String,
            password: String
    ): Flowable<AuthenticateResponse> = api(mppApiUrl).flatMap {
        // The credentials go in the request body, not in headers.
        it.authenticateWithEmailAndPassword(clientId.orEmpty(), clientSecret.orEmpty(), apiVersion,
                UserCredentials(email, password)).asFlowable()
    }

    override fun triggerForgottenPassword(
            mppApiUrl: String?,
            clientId: String?,
            clientSecret: String?,
            apiVersion: String,
            email: String
    ): Flowable<TriggerForgottenPasswordResponse> = api(mppApiUrl).flatMap {
        // The raw Response is kept, so an error status does not fail the stream. On success the
        // String converter supplies the body text. Otherwise errorBody().string() reads the error
        // text. Either way it travels with the status code, and a missing error body gives null.
        it.triggerForgottenPassword(clientId.orEmpty(), clientSecret.orEmpty(), apiVersion,
                TriggerForgottenPasswordRequest(email)).asFlowable()
                .map { response ->
                    TriggerForgottenPasswordResponse(response.code(),
                            if (response.isSuccessful) response.body() else response.errorBody()?.string())
                }
    }

    override fun validateGooglePurchase(
            mppApiUrl: String?,
            sessionToken: String,
            clientId: String?,
            clientSecret: String?,
            apiVersion: String,
            accountReference: String,
            googlePurchase: MppAccessResult
    ): Flowable<NativeBillingResponse> = api(mppApiUrl).flatMap {
        // The package name fills both packageName and applicationIdentifier. Any purchase field
        // that is absent in MppAccessResult is sent as null.
        it.validateGooglePurchase(clientId.orEmpty(), clientSecret.orEmpty(), apiVersion, sessionToken, accountReference,
                NativeBillingRequest(
                        packageName = googlePurchase.packageName.orNull(),
                        googlePlaySubscriptionId = googlePurchase.sku.orNull(),
                        token = googlePurchase.purchaseToken.orNull(),
                        applicationIdentifier = googlePurchase.packageName.orNull()
                )).asFlowable()
    }

    override fun retrieveSubscriptions(
            mppApiUrl: String?,
            sessionToken: String,
            clientId: String?,
            clientSecret: String?,
            apiVersion: String,
            accountReference: String
    ): Flowable<RetrieveSubscriptionsResponse> = api(mppApiUrl).flatMap {
        // bodyOrThrow turns an error status or an empty body into ApiException.HttpException, so
        // only a decoded body reaches map.
        it.retrieveAccountSubscriptions(clientId.orEmpty(), clientSecret.orEmpty(), apiVersion, sessionToken, accountReference)
                .asFlowable().map { response -> response.bodyOrThrow() }
    }

    /**
     * The URL is read from the cached server config, and take(1) uses only its first emission.
     * With no cached config the query completes empty, so no request is made and nothing is
     * emitted. A config without subscriptions, an MPP section or an API URL gives null, which
     * api() turns into IllegalStateException.
     */
    override fun doMetering(context: Context, request: MeteringRequest): Flowable<MeteringResponse> =
            serverConfigDatabaseRepositoryQuery.getServerConfig().take(1)
                    .flatMap { api(it.subscriptions?.mppApiConfig?.apiUrl) }
                    .flatMap { it.doMetering(request).asFlowable() }

    override fun retrieveEntitlements(
            mppApiUrl: String?,
            sessionToken: String,
            clientId: String?,
            clientSecret: String?,
            apiVersion: String,
            accountReference: String
    ): Flowable<RetrieveEntitlementsResponse> = api(mppApiUrl).flatMap {
        // Same unwrapping as for subscriptions: an error status or missing body fails the stream
        // with ApiException.HttpException.
        it.retrieveAccountEntitlements(clientId.orEmpty(), clientSecret.orEmpty(), apiVersion, sessionToken, accountReference)
                .asFlowable().map { response -> response.bodyOrThrow() }
    }

    /**
     * Reads a String response body as the raw text; every other type is left to the next factory.
     */
    private object StringBodyConverterFactory : Converter.Factory() {
        /**
         * Returning null tells Retrofit to try the next factory. Because this one sits at index 0,
         * it decides first for String and passes every other type on. The converter returns the
         * whole body as text.
         */
        override fun responseBodyConverter(
                type: Type,
                annotations: Array<Annotation>,
                retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
                if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }

    private companion object {
        /**
         * Lives in the companion object, so every repository instance shares these clients. Keys
         * are full base URLs, and no shown code ever removes an entry.
         */
        val retrofits = java.util.concurrent.ConcurrentHashMap<String, Retrofit>()
    }
}
