/*
 * Builds a social sign-in request for the chosen provider and action, then sends it through a
 * Retrofit client made for the given base URL. createAccount and signIn differ only in the action
 * string they put in the request. Both hand the request to requestToMelville, which gets the
 * Retrofit client from RetrofitUtils.getRetrofit and creates a MelvilleApi service. It then
 * returns the result of authenticate as a Flowable. Google puts the token in idToken, Twitter
 * sends token and secret, and Facebook sends token only.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import com.elnoro.phoenix.ema.utils.functional.extensions.TryExtensions

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import java.util.Locale

class SocialSignInApiRepository : SocialSignInSource {

    /**
     * A new MelvilleApi service is created for each call, from the Retrofit client for
     * melvilleUrl. BackpressureStrategy.MISSING applies no buffering or dropping, so downstream
     * has to keep up with what authenticate emits.
     */
    private fun requestToMelville(
        melvilleRequest: SocialSignInRequest,
        melvilleUrl: String
    ): Flowable<SocialResponse> {
        return RetrofitUtils
            .getRetrofit(melvilleUrl)
            .flatMap { tr ->
                // A failed Retrofit lookup is passed on as a Flowable error
                TryExtensions.unwrap(
                    tr.map { retrofit ->
                        retrofit
                            .create(MelvilleApi::class.java)
                            .authenticate(melvilleRequest)
                            .toFlowable(BackpressureStrategy.MISSING)
                    }
                ) { ex -> Flowable.error<SocialResponse>(ex) }
            }
    }

    override fun createAccount(
        provider: Provider,
        token: String,
        socialSignInApiBaseUrl: String,
        secret: String
    ): Flowable<SocialResponse> {
        // The when is used as an expression with no else, so a new Provider value fails to compile
        // until it has a branch here and in signIn.
        val melvilleRequest =
            when (provider) {
                Provider.GOOGLE -> SocialSignInRequest(
                    Provider.GOOGLE.name.lowercase(),
                    "create_account",
                    idToken = token
                )
                // The secret argument is sent only in this branch. lowercase(Locale.ROOT) gives
                // the same result as the plain Kotlin lowercase() used in the other branches,
                // because lowercase() is already locale-invariant.
                Provider.TWITTER ->
                    SocialSignInRequest(
                        Provider.TWITTER.name.lowercase(Locale.ROOT),
                        "create_account",
                        token = token,
                        secret = secret
                    )

                Provider.FACEBOOK -> SocialSignInRequest(
                    Provider.FACEBOOK.name.lowercase(),
                    "create_account",
                    token = token
                )
            }

        return requestToMelville(melvilleRequest, socialSignInApiBaseUrl)
    }


    /**
     * The request shapes match createAccount, but the action is "signin" instead of
     * "create_account". Keep the branches of the two methods in step.
     */
    override fun signIn(
        provider: Provider,
        token: String,
        socialSignInApiBaseUrl: String,
        secret: String
    ): Flowable<SocialResponse> {
        val melvilleRequest =
            when (provider) {
                Provider.GOOGLE -> SocialSignInRequest(
                    Provider.GOOGLE.name.lowercase(),
                    "signin",
                    idToken = token
                )
                Provider.TWITTER -> SocialSignInRequest(
                    Provider.TWITTER.name.lowercase(Locale.ROOT),
                    "signin",
                    token = token,
                    secret = secret
                )

                Provider.FACEBOOK -> SocialSignInRequest(
                    Provider.FACEBOOK.name.lowercase(),
                    "signin",
                    token = token
                )
            }

        return requestToMelville(melvilleRequest, socialSignInApiBaseUrl)
    }


}
