/*
 * Fetches Twitter OAuth request and access tokens as Flowable streams of raw response bodies. Both
 * methods get a Retrofit instance for the base URL read from app resources and flatMap each
 * emitted result into a TwitterApi call. A failure held in that result goes through the fallback
 * passed to unwrap and becomes an error Flowable, so callers receive one stream either way.
 */
package com.elnoro.phoenix.ema.repository.twitter

import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.utils.functional.extensions.TryExtensions
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.twitter.TwitterApi

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import okhttp3.ResponseBody
import com.kansascity.redzone.R

class TwitterApiRepository : TwitterAuthRepository {

    override fun getTwitterOAuthToken(header: String): Flowable<ResponseBody> {
        return RetrofitUtils.getRetrofit(PhoenixApplication.instance.getString(R.string.twitter_api_url)).flatMap {
            TryExtensions.unwrap(it.map { retrofit ->
                retrofit.create(TwitterApi::class.java).getTempToken(header)
                    .toFlowable(BackpressureStrategy.MISSING)
            }) { ex -> Flowable.error<ResponseBody>(ex) }
        }
    }

    /**
     * Same chain as getTwitterOAuthToken, except that oauthVerifier is passed to getAccessToken
     * along with the header.
     */
    override fun getTwitterAccessToken(header: String, oauthVerifier: String): Flowable<ResponseBody> {
        return RetrofitUtils.getRetrofit(PhoenixApplication.instance.getString(R.string.twitter_api_url)).flatMap {
            TryExtensions.unwrap(it.map { retrofit ->
                retrofit.create(TwitterApi::class.java).getAccessToken(header, oauthVerifier)
                    .toFlowable(BackpressureStrategy.MISSING)
            }) { ex -> Flowable.error<ResponseBody>(ex) }
        }
    }
}
