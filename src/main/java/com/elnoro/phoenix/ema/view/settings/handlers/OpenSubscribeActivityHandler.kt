/*
 * Opens PurchaseActivity from a fragment for a SubscribeEvent; Activity contexts are skipped by
 * Either.map.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.elnoro.phoenix.ema.viewmodel.settings.SubscribeEvent

object OpenSubscribeActivityHandler : ViewHandler<SubscribeEvent> {

    override fun <V : BaseViewModel> SubscribeEvent.perform(
        context: Either<Activity, Fragment>, viewModel: V
    ) {
        context.map {
            // Started with startActivity, so no result comes back here; requireContext throws when
            // the fragment is detached.
            it.startActivity(PurchaseActivity.newIntent(it.requireContext(), resultCode = 0))
        }
    }
}
