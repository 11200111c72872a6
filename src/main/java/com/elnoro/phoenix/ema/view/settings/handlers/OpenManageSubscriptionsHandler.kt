package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.ManageSubscriptionsEvent

/**
 * Opens the Google Play subscriptions page for this app, where the user manages or cancels the
 * subscription bought in the app.
 */
object OpenManageSubscriptionsHandler : ViewHandler<ManageSubscriptionsEvent> {

    override fun <V : BaseViewModel> ManageSubscriptionsEvent.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            val ctx = it.requireContext()
            val uri = Uri.parse(ctx.getString(R.string.manage_subscriptions_url))
                .buildUpon()
                .appendQueryParameter("package", ctx.packageName)
                .build()
            it.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
