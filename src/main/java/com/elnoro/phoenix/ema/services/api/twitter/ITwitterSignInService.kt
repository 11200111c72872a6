package com.elnoro.phoenix.ema.services.api.twitter

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.TwitterConfig
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * The Twitter OAuth 1.0a steps: a request token first, then the access token for the verifier
 * the user's authorization returned.
 */
interface ITwitterSignInService {

    fun getDomainConfig(): Flowable<Option<TwitterConfig>>

    /**
     * Second step. tokenSecret comes from the request-token answer; OAuth 1.0a signs this request
     * with it.
     */
    fun sendRequestAccessToken(oauthToken: String, oauthVerifier: String, tokenSecret: String): Flowable<ResponseBody>

    /**
     * First step. The body is the form-encoded request token answer.
     */
    fun sendRequestOAuthToken(): Flowable<ResponseBody>
}
