/*
 * Renders a purchase view state by passing each of its four optional flags to its own handler,
 * with the same context and view model. Loading applies only to fragments, while close,
 * create-account and settings apply only to activities, so each call ignores the other kind of
 * context.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState

object PurchaseStateHandler : ViewHandler<PurchaseViewState> {

    override fun <V : BaseViewModel> PurchaseViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        LoadingHandler.handleLoading(showLoading, context, viewModel)
        CloseHandler.handleClose(shouldBeClosed, context, viewModel)
        OpenCreateAccountHandler.handleOpenCreateAccount(shouldShowCreateAccount, context, viewModel)
        OpenSettingsHandler.handleOpenSettings(shouldShowSettings, context, viewModel)
    }
}
