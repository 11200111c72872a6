/*
 * Builds Retrofit instances over OkHttp clients that share one body-level logging interceptor and
 * OkHttp's host name check. The plain builder only adds a 25-second read timeout, while the SSL
 * builders load a PKCS12 key store from a supplied stream and present its keys as the client's
 * credentials. Those SSL clients trust either the platform's authorities or the certificates in
 * the store. Every builder returns a Try, and each public one is memoized, so equal arguments
 * reuse the first result, whether it is a success or a failure.
 */
package com.elnoro.phoenix.ema.services.api

import arrow.core.Try
import arrow.core.orElse
import arrow.syntax.function.memoize
import com.elnoro.phoenix.ema.network.logging.HttpLogger
import com.elnoro.phoenix.ema.services.api.security.KeyStorePassword
import com.elnoro.phoenix.ema.util.json.JsonUtil
import java.io.InputStream
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitBuilder {
    /**
     * Body level logs the headers and full bodies of every request and response for all clients
     * built here, because they share this single instance.
     */
    private val loggingInterceptor = HttpLoggingInterceptor(HttpLogger()).apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    val retrofitClient: (url: String) -> Try<Retrofit> = { url: String ->
        Try {
            val okHttpClient: OkHttpClient = with(OkHttpClient.Builder()) {
                addInterceptor(loggingInterceptor)
                hostnameVerifier(createHostnameVerifier())
                // Only this client sets a read timeout; the SSL clients keep OkHttp's default.
                readTimeout(25, TimeUnit.SECONDS)
                build()
            }
            buildRetrofit(url, okHttpClient)
        }
    }.memoize()

    // The client that trusts the platform's certificate authorities is tried first; the one trusting the key store is the fallback.
    val retrofitClientSSL: (file: () -> Try<InputStream>, url: String) -> Try<Retrofit> =
        { file: () -> Try<InputStream>, url: String ->

            buildPlatformTrustOkHttpClient(file).map {
                buildRetrofit(url, it)
            }
                .orElse {
                    // The fallback calls the supplier again, because createKeyStore closes each
                    // stream it reads, so the supplier must hand out a fresh stream on every call.
                    buildOkHttpClient(file).map {
                        buildRetrofit(url, it)
                    }
                }
        }.memoize()

    val buildOkHttpClient: (file: () -> Try<InputStream>) -> Try<OkHttpClient> =
        (fun(file: () -> Try<InputStream>): Try<OkHttpClient> =
            file().flatMap {
                // flatMap keeps a failed supplier or a failed store load as one failed Try, so the
                // steps after it are skipped.
                createKeyStore(it)
            }.map {
                // The one store serves as both the key material and the trust anchors, so a server
                // is accepted only if its chain reaches a certificate held in the store.
                Pair(buildKeyManagerFactory(keyStore = it, type = "X509"), buildTrustManagerFactory(it))
            }.map {
                Pair(buildSslContext(it.first), extractX509TrustManager(it.second))
            }.map {
                with(OkHttpClient.Builder()) {
                    addInterceptor(loggingInterceptor)
                    sslSocketFactory(it.first.socketFactory, it.second)
                    hostnameVerifier(createHostnameVerifier())
                    build()
                }
            }).memoize()

    val buildPlatformTrustOkHttpClient: (file: () -> Try<InputStream>) -> Try<OkHttpClient> =
        (fun(file: () -> Try<InputStream>): Try<OkHttpClient> =
            file().flatMap {
                createKeyStore(it)
            }.map {
                buildKeyManagerFactory(type = "X509", keyStore = it)
            }.map {
                // Client keys still come from the store, but a null store gives the platform's
                // trust managers, and the same factory supplies the X509 manager handed to OkHttp.
                buildTrustManagerFactory(null).let { factory ->
                    Pair(buildSslContextWithManagers(it, factory.trustManagers), extractX509TrustManager(factory))
                }
            }.map {
                with(OkHttpClient.Builder()) {
                    addInterceptor(loggingInterceptor)
                    sslSocketFactory(it.first.socketFactory, it.second)
                    hostnameVerifier(createHostnameVerifier())
                    build()
                }
            }).memoize()

    private fun buildRetrofit(url: String, okHttpClient: OkHttpClient): Retrofit =
        with(Retrofit.Builder()) {
            baseUrl(url)
            addConverterFactory(MoshiConverterFactory.create(JsonUtil.moshi()))
            addCallAdapterFactory(CallAdapterFactories.factory.create())
            client(okHttpClient)
            build()
        }

    private fun buildKeyManagerFactory(type: String, keyStore: KeyStore): KeyManagerFactory =
        with(KeyManagerFactory.getInstance(type)) {
            // The store password is reused as the key password, so every private key in the store
            // must be protected by that same password.
            init(keyStore, KeyStorePassword.value())
            this
        }

    private fun createKeyStore(fis: InputStream): Try<KeyStore> {
        return Try { KeyStore.getInstance("PKCS12") }
            .map(fun(store: KeyStore): KeyStore {
                store.load(fis, KeyStorePassword.value())
                return store
            })
            .map { store ->
                fis.close()
                store
            }
    }

    private fun buildSslContext(keyManagerFactory: KeyManagerFactory): SSLContext =
        with(SSLContext.getInstance("TLS")) {
            init(keyManagerFactory.keyManagers, null, null)
            this
        }

    private fun buildSslContextWithManagers(keyManagerFactory: KeyManagerFactory, trustManagers: Array<TrustManager>): SSLContext =
        with(SSLContext.getInstance("TLS")) {
            init(keyManagerFactory.keyManagers, trustManagers, null)
            this
        }

    private fun extractX509TrustManager(trustManagerFactory: TrustManagerFactory) =
        trustManagerFactory.trustManagers[0] as X509TrustManager

    // A null key store gives the platform's certificate authorities.
    private fun buildTrustManagerFactory(keyStore: KeyStore?): TrustManagerFactory =
        with(TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())) {
            init(keyStore); this
        }

    /**
     * The shared OkHttp verifier matches the requested host against the names in the server
     * certificate.
     */
    private fun createHostnameVerifier(): HostnameVerifier = OkHostnameVerifier.INSTANCE
}
