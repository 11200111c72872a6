package com.elnoro.phoenix.ema.util.billing

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a Google Play purchase was signed by the store: Play signs each purchase's JSON data
 * with the app's licence key (RSA, SHA1withRSA), and the app holds the public half, base64 encoded
 * as the Play Console shows it.
 */
class SecurityHelper(private val base64PublicKey: String) {

    /**
     * True only when signedData carries a valid store signature. Empty data, an empty signature
     * or an unusable key are all a failed check.
     */
    fun verifyPurchase(signedData: String, signature: String): Boolean {
        // Returns before any decoding or crypto call when an input is empty.
        if (signedData.isEmpty() || signature.isEmpty() || base64PublicKey.isEmpty()) {
            return false
        }
        // Any failure, such as bad base64, an invalid key or an unknown algorithm, gives false
        // rather than throwing to the caller.
        return try {
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(publicKey())
            // The signature covers the exact UTF-8 bytes of the JSON string, so reformatting the
            // data makes verification fail.
            verifier.update(signedData.toByteArray(Charsets.UTF_8))
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }

    private fun publicKey(): PublicKey {
        val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
    }

    private companion object {
        const val KEY_FACTORY_ALGORITHM = "RSA"
        const val SIGNATURE_ALGORITHM = "SHA1withRSA"
    }
}
