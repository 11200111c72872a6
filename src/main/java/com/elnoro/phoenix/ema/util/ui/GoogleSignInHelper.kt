package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import io.reactivex.Flowable
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Builds the Google sign-in client for the market's server client id (from the subscription
 * config) and signs in again silently with the last Google account.
 */
class GoogleSignInHelper(
        private val context: Context,
        private val subscriptionConfigService: SubscriptionConfigService
) {

    /**
     * Delivered on the main thread, where the caller starts the sign-in screen.
     */
    fun signInClient(): Single<GoogleSignInClient> = client().subscribeOn(SchedulerProvider.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Rebuilt on every call from the first config the service emits. When the stream ends empty,
     * None stands in and no configured server client id is used.
     */
    private fun client(): Single<GoogleSignInClient> =
            subscriptionConfigService.subscriptionConfig
                    .first(arrow.core.None)
                    .map { config ->
                        val serverClientId = config.flatMap { it.googleServerClientId }.getOrElse { "" }
                        GoogleSignIn.getClient(context, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(serverClientId)
                                .requestEmail()
                                .build())
                    }

    /**
     * The ID token of a silent sign-in; fails when Google has no signed-in account.
     */
    fun silentSignIn(): Flowable<String> =
            client().toFlowable().map { client ->
                client.silentSignIn().getResult(ApiException::class.java)?.idToken
                        ?: throw IllegalStateException("Google returned no ID token")
            }

    /**
     * Blocks the calling thread until the first config arrives.
     */
    fun signOut() {
        client().blockingGet().signOut()
    }
}
