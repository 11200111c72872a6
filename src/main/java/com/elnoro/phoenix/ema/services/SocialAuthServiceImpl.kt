/*
 * Sign-in and registration follow one path. The server URL is read once from the server config,
 * the social source is called with the provider token, and the response is turned into a User only
 * if it carries both a session token and an account reference. That user gets the first
 * entitlements result as digital access and is then handed to LoginService as a bundle. A response
 * missing either field yields None, and nothing is stored.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.signin.SocialSignInSource
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Flowable

/**
 * Signs in (or registers) through the social sign-in server named in the server config, attaches
 * the account's digital access and stores the user with the provider and its token.
 */
class SocialAuthServiceImpl(
        private val configService: ConfigService,
        private val socialSignInSource: SocialSignInSource,
        private val mppService: MppService,
        private val loginService: LoginService
) : SocialAuthService {

    /**
     * Only the first server config emitted is used. A null subscriptions block or URL fails the
     * stream with NoConfigException before any social call.
     */
    private fun socialSignInApiUrl(): Flowable<String> =
            configService.serverConfig.take(1).flatMap { config ->
                config.subscriptions?.melvilleApiUrl.toOption()
                        .map { Flowable.just(it) }
                        .getOrElse { Flowable.error(MppException.NoConfigException()) }
            }

    /**
     * For example, an empty session token with a valid account reference still gives None.
     */
    private fun toUser(response: SocialResponse): Option<User> =
            if (response.sessionToken.isNullOrEmpty() || response.accountReference.isNullOrEmpty()) None
            else Some(User(
                    response.sessionToken,
                    response.firstName.toOption(),
                    response.lastName.toOption(),
                    response.email.toOption(),
                    response.accountReference
            ))

    /**
     * If getEntitlements completes without emitting, the user is stored without digital access. An
     * error from it passes through, so the user is not stored.
     */
    private fun withAccessAndStore(response: SocialResponse, provider: Provider, token: String, tokenSecret: String): Flowable<Option<User>> =
            when (val user = toUser(response)) {
                is None -> Flowable.just<Option<User>>(None)
                is Some -> mppService.getEntitlements(user.t.sessionToken, user.t.accountReference)
                        .map { user.t.copy(digitalAccess = it) }
                        .take(1)
                        .switchIfEmpty(Flowable.just(user.t))
                        .map<Option<User>> { signedIn ->
                            loginService.handleBundle(
                                    if (provider == Provider.TWITTER) TwitterDataBundle(signedIn, token, tokenSecret)
                                    else SocialDataBundle(signedIn, provider, token))
                            // handleBundle runs before the user is emitted. Twitter gets a bundle
                            // with the token secret; every other provider gets a bundle without
                            // it.
                            Some(signedIn)
                        }
            }

    /**
     * The config URL is passed as the third argument, after the provider and its token.
     */
    override fun signInWithProvider(provider: Provider, token: String, tokenSecret: String): Flowable<Option<User>> =
            socialSignInApiUrl()
                    .flatMap { socialSignInSource.signIn(provider, token, it, tokenSecret) }
                    .flatMap { withAccessAndStore(it, provider, token, tokenSecret) }

    /**
     * This differs from signInWithProvider only in calling createAccount on the social source.
     */
    override fun registerWithProvider(provider: Provider, token: String, tokenSecret: String): Flowable<Option<User>> =
            socialSignInApiUrl()
                    .flatMap { socialSignInSource.createAccount(provider, token, it, tokenSecret) }
                    .flatMap { withAccessAndStore(it, provider, token, tokenSecret) }
}
