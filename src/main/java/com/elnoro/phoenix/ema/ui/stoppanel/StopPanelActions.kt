package com.elnoro.phoenix.ema.ui.stoppanel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.EventLiveData

/**
 * The create-account stop panel: create an account, or sign in to an existing one. The panel's
 * fragment carries out each request it observes.
 */
class StopPanelActions(
        application: Application,
        private val omnitureService: OmnitureService
) : AndroidViewModel(application) {

    /**
     * These objects carry no data; the observing fragment decides where each one leads.
     */
    sealed class StopPanelAction {
        object CreateAccount : StopPanelAction()
        object SignIn : StopPanelAction()
    }

    private val actionsLiveData = EventLiveData<StopPanelAction>()

    /** Each request is delivered once. */
    val actions: LiveData<StopPanelAction>
        get() = actionsLiveData

    /**
     * Reported as apppaywallstoryid. Empty until the fragment sets it.
     */
    var newsId: String = ""

    fun onActionButtonClicked() {
        track("Paywall: Create Account")
        actionsLiveData.value = StopPanelAction.CreateAccount
    }

    fun onSignInClicked() {
        track("Paywall: Sign In")
        actionsLiveData.value = StopPanelAction.SignIn
    }

    /**
     * The panel name is fixed here, unlike PaywallViewModel, where it can be set.
     */
    private fun track(userAction: String) {
        omnitureService.trackAction("Paywall", "Paywall: Create Account Stop", actionName = "apppaywallcreateaccountstop",
                userAction = userAction, params = hashMapOf("apppaywallstoryid" to newsId))
    }
}
