package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity
import com.elnoro.phoenix.ema.viewmodel.launch.OnboardingState

/**
 * Opens onboarding in place of the launch screen. isError tells onboarding that the sections could
 * not be loaded yet; the launch intent's extras go with it.
 */
object StartOnboardingHandler : ViewHandler<OnboardingState> {

    override fun <V : BaseViewModel> OnboardingState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        val activity = context.fold({ it }, { it.activity }) ?: return
        val intent = Intent(activity, OnboardingActivity::class.java)
        activity.intent?.extras?.let { intent.putExtras(it) }
        intent.putExtra(OnboardingActivity.IS_ERROR_KEY, isError)
        activity.startActivity(intent)
        activity.finish()
    }
}
