/*
 * Logs each Rx error to the console under the SettingsViewModel tag; a null message becomes an
 * empty string.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogEntriesService.logErrorToConsole("SettingsViewModel", t.message ?: "", t)
    }
}
