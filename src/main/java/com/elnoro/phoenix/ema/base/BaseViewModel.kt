package com.elnoro.phoenix.ema.base

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Try
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's view models: resource strings, and Flowables turned into LiveData that live
 * as long as the view model.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds every toLiveData subscription until onCleared.
     */
    private val liveDataSubscriptions = CompositeDisposable()

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String =
            getApplication<Application>().getString(resId, *formatArgs)

    /**
     * Each item is posted as a success; an error is posted as a failure and ends the stream.
     */
    fun <T> toLiveData(flowable: Flowable<T>): LiveData<Try<T>> {
        val liveData = MutableLiveData<Try<T>>()
        // Subscribes at once, not when observed. postValue works from any thread, but only the
        // last of several quick posts may reach observers.
        liveDataSubscriptions.add(flowable.subscribe({ liveData.postValue(Try.just(it)) },
                { liveData.postValue(Try.raiseError(it)) }))
        return liveData
    }

    /**
     * Disposing stops the flowables from posting to a cleared view model.
     */
    override fun onCleared() {
        liveDataSubscriptions.dispose()
        super.onCleared()
    }
}
