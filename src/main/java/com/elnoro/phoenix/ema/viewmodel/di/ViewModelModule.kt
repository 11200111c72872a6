/*
 * Declares the Koin module that tells the container how to build each screen's ViewModel. Each
 * entry is a viewModel definition whose lambda pulls services with get<T>() from bindings that
 * must come from other loaded modules. It gets the Application from androidApplication(), which
 * needs an Android context given to Koin at start. Only VideoPlayerViewModel takes values from its
 * caller; every other entry is built purely from the container. The module keeps no state of its
 * own; whether services are shared depends on how those other modules scope them.
 */
package com.elnoro.phoenix.ema.viewmodel.di

import com.brightcove.player.event.EventEmitter
import com.elnoro.phoenix.ema.auth.helper.AuthHelper
import com.elnoro.phoenix.ema.ui.stoppanel.StopPanelActions
import com.elnoro.phoenix.ema.services.ActiveSubscriptionService
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.AdViewManager
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.SocialAuthService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterSignInService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.settings.SettingsViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword.ForgotPasswordViewModel
import com.elnoro.phoenix.ema.gallery.GalleryViewModel
import com.elnoro.phoenix.ema.video.VideoPlayerViewModel
import com.elnoro.phoenix.ema.view.adhesionads.AdhesionAdsViewModel
import com.elnoro.phoenix.ema.view.advertisement.AdvertisementViewModel
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionViewModel
import com.gen.rxbilling.client.RxBilling

import org.koin.android.ext.koin.androidApplication
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each definition is keyed by the ViewModel type it returns, so its position in this block does
 * not affect resolution.
 */
val viewModelModule = module {

    // The lambda runs only when the requesting owner's ViewModelStore has no instance of this type
    // yet; later requests from the same owner reuse the stored instance.
    viewModel {
        HomeViewModel(get<ConfigService>(), get<NewsService>(), get<OmnitureService>(),
                get<EEditionService>(), androidApplication())
    }

    viewModel {
        RegularSectionViewModel(get<NewsService>(), get<ConfigService>(),
                get<OmnitureService>(), get<AdViewManager>(), androidApplication())
    }

    // StoryDetailViewModel, SettingsViewModel and PurchaseViewModel resolve RxBilling; a binding
    // for RxBilling must be loaded or these three fail when created.
    viewModel {
        StoryDetailViewModel(
            get<NewsService>(),
            get(),
            get<OmnitureService>(),
            get<LoginService>(),
            get<RxBilling>(),
            androidApplication()
        )
    }

    viewModel {
        SettingsViewModel(
                get<AuthHelper>(),
                get<LoginService>(),
                get<ConfigService>(),
                get<OmnitureService>(),
                get<SubscriptionConfigService>(),
                get<RxBilling>(),
                androidApplication())
    }

    viewModel {
        LaunchViewModel(
                get<ConfigService>(),
                get<SubscriptionConfigService>(),
                get<ActiveSubscriptionService>(),
                get<OmnitureService>(),
                androidApplication())
    }

    viewModel {
        StoryDetailActivityViewModel(
                get<ConfigService>(),
                get<OmnitureService>(),
                get<NewsService>(),
                androidApplication())
    }

    // Whether two screens see the same instance depends only on which ViewModelStore owner they
    // request it from; this definition does not decide that.
    viewModel {
        SharedStoryDetailViewModel(
                androidApplication(),
                get<PaywallService>(),
                get<OmnitureService>(),
                get<InterstitialAdManager>(),
                get<ConfigService>())
    }

    viewModel {
        GalleryViewModel(get<ConfigService>(), get<OmnitureService>(), get<InterstitialAdManager>(), androidApplication())
    }

    viewModel {
        // MppService is requested here and by the sign-in, purchase and create-account entries, so
        // all four fail to build if its binding is missing.
        ForgotPasswordViewModel(get<OmnitureService>(), get<MppService>(), androidApplication())
    }

    viewModel {
        SignInViewModel(get<OmnitureService>(), get<LoginService>(),
                get<SocialAuthService>(), get<SubscriptionConfigService>(),
                get<MppService>(), get<TwitterSignInService>(),
                androidApplication())
    }

    // This is the only entry that requests a SecurityHelper, so that binding matters only for the
    // purchase screen.
    viewModel {
        PurchaseViewModel(get<SubscriptionConfigService>(), get<ConfigService>(),
                get<OmnitureService>(), get<LoginService>(), get<MppService>(),
                get<RxBilling>(),get<SecurityHelper>(), androidApplication())
    }

    viewModel {
        CreateAccountViewModel(get<OmnitureService>(), get<SubscriptionConfigService>(),
                get<ConfigService>(), get<SocialAuthService>(),
                get<LoginService>(), get<MppService>(), androidApplication())
    }

    // Parameters are destructured by position, so the caller must pass parametersOf with exactly
    // these five values, four Strings then an EventEmitter, or creation fails. Swapping mediaUrl
    // and videoType at the call site would still compile, yet each value would land in the other's
    // parameter.
    viewModel { (mediaUrl: String, subscriptionPaywallAllowed: String, videoType: String, hasOpts: String, emitter: EventEmitter) ->
        VideoPlayerViewModel(get<NewsService>(), mediaUrl, subscriptionPaywallAllowed, videoType, hasOpts, emitter, get<OmnitureService>(), androidApplication())
    }

    // StopPanelActions is registered through viewModel, so it is built and kept per owner the same
    // way as the ViewModel types above.
    viewModel {
        StopPanelActions(androidApplication(), get<OmnitureService>())
    }

    viewModel {
        AdhesionAdsViewModel(androidApplication(), get<ConfigService>())
    }

    // NoConnectionViewModel needs only the Application, so it can be created even when none of the
    // service bindings are loaded.
    viewModel {
        NoConnectionViewModel(androidApplication())
    }

    viewModel {
        AccountLookupViewModel(get<SubscriptionConfigService>(), androidApplication())
    }

    viewModel {
        OnboardingViewModel(get<ConfigService>(), get<SubscriptionConfigService>(), get<OmnitureService>(), androidApplication())
    }

    // The constructor order here puts the Application first, unlike most entries above, so
    // arguments must follow the class's own parameter order rather than a common pattern.
    viewModel {
        AdvertisementViewModel(androidApplication(), get<NewsService>(), get<OmnitureService>())
    }
}
