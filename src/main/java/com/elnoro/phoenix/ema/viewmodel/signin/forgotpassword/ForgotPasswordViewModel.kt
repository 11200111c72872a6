package com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword

import android.app.Application
import android.os.Looper
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Some
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.reset.handlers.ResetPasswordPerformer
import com.elnoro.phoenix.ema.viewmodel.signin.EmailErrorClearedEvent
import com.elnoro.phoenix.ema.viewmodel.signin.EmailErrorEvent
import com.elnoro.phoenix.ema.viewmodel.signin.reset.ResetPasswordFormData
import com.elnoro.phoenix.ema.viewmodel.signin.reset.ResetPasswordUiState
import com.kansascity.redzone.R
import io.reactivex.disposables.CompositeDisposable

/**
 * The forgotten-password screen: asks the subscription server to mail a reset link. A known email
 * gets the "message sent" dialog; an unknown one an error under the field and the account lookup.
 */
class ForgotPasswordViewModel(
        private val omnitureService: OmnitureService,
        private val mppService: MppService,
        application: Application
) : BaseViewModel(application) {

    private val disposables = CompositeDisposable()

    private val state = MutableLiveData<Pair<ResetPasswordUiState, ViewHandler<*>>>()

    val uiState: LiveData<Pair<ResetPasswordUiState, ViewHandler<*>>> = state

    // Set at once on the main thread, so consecutive updates are not merged into the last one.
    private fun post(uiState: ResetPasswordUiState) {
        // Every update is paired with ResetPasswordPerformer.
        val update = Pair<ResetPasswordUiState, ViewHandler<*>>(uiState, ResetPasswordPerformer)
        if (Looper.myLooper() == Looper.getMainLooper()) state.value = update else state.postValue(update)
    }

    private fun emailError(message: String) = ResetPasswordUiState(
            resetPasswordFormData = Some(ResetPasswordFormData(Some(EmailErrorEvent(message)))))

    fun requestPasswordReset(email: String) {
        omnitureService.trackAction(appSection = "Sign In", appPageName = "Forgot Password",
                actionName = "appforgotpassword", userAction = "Send")
        val address = email.trim()
        if (address.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            // An empty address gets the empty-email message; anything else that fails the pattern
            // gets the invalid-email message.
            post(emailError(getString(if (address.isEmpty()) R.string.sign_in_empty_email else R.string.sign_in_invalid_email)))
            return
        }
        // The field error is cleared before the request.
        post(ResetPasswordUiState(resetPasswordFormData = Some(ResetPasswordFormData(Some(EmailErrorClearedEvent)))))
        // A missing status code counts as 0. Like any code that is neither 2xx nor 404, it shows
        // the server's message, or the generic error when there is none.
        disposables.add(mppService.triggerForgottenPassword(address)
                .firstElement()
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ outcome ->
                    when (outcome.code.getOrElse { 0 }) {
                        in 200..299 -> post(ResetPasswordUiState(shouldShowMessageSentDialog = Some(true)))
                        // An unknown email gets both an error under the field and the account
                        // lookup.
                        404 -> post(emailError(getString(R.string.reset_password_unknown_email))
                                .copy(shouldShowAccountLookupView = Some(true)))
                        else -> post(emailError(outcome.result.flatMap { arrow.core.Option.fromNullable(it.message) }
                                .getOrElse { getString(R.string.sign_in_error_message) }))
                    }
                }, {
                    // Both a failed request and one that completes without an answer show the
                    // generic error.
                    LogEntriesService.logError(TAG, "Forgotten password", it.toString())
                    post(emailError(getString(R.string.sign_in_error_message)))
                }, { post(emailError(getString(R.string.sign_in_error_message))) }))
    }

    /**
     * The account lookup screen is open; the request is not repeated.
     */
    fun requestAccountLookup() {
        // Posted: the navigation runs while this state is handed out, and the form must still get it.
        state.postValue(Pair(ResetPasswordUiState(), ResetPasswordPerformer))
    }

    /**
     * The "message sent" dialog was confirmed: the screen closes.
     */
    fun onMessageSentConfirmed() {
        // The dialog is hidden and the screen closed in one update, so neither step is lost.
        post(ResetPasswordUiState(shouldShowMessageSentDialog = Some(false), shouldBeClosed = Some(true)))
    }

    fun onCloseClicked() {
        post(ResetPasswordUiState(shouldBeClosed = Some(true)))
    }

    override fun onCleared() {
        // Cancels a pending request, so nothing is posted after the model is cleared.
        disposables.dispose()
        super.onCleared()
    }
}
