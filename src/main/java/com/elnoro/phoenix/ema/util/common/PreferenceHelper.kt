/*
 * Builds PreferenceStore wrappers either from a named private SharedPreferences file or from an
 * existing instance. useCommit defaults to false, so writes use apply unless the caller asks for
 * commit.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {

    fun forContext(context: Context, preferenceName: String, useCommit: Boolean = false): PreferenceStore {
        val sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        return PreferenceStore(sharedPreferences, useCommit)
    }

    fun forPreferences(sharedPreferences: SharedPreferences, useCommit: Boolean = false): PreferenceStore {
        return PreferenceStore(sharedPreferences, useCommit)
    }

}
