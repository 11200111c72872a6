/*
 * Signs in or registers through a social Provider using a token and token secret. Each call
 * returns a stream whose Option is empty when no User results.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import io.reactivex.Flowable

interface SocialAuthService {

    fun signInWithProvider(
            provider: Provider,
            token: String,
            tokenSecret: String
    ): Flowable<Option<User>>

    fun registerWithProvider(
            provider: Provider,
            token: String,
            tokenSecret: String
    ): Flowable<Option<User>>
}
