package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.StartHomeState

/**
 * Opens the home screen in place of the launch screen. The launch intent's extras (a notification's
 * story URL and push identifiers) go with it.
 */
object StartHomeHandler : ViewHandler<StartHomeState> {

    override fun <V : BaseViewModel> StartHomeState.perform(context: Either<Activity, Fragment>, viewModel: V) {
        val activity = context.fold({ it }, { it.activity }) ?: return
        val intent = Intent(activity, HomeActivity::class.java)
        activity.intent?.extras?.let { intent.putExtras(it) }
        activity.startActivity(intent)
        activity.finish()
    }
}
