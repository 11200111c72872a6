package com.elnoro.phoenix.ema.view.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel

/**
 * Carries out what a posted state asks of the screen; the Either tells an Activity (left) from a
 * Fragment (right).
 */
interface ViewHandler<T> {

    fun <V : BaseViewModel> T.perform(context: Either<Activity, Fragment>, viewModel: V)

    fun <V : BaseViewModel> handle(o: T, context: Either<Activity, Fragment>, viewModel: V) {
        o.perform(context, viewModel)
    }
}
