package com.elnoro.phoenix.ema.framework.rx.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The schedulers the app runs its streams on: io for network, database and file work,
 * computation for timers and mapping, ui for the main thread.
 */
object SchedulerProvider {

    fun io(): Scheduler = Schedulers.io()

    fun computation(): Scheduler = Schedulers.computation()

    /**
     * Subscribe or observe on ui before touching views, since Android allows view access only on
     * the main thread.
     */
    fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
