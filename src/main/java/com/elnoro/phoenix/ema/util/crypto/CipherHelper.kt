/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore under the alias
 * "keyAlias", and returns each result as a Flowable that does its work only when subscribed. Both
 * operations call getKeys, which reads the stored entry or generates the pair on first use, so the
 * key is created lazily on the first subscription. encrypt uses the certificate's public key and
 * Base64-encodes the output, and decrypt Base64-decodes its input before using the private key. On
 * any error the failure is logged and the stream emits the input text unchanged instead of an
 * error.
 */
package com.elnoro.phoenix.ema.util.crypto

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TAG
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import java.util.Random
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class CipherHelper(private val context: Context) {

    /**
     * The AndroidKeyStore instance has to be loaded before it is queried, so load(null) runs once,
     * on first access, before containsAlias or getEntry.
     */
    private val keystore: KeyStore by lazy { KeyStore.getInstance("AndroidKeyStore").apply { load(null) } }

    /**
     * Expects Base64 text in the form encrypt produces; bad Base64, a wrong key or bad padding all
     * end in the fallback, which emits the text as given.
     */
    fun decrypt(text: String): Flowable<String> {
        return Flowable.fromCallable {
            val privateKey = getKeys().privateKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)))
        }.doOnError { LogEntriesService.logError(TAG, "Error in Cipher", it.message.toString()) }.onErrorReturn(DecryptFallback(text))
    }

    /**
     * With a 2048-bit key and PKCS1 v1.5 padding, at most 256 - 11 = 245 bytes of UTF-8 input fit,
     * and longer input fails into the fallback that emits the plain text.
     */
    fun encrypt(text: String): Flowable<String> {
        return Flowable.fromCallable {
            val certificate = getKeys().certificate
            val publicKey = certificate.publicKey
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.DEFAULT)
        }.doOnError { LogEntriesService.logError(TAG, "Error in Cipher", it.message.toString()) }.onErrorReturn(EncryptFallback(text))

    }

    /**
     * Generates a 2048-bit RSA pair valid for 50 years from now; the provider stores it under the
     * alias, and the stored entry is read back and returned.
     */
    private fun createKeyPair(): KeyStore.Entry {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        end.add(Calendar.YEAR, 50)

        val kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")

        val spec: AlgorithmParameterSpec

        // Below API 23 only the deprecated KeyPairGeneratorSpec exists; from API 23 on,
        // KeyGenParameterSpec must declare the purposes and the PKCS1 padding that the ciphers
        // above use.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            spec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias("keyAlias")
                    .setSubject(X500Principal("CN=keyAlias CA Certificate"))
                    .setSerialNumber(BigInteger(1024, Random()))
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .setKeySize(2048)
                    .build()

        } else {
            spec = KeyGenParameterSpec.Builder("keyAlias",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setCertificateSubject(X500Principal("CN=keyAlias CA Certificate"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSerialNumber(BigInteger(1024, Random()))
                    .setCertificateNotBefore(start.time)
                    .setCertificateNotAfter(end.time)
                    .setKeySize(2048)
                    .build()
        }

        kpg.initialize(spec)
        // The returned pair is not used because the keystore provider keeps it, and getEntry
        // fetches it again.
        kpg.generateKeyPair()
        return keystore.getEntry("keyAlias", null)
    }

    /**
     * The cast throws if the alias holds another entry type, and inside the Flowables that ends in
     * the logged fallback.
     */
    private fun getKeys(): KeyStore.PrivateKeyEntry =
        (if (keystore.containsAlias("keyAlias")) {
            keystore.getEntry("keyAlias", null)
        } else {
            createKeyPair()
        }) as KeyStore.PrivateKeyEntry

    /**
     * Both fallbacks ignore the error and return the text the operation was given.
     */
    private class DecryptFallback(private val text: String) : Function<Throwable, String> {
        override fun apply(it: Throwable): String {
            return text
        }
    }

    private class EncryptFallback(private val text: String) : Function<Throwable, String> {
        override fun apply(it: Throwable): String {
            return text
        }
    }
}
