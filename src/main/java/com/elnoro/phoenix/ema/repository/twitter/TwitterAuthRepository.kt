/*
 * Declares the two Twitter OAuth token requests, each returning its raw response body as a
 * Flowable.
 */
package com.elnoro.phoenix.ema.repository.twitter

import io.reactivex.Flowable

import okhttp3.ResponseBody

interface TwitterAuthRepository {
    fun getTwitterOAuthToken(header: String): Flowable<ResponseBody>

    fun getTwitterAccessToken(header: String, oauthVerifier: String): Flowable<ResponseBody>
}
