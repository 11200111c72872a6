package com.elnoro.phoenix.ema.view.settings.handlers

import androidx.fragment.app.Fragment
import com.apptentive.android.sdk.Apptentive

/**
 * Receives Apptentive's answer to canShowMessageCenter and opens the message center when it can
 * be shown and the fragment is still attached.
 */
class MessageCenterCallback(private val fragment: Fragment) : Apptentive.BooleanCallback {

    override fun onFinish(result: Boolean) {
        if (result) {
            fragment.context?.let { Apptentive.showMessageCenter(it) }
        }
    }
}
