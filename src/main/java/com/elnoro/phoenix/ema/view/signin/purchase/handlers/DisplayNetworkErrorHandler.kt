/*
 * Shows or hides the fragment's no-connection banner based on two flags from the error view state.
 * handleDisplayNetworkError acts only on a fragment context. It sets the banner text and wires the
 * close button, and it makes the banner visible only when the error should show and has not yet
 * been shown; otherwise it hides the banner. Pressing the close button hides the banner again and
 * calls onSignInRequired on the purchase view model.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel

object DisplayNetworkErrorHandler {

    private fun initializeTextView(fragment: Fragment) {
        // The fragment's view must already exist, because the !! throws if it is null.
        val textView = fragment.view!!.findViewById<TextView>(R.id.noConnectionTextView)
        textView.text = fragment.getString(com.kansascity.redzone.R.string.no_connection_detected)
    }

    private fun initializeCloseButton(fragment: Fragment, viewModel: PurchaseViewModel?) {
        val closeButton = fragment.view!!.findViewById<View>(R.id.noConnectionItem)
            .findViewById<ImageView>(com.kansascity.redzone.R.id.noConnectionCloseButton)

        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val noConnectionItem = fragment.view!!.findViewById<View>(R.id.noConnectionItem)
                noConnectionItem?.visibility = View.GONE
                viewModel?.onSignInRequired()
            }
        })
    }

    fun <V : BaseViewModel> handleDisplayNetworkError(
        hasShownError: Boolean,
        shouldShowError: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the fragment side is handled
        context.map { fragment ->
            if (!hasShownError && shouldShowError) {
                // A view model of any other type becomes null here, so the close button still
                // hides the banner but requests no sign-in.
                val purchaseViewModel = viewModel as? PurchaseViewModel

                initializeTextView(fragment)

                initializeCloseButton(fragment, purchaseViewModel)

                val noConnectionItem = fragment.view!!
                    .findViewById<View>(R.id.noConnectionItem)

                noConnectionItem?.visibility = View.VISIBLE
            } else {
                val noConnectionItem = fragment.view!!
                    .findViewById<View>(R.id.noConnectionItem)

                noConnectionItem?.visibility = View.GONE
            }
        }
    }

}
