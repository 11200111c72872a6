/*
 * Sends a provider token to a social sign-in backend at a base URL given on each call, either to
 * create an account or to sign in.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse

import io.reactivex.Flowable

interface SocialSignInSource {

    fun createAccount(
        provider: Provider,
        token: String,
        socialSignInApiBaseUrl: String,
        secret: String
    ): Flowable<SocialResponse>

    fun signIn(
        provider: Provider,
        token: String,
        socialSignInApiBaseUrl: String,
        secret: String
    ): Flowable<SocialResponse>
}
