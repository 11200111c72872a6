package com.elnoro.phoenix.ema.di

import com.gen.rxbilling.client.RxBilling
import com.gen.rxbilling.client.RxBillingImpl
import com.gen.rxbilling.connection.BillingClientFactory
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.services.PaywallService
import com.elnoro.phoenix.ema.services.PaywallServiceImpl
import com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import org.koin.android.ext.koin.androidApplication
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Subscribing: Play Billing through RxBilling, the purchase signature check, the metered paywall
 * and the paywall stop panels' view model.
 */
val subscribeModule = module {
    single { BillingClientFactory(androidApplication()) }
    // One RxBilling for the app. MppService in accountModule resolves this same instance.
    single<RxBilling> { RxBillingImpl(get()) }
    // The app's Play licence key (public half), a setting.
    single { SecurityHelper(androidApplication().getString(R.string.billing_public_key)) }
    single<PaywallService> { PaywallServiceImpl(get(), get(), get(), get()) }

    // A new instance is made per ViewModelStoreOwner.
    viewModel { PaywallViewModel(androidApplication(), get()) }
}
