/*
 * Hides the print subscriber layout in a Fragment host when the subscription config reports the
 * print combo as not enabled. An Activity host, an absent config or an absent flag leaves the view
 * untouched.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig

internal object SubscriptionHandler {
  fun <V : BaseViewModel> handleSubscription(
    subscription: Option<SubscriptionConfig>,
    context: Either<Activity, Fragment>,
    viewModel: V
  ) {
    // Either.map runs only for Right, so an Activity context is skipped; the returned fragment is
    // discarded.
    context.map { fragment ->
      subscription.map {
        fragment.handleSubscription(it)
        fragment
      }
    }
  }

  // Hides the print subscriber section unless the combo offer is enabled
  private fun Fragment.handleSubscription(config: SubscriptionConfig) {
    config.isPrintSubscriberComboEnabled().map { isEnabled ->
      if (isEnabled.not()) {
        // Both !! calls throw if the fragment has no view yet or the layout lacks this id.
        view!!.findViewById<LinearLayout>(R.id.printSubscriberLinearLayout)!!.visibility = View.GONE
      }
    }
  }
}
