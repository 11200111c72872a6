/*
 * Adapts the purchase error view state to the ViewHandler interface by passing its hasShownError
 * and shouldShowError flags, with the context and view model, unchanged to
 * DisplayNetworkErrorHandler, which decides whether the banner shows.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseErrorViewState

object DisplayNetworkErrorPerformer : ViewHandler<PurchaseErrorViewState> {

    override fun <V : BaseViewModel> PurchaseErrorViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        DisplayNetworkErrorHandler.handleDisplayNetworkError(
            hasShownError,
            shouldShowError,
            context,
            viewModel
        )
    }

}
