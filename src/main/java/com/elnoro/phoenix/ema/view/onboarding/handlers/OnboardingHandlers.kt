/*
 * Turns each OnboardingState into changes on the host activity: the progress bar, a non-cancelable
 * error dialog whose retry reloads the sections, and the launch of the home screen. perform may be
 * called many times with similar states, so two facts that must outlive one call are kept as tags
 * on the window's decor view: whether an error dialog is already up, and whether home has been
 * launched.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.kansascity.redzone.R

/**
 * Draws each onboarding state: the loading indicator, the error dialog with its retry, and, once
 * the reader has started, signed in or skipped, the home screen (with sign in on top of it for
 * sign in).
 */
object OnboardingHandlers : ViewHandler<OnboardingState> {

    override fun <V : BaseViewModel> OnboardingState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        // A Fragment context resolves to its activity; if the fragment is detached that is null
        // and nothing is drawn.
        val activity = context.fold({ it }, { it.activity }) ?: return
        // Unchecked cast: this handler expects its view model to be an OnboardingViewModel.
        val onboardingViewModel = viewModel as OnboardingViewModel
        val decorView = activity.window.decorView

        // The bar shows only while loading and before any action; once an action is taken it hides
        // even if loading is still true.
        activity.findViewById<View>(R.id.onboardingProgressBar)?.visibility =
                if (isLoading && !isActionTaken) View.VISIBLE else View.GONE

        // The tag marks a dialog already on screen, so repeated error states add no second dialog.
        if (hasError && decorView.getTag(R.id.onboardingErrorDialog) == null && !isActionTaken) {
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.onboarding_error_title)
                    .setMessage(R.string.onboarding_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.onboarding_error_retry) { _, _ ->
                        decorView.setTag(R.id.onboardingErrorDialog, null)
                        // Clearing the tag first lets a later error state show a new dialog.
                        onboardingViewModel.retryLoadSections()
                    }
                    .create()
            decorView.setTag(R.id.onboardingErrorDialog, dialog)
            dialog.show()
        }

        // The home screen is opened once, whichever action closed onboarding.
        if (isActionTaken && decorView.getTag(R.id.onboardingHomeStarted) == null) {
            // The flag is set before starting anything, so a later state that still has
            // isActionTaken launches nothing.
            decorView.setTag(R.id.onboardingHomeStarted, true)
            val homeIntent = Intent(activity, HomeActivity::class.java)
            // Extras of the intent that opened onboarding are passed on to home unchanged.
            activity.intent?.extras?.let { homeIntent.putExtras(it) }
            if (isSigningIn) {
                // Both are started together with sign in last, so it sits on top and going back
                // from it lands on home.
                activity.startActivities(arrayOf(homeIntent, SignInActivity.createIntent(activity)))
            } else {
                activity.startActivity(homeIntent)
            }
        }
    }
}
