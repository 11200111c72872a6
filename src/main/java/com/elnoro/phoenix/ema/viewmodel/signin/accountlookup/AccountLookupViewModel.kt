package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.accountlookup.AccountLookupHandler
import io.reactivex.disposables.CompositeDisposable

/**
 * One update of the account lookup screen: whether to open the mail app, and to whom.
 */
data class AccountLookupState(
        val defaultEmailClient: Option<Boolean> = None,
        val formData: Option<AccountLookupFormData> = None
)

/**
 * Account lookup: a reader who cannot find their account writes to customer support, whose
 * address comes from the subscription config.
 */
class AccountLookupViewModel(
        private val subscriptionConfigService: SubscriptionConfigService,
        application: Application
) : BaseViewModel(application) {

    private val disposables = CompositeDisposable()

    /**
     * Each update is paired with AccountLookupHandler.
     */
    private val state = MutableLiveData<Pair<AccountLookupState, ViewHandler<*>>>()

    val stateUpdates: LiveData<Pair<AccountLookupState, ViewHandler<*>>> = state

    fun onLookupClicked() {
        // Each click reads the config anew and takes only its first value. The result is posted
        // from the io thread.
        disposables.add(subscriptionConfigService.subscriptionConfig
                .firstElement()
                .subscribeOn(SchedulerProvider.io())
                .subscribe({ config ->
                    state.postValue(Pair(AccountLookupState(Some(true),
                            Some(AccountLookupFormData(config.flatMap { it.customerSupportEmail }))), AccountLookupHandler))
                }, { LogEntriesService.logError(TAG, "Account lookup", it.message.toString()) }))
    }

    /**
     * The mail app is open; the request is not repeated.
     */
    fun onEmailClientOpened() {
        // LiveData hands its latest value to each new observer. Replacing the request with an
        // empty state keeps a re-attached screen from opening the mail app again.
        state.postValue(Pair(AccountLookupState(), AccountLookupHandler))
    }

    override fun onCleared() {
        // Cancels a pending config read, so nothing is posted after the model is cleared.
        disposables.dispose()
        super.onCleared()
    }
}
