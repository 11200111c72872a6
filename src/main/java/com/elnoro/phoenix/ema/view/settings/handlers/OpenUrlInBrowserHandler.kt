/*
 * Opens the URL of an ExternalLinkEvent in the in-app browser, titled with the event's title; only
 * Fragment contexts are handled, and url() and title() are read from the event receiver.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.ExternalLinkEvent

object OpenUrlInBrowserHandler : ViewHandler<ExternalLinkEvent> {

    override fun <V : BaseViewModel> ExternalLinkEvent.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map {
            // requireContext throws if the fragment is not attached to a context.
            InAppBrowser.open(url(), it.requireContext(), title())
        }
    }
}
