/*
 * Writes single typed values to SharedPreferences. The put call is picked from the value's runtime
 * type, and each write ends with commit or apply depending on useCommit.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.SharedPreferences
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

class PreferenceStore(val sharedPreferences: SharedPreferences, val useCommit: Boolean = false) {
    fun putValue(key: String, value: Any?) {
        // Only Int, Boolean and String are written. Anything else, including null, Long or Float,
        // is only logged, and the key keeps its old value.
        when (value) {
            is Int -> {
                sharedPreferences.edit { putInt(key, value) }
            }

            is Boolean -> {
                sharedPreferences.edit { putBoolean(key, value) }
            }

            is String -> {
                sharedPreferences.edit { putString(key, value) }
            }

            else -> LogEntriesService.logError(
                TAG,
                "Setting value in SharedPreferences",
                "Unsupported operation for $value"
            )
        }
    }

    private fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        // Inside this extension, edit() resolves to the member SharedPreferences.edit, so every
        // putValue opens its own editor and writes one key.
        val editor = edit()
        editor.operation()
        if (useCommit) {
            editor.commit()
        } else {
            editor.apply()
        }
    }
}
