package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideSoftKeyboard
import com.elnoro.phoenix.ema.view.signin.accountlookup.AccountLookupActivity
import com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword.ForgotPasswordViewModel

/**
 * Both activities are kept as separate parameters, although the only caller passes the same
 * activity for both.
 */
internal fun navigate(
    activity: Activity,
    contextActivity: Activity,
    viewModel: BaseViewModel
) = navigateAndReset(activity, contextActivity, viewModel)

/**
 * Hides the keyboard, opens the account lookup screen and tells the view model about it
 */
private fun <V : BaseViewModel> navigateAndReset(
    activity: Activity,
    contextActivity: Activity,
    viewModel: V) {

    // The keyboard is hidden before the new screen starts, so it does not stay open over it.
    activity.hideSoftKeyboard()
    // The view model must be a ForgotPasswordViewModel; any other BaseViewModel throws
    // ClassCastException after the activity has already been started.
    activity.startActivity(AccountLookupActivity.newIntent(contextActivity))
    (viewModel as ForgotPasswordViewModel).requestAccountLookup()
}
