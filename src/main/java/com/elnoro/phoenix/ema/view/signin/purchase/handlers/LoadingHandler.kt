/*
 * Fades the fragment's loading indicator in or out as the view state's optional showLoading flag
 * says. handleLoading acts only on a fragment context and only when the Option holds a value: true
 * leads to showLoading and false to hideLoading. Both first check the indicator's current
 * visibility, so showing an indicator that is already visible does nothing, and hiding one that is
 * already gone does nothing.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.resetFragmentState

object LoadingHandler {

    private fun loadingResultFor(fragment: Fragment): (Boolean) -> Unit =
        { showLoading -> applyLoading(fragment, showLoading) }

    private fun applyLoading(fragment: Fragment, showLoading: Boolean) {
        if (showLoading) {
            showLoading(fragment)
        } else {
            hideLoading(fragment)
        }
    }

    private fun hideLoading(fragment: Fragment) {
        val loadingView = fragment.view!!.findViewById<FrameLayout>(R.id.loading_indicator)

        // Fade out only when the indicator is currently shown, then hide it once the fade ends
        if (loadingView.visibility == View.VISIBLE) {
            // The listener sets the indicator to GONE only after alpha reaches 0, so the fade can
            // be seen before the view leaves the layout.
            fragment.view!!.findViewById<FrameLayout>(R.id.loading_indicator)
                .animate()
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fade can end after the fragment is detached or its view destroyed;
                        // then there is no view to hide.
                        if (fragment.context != null) {
                            fragment.view?.findViewById<FrameLayout>(R.id.loading_indicator)?.visibility = View.GONE
                        }
                    }
            })
        }
    }

    private fun showLoading(fragment: Fragment) {
        val loadingView = fragment.view!!.findViewById<FrameLayout>(R.id.loading_indicator)

        // An INVISIBLE indicator is treated as shown, so only a GONE indicator is faded in.
        if (loadingView.visibility == View.GONE) {
            resetFragmentState(fragment)

            val fragmentLoadingIndicator = fragment.view!!.findViewById<FrameLayout>(R.id.loading_indicator)
            fragmentLoadingIndicator.alpha = 0f
            fragmentLoadingIndicator.visibility = View.VISIBLE
            // Starting from alpha 0 makes this a fade-in to 1, and clearing the listener removes
            // the hide listener that an earlier fade-out attached to the same animator, so this
            // fade-in does not end with the indicator set to GONE.
            fragmentLoadingIndicator.animate().alpha(1f).setListener(null)
        }
    }

    fun <V : BaseViewModel> handleLoading(
        showLoading: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Loading is only shown when the screen is hosted by a fragment
        context.map { fragment ->
            showLoading.map(loadingResultFor(fragment))
        }
    }

}
