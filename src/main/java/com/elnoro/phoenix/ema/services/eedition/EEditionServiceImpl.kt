/*
 * Resolves which print edition to open and with which token. If the caller already holds a token,
 * it is paired with the edition URL from the feature flags. Otherwise the reader's session token
 * is exchanged for a new edition token through a Retrofit client built per call. Failures from
 * that exchange are turned into MppException types.
 */
package com.elnoro.phoenix.ema.services.eedition

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.api.RetrofitBuilder
import io.reactivex.Observable
import io.reactivex.Single
import com.elnoro.phoenix.ema.exception.api.ApiException

/**
 * Print edition over the news API: the edition URL comes from the server config, the edition
 * token from the eEdition endpoint, for the reader's MPP session.
 */
class EEditionServiceImpl(
        private val configService: ConfigService,
        private val loginService: LoginService,
        private val baseUrl: String
) : EEditionService {

    /**
     * Deferred so that the Retrofit client is built on each subscription, and so that a builder
     * failure becomes an error of the Single instead of a throw.
     */
    private fun api(): Single<EEditionApi> = Single.defer {
        RetrofitBuilder.retrofitClient(baseUrl).fold(
                { Single.error<EEditionApi>(it) },
                { Single.just(it.create(EEditionApi::class.java)) })
    }

    /**
     * Uses only the first emission of the feature flags and takes its first component as the
     * edition URL; if the stream is empty, firstOrError fails with NoSuchElementException.
     */
    private fun editionUrl(): Single<String> = configService.featureFlags.firstOrError().map { it.first }

    override fun getEdition(editionJwt: Option<String>): Observable<EEditionResult> = when (editionJwt) {
        is Some -> editionUrl().map<EEditionResult> { OpenUrl(it, editionJwt.t) }.toObservable()
        is None -> {
            val sessionToken = loginService.sessionToken
            // A reader who is logged in but has no stored session token also gets no access.
            if (!loginService.isLoggedIn() || sessionToken !is Some) {
                Observable.just(EEditionNoAccess)
            } else {
                // A 403 becomes NoEEditionEntitlementForUserException. Every other failure,
                // including a client-build error from api(), becomes ErrorGeneratingJWTException.
                api().flatMap { it.editionToken(sessionToken.t) }
                        .onErrorResumeNext { error: Throwable ->
                            Single.error<EEditionTokenResponse>(if ((error as? ApiException.HttpException)?.cause?.code() == 403)
                                MppException.NoEEditionEntitlementForUserException()
                            else MppException.ErrorGeneratingJWTException())
                        }
                        .flatMap { response ->
                            val token = response.token
                            // A successful response with a null or empty token is treated as a
                            // generation failure.
                            if (token.isNullOrEmpty()) Single.error<EEditionResult>(MppException.ErrorGeneratingJWTException())
                            else editionUrl().map<EEditionResult> { OpenUrl(it, token) }
                        }
                        .toObservable()
            }
        }
    }

    /**
     * A missing url field yields an empty string, not an error.
     */
    override fun getCustomerServiceUrl(): Observable<String> =
            api().flatMap { it.customerService() }
                    .map { it.url ?: "" }
                    .toObservable()
}
