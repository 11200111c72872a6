/*
 * Reduces the config's print-edition block to a pair of its url and its legacy-fallback flag.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.functions.Function

internal class PrintEditionSelector : Function<ServerConfigResponse, Pair<String, Boolean>> {
    override fun apply(response: ServerConfigResponse): Pair<String, Boolean> {
        with(response.printEdition) {
            // A null or disabled printEdition gives "" to false; an enabled one whose
            // legacyFallback is null gives its url to false.
            return if (this?.enabled == true)
                this.url to (this.legacyFallback == true)
            else "" to false
        }
    }

    companion object {
        val instance = PrintEditionSelector()
    }
}
