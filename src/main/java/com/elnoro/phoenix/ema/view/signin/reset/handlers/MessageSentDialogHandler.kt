package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideSoftKeyboard
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment

/**
 * Handles "Message Sent Dialog" change events and performs view changes as needed
 */
internal object MessageSentDialogHandler {
    /**
     * Handles "Message Sent Dialog" change events and performs view changes as needed
     * @param context The context the event is processed in
     * @param viewModel The ViewModel that emitted the event
     */
    internal fun <V : BaseViewModel> handleMessageSentDialog(
        shouldShowMessageSentDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V) {

            context.map { fragment ->
                shouldShowMessageSentDialog.map { showOrDismissMessageSentDialog(fragment, it) }
                fragment
            }
    }

    /**
     * A false flag only dismisses a dialog already added under the tag. With no such dialog,
     * nothing happens.
     */
    private fun showOrDismissMessageSentDialog(fragment: Fragment, show: Boolean) {
        if (show) {
            // The dialog is not cancelable, so hiding the keyboard first keeps it from covering
            // the dialog.
            fragment.hideSoftKeyboard()
            (fragment.childFragmentManager.findFragmentByTag(MESSAGE_SENT_DIALOG_FRAGMENT_TAG) as AlertDialogFragment?
                    ?: AlertDialogFragment.newInstance(AlertDialogFragment.AlertDialogContent(
                            title = R.string.reset_password_message_sent_title,
                            msg = R.string.reset_password_message_sent_message,
                            positiveBtnText = R.string.reset_password_message_sent_button,
                            cancelOnTouchOutside = false,
                            requestCode = 2)))
                    .also {
                        // An existing dialog found under the tag is reused instead of creating a
                        // new one. The isAdded check keeps repeated true events from showing that
                        // same dialog a second time.
                        if (!it.isAdded)
                            it.show(fragment.childFragmentManager, MESSAGE_SENT_DIALOG_FRAGMENT_TAG)
                    }
        } else {
            (fragment.childFragmentManager.findFragmentByTag(MESSAGE_SENT_DIALOG_FRAGMENT_TAG) as AlertDialogFragment?)?.dismiss()
        }
    }

    /**
     * One tag is shared by the lookup, show and dismiss calls, so all three must keep using this
     * constant.
     */
    private const val MESSAGE_SENT_DIALOG_FRAGMENT_TAG = "message_sent_dialog_fragment_tag"
}
