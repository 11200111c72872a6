/*
 * Registers the account singletons in Koin: each is built lazily on first request and then shared,
 * with every get() resolved by the requested type across the loaded modules. MppService also needs
 * the server-config binding of the app module and the RxBilling binding of the subscribe module,
 * so those modules must be loaded along with this one.
 */
package com.elnoro.phoenix.ema.di

import com.elnoro.phoenix.ema.auth.helper.AuthHelper
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.mpp.MppRepository
import com.elnoro.phoenix.ema.repository.mpp.MppApiRepository
import com.elnoro.phoenix.ema.repository.signin.SocialSignInApiRepository
import com.elnoro.phoenix.ema.repository.signin.SocialSignInSource
import com.elnoro.phoenix.ema.repository.twitter.TwitterApiRepository
import com.elnoro.phoenix.ema.repository.twitter.TwitterAuthRepository
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.LoginServiceImpl
import com.elnoro.phoenix.ema.services.MppServiceImpl
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SocialAuthService
import com.elnoro.phoenix.ema.services.SocialAuthServiceImpl
import com.elnoro.phoenix.ema.services.api.twitter.ITwitterSignInService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterSignInService
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.gen.rxbilling.client.RxBilling
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The account services: subscription-server client, signed-in user, social sign-in, Twitter
 * OAuth, Google sign-in and sign-out.
 */
val accountModule = module {
    single { CipherHelper(androidContext()) }
    // Registered only as LoginService, so a request for LoginServiceImpl itself would find no
    // definition.
    single<LoginService> { LoginServiceImpl(androidContext(), get()) }
    single<MppRepository> { MppApiRepository(get()) }
    single<MppService> {
        // Explicit type arguments make Koin fetch the interface bindings rather than
        // implementations, since it matches on the requested type.
        MppServiceImpl(androidContext(), get<IServerConfigApiRepository>(), get(), get(), get<LoginService>(),
                get<MppRepository>(), get<RxBilling>())
    }
    single<SocialSignInSource> { SocialSignInApiRepository() }
    single<SocialAuthService> { SocialAuthServiceImpl(get(), get(), get(), get()) }
    single<TwitterAuthRepository> { TwitterApiRepository() }
    // bind also registers this one instance under ITwitterSignInService, so both types yield the
    // same object.
    single { TwitterSignInService() } bind ITwitterSignInService::class
    single { GoogleSignInHelper(androidContext(), get()) }
    single { AuthHelper(get()) }
}
