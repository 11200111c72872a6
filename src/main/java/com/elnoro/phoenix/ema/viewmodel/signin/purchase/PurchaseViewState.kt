package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import arrow.core.None
import arrow.core.Option
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler

/**
 * A state paired with the handler that applies it to the screen.
 */
typealias PurchaseViewStateAndHandler<T> = Pair<T, ViewHandler<*>>

/**
 * What the purchase screen shows. The four Option flags are requests to the screen's handlers
 * (empty: leave as is); the rest is what the layout binds.
 */
data class PurchaseViewState(
        val showLoading: Option<Boolean> = None,
        val shouldBeClosed: Option<Boolean> = None,
        val shouldShowCreateAccount: Option<Boolean> = None,
        val shouldShowSettings: Option<Boolean> = None,
        /** The name of what is subscribed to, shown in the description. */
        val productName: String? = null,
        /** The dialog to show; null shows none. */
        val dialogContent: AlertDialogContent? = null,
        /** Each configured product with its store listing, in the config's order. */
        val subscriptionProductsWithDetails: List<Pair<SubscriptionProduct, SkuDetails>>? = null,
        /** Empty while there is nothing to offer, which hides the plans. */
        val subscriptionPriceCaption: String? = null,
        val isContentHidden: Boolean = false,
        val termsOfUseLink: String? = null,
        val privacyPolicyLink: String? = null
)

/**
 * The no-connection message: shown when shouldShowError, unless the reader already closed it
 * (hasShownError).
 */
data class PurchaseErrorViewState(val hasShownError: Boolean, val shouldShowError: Boolean)
