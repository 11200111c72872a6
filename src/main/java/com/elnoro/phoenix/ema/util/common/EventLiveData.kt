/*
 * Makes each setValue reach observers at most once: setValue raises a shared pending flag, and
 * observe wraps every observer so that it must consume that flag before the value is passed on.
 */
package com.elnoro.phoenix.ema.util.common

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

// Delivers each set value at most once, to a single observer.
class EventLiveData<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasObservers()) {
            Log.w(
                EventLiveData::class.java.simpleName,
                "Multiple observers registered but only one will be notified of changes."
            )
        }
        // compareAndSet lets only the first wrapper that runs after a setValue pass the value on.
        // Later wrappers, and replays when the owner becomes active again, find the flag false and
        // drop the value.
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
