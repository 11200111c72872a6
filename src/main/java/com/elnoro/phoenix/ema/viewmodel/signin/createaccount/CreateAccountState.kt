package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent

/**
 * What the create-account screen shows. dialogContent is the dialog the binding shows; the
 * Option flags are acted on by CreateAccountHandler; validation holds the (matcher text, URL)
 * pairs of the agreement links.
 */
data class CreateAccountState(
        val dialogContent: AlertDialogContent? = null,
        val showProgress: Option<Boolean> = None,
        val showSyncPrompt: Option<Boolean> = None,
        val showSignIn: Option<Boolean> = None,
        val marketName: String = "",
        val marketUrl: String = "",
        val validation: List<Pair<String, String>> = emptyList(),
        val isLoading: Boolean = false,
        val email: String = "",
        val isTermsChecked: Boolean = false
)
