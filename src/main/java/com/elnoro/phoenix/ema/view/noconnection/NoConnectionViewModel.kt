/*
 * Turns ReactiveNetwork connectivity changes into NetworkAvailability states on a LiveData, which
 * the fragment observes, and posts CloseClicked or RetryClicked from button presses. Monitoring
 * starts at construction and is disposed in onCleared. The fragment keeps its two flags here so
 * they outlive the fragment's view.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.app.Application
import android.net.NetworkInfo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TAG
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import java.util.concurrent.Callable

class NoConnectionViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableLiveData<NoConnectionState>()

    val state: MutableLiveData<NoConnectionState>
        get() = _state

    private val disposables = CompositeDisposable()

    var isRetryEnabled: Boolean = true

    /**
     * Cleared by a close press; while false, the fragment suppresses no-network messages.
     */
    var isMessageEnabled: Boolean = true

    init {
        // Starts at construction, so the first connectivity state arrives without any request from
        // the fragment.
        observeNetwork()
    }

    private fun observeNetwork() {
        disposables.add(
                observeConnectivity()
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe({
                            // This runs on the UI scheduler, which the setValue call on LiveData
                            // needs.
                            _state.value = NetworkAvailability(it)
                        }, {
                            // An error ends the Rx stream, so after this fallback no further
                            // connectivity updates arrive.
                            _state.value = NetworkAvailability(connected = false)
                            LogEntriesService.logError(this@NoConnectionViewModel.TAG, "Failed to Get Network.", it.message ?: "Check internet connectivity error")
                        })
        )
    }

    /**
     * switchMapSingle drops a pending internet check when a newer connectivity event arrives, so
     * only the latest result is emitted.
     */
    private fun observeConnectivity(): Observable<Boolean> = ReactiveNetwork
            .observeNetworkConnectivity(getApplication())
            .switchMapSingle(ConnectivityMapper)

    override fun onCleared() {
        super.onCleared()
        // Stops network monitoring once the view model is discarded.
        disposables.dispose()
    }

    fun onCloseClicked() {
        isMessageEnabled = false
        state.value = CloseClicked
    }

    fun onRetryClicked() {
        state.value = RetryClicked
    }

    // Checks real internet access only when the network reports being connected
    private object ConnectivityMapper : Function<Connectivity, Single<Boolean>> {
        /**
         * A CONNECTED state triggers ReactiveNetwork's real internet check. Any other state, such
         * as DISCONNECTED, yields false with no network call.
         */
        override fun apply(connectivity: Connectivity): Single<Boolean> {
            return if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                ReactiveNetwork.checkInternetConnectivity()
            } else {
                Single.fromCallable(FalseCallable)
            }
        }

        private object FalseCallable : Callable<Boolean> {
            override fun call(): Boolean = false
        }
    }

}
