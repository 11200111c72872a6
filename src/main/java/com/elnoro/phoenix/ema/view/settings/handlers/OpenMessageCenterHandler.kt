package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.MessageCenterEvent

/**
 * Class to handle navigation to Apptentive Message Center [MessageCenterCallback]. 
 */
object OpenMessageCenterHandler : ViewHandler<MessageCenterEvent> {

    override fun <V : BaseViewModel> MessageCenterEvent.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Nothing opens here directly; MessageCenterCallback gets the fragment so it can act once
        // Apptentive answers.
        context.map {
            //Ask Apptentive whether the message center can be shown, with a callback that receives the answer
            Apptentive.canShowMessageCenter(MessageCenterCallback(it))
        }
    }
}
