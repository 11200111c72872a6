package com.elnoro.phoenix.ema.services.api.security

import com.elnoro.phoenix.ema.PhoenixApplication
import com.kansascity.redzone.R

/**
 * The password of the client key store, from the app's settings.
 */
object KeyStorePassword {
    /**
     * Builds a fresh array on each call, so a caller may clear it after use.
     */
    fun value(): CharArray = PhoenixApplication.instance.getString(R.string.keystore_password).toCharArray()
}
