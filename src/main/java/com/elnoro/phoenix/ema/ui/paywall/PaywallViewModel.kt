package com.elnoro.phoenix.ema.ui.paywall

import android.app.Application
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.EventLiveData

/**
 * The paywall stop panels (metered and subscriber-only): subscribe or sign in. The panel's
 * fragment carries out each request it observes.
 */
class PaywallViewModel(
        application: Application,
        private val omnitureService: OmnitureService
) : BaseViewModel(application) {

    sealed class PaywallAction {
        /** Open the purchase screen. */
        object Subscribe : PaywallAction()

        /** Open sign-in. */
        object SignIn : PaywallAction()
    }

    private val actionsLiveData = EventLiveData<PaywallAction>()

    /** Each request is delivered once. */
    val actions: LiveData<PaywallAction>
        get() = actionsLiveData

    /** The panel's name as analytics reports it, e.g. "Paywall: Stop". */
    var panelName: String = "Paywall: Stop"

    /**
     * Sent as apppaywallstoryid. Empty until the fragment sets it.
     */
    var newsId: String = ""

    /**
     * Tracks before emitting, so the click is reported whether or not an observer is attached.
     */
    fun onActionClicked() {
        track("Paywall: Subscribe")
        actionsLiveData.value = PaywallAction.Subscribe
    }

    fun onSignInClicked() {
        track("Paywall: Sign In")
        actionsLiveData.value = PaywallAction.SignIn
    }

    /**
     * Both buttons report under the same action name; only userAction tells them apart.
     */
    private fun track(userAction: String) {
        omnitureService.trackAction("Paywall", panelName, actionName = "apppaywallstop", userAction = userAction,
                params = hashMapOf("apppaywallstoryid" to newsId))
    }
}
