/*
 * Builds and sends the two OAuth 1.0 HMAC-SHA1 calls of Twitter sign-in: the request-token call
 * and the access-token exchange. Both start from getDomainConfig, which reads the server config
 * from the local database, falls back to the API when the database emits nothing, saves what the
 * API returns, and maps the Twitter section to a TwitterConfig. For each call the service makes a
 * fresh nonce and timestamp and builds the signature base string from them. It signs that string
 * with a key made from the consumer secret and token secret, then puts the same nonce, timestamp
 * and signature into the Authorization header passed to TwitterAuthRepository. A missing Twitter
 * section becomes a NoConfigException error.
 */
package com.elnoro.phoenix.ema.services.api.twitter

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.config.subscriptions.TwitterConfig
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.twitter.TwitterAuthRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.TAG
import com.kansascity.redzone.R
import io.fabric.sdk.android.services.network.UrlUtils
import io.reactivex.Flowable
import okhttp3.ResponseBody
import okio.ByteString.Companion.toByteString
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.UnsupportedEncodingException
import java.net.URI
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs

/**
 * This class contains helper functions for building twitter sign in requests
 */
class TwitterSignInService : KoinComponent, ITwitterSignInService {

    /**
     * Koin resolves these dependencies lazily on first access, so a Koin context must be started
     * before any request method runs.
     */
    private val twitterRepository: TwitterAuthRepository by inject()

    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery by inject()

    private val serverConfigApiRepository: IServerConfigApiRepository by inject()

    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand by inject()

    /**
     * Returns None when either subscriptions or melvilleTwitterConfig is null; each field is
     * wrapped on its own, so a present config can still lack a callback, key or secret, which the
     * callers replace with "".
     */
    private fun transformToTwitterDomain(response: ServerConfigResponse): Option<TwitterConfig> {
        return response.subscriptions?.melvilleTwitterConfig.toOption().map {
            TwitterConfig(
                callback =
                it.callback.toOption(),
                consumerKey =
                it.consumerKey.toOption(),
                consumerSecret =
                it.consumerSecret.toOption()
            )
        }
    }

    companion object {
        private const val OAUTH_CALLBACK_KEY = "oauth_callback"
        private const val OAUTH_CONSUMER_KEY = "oauth_consumer_key"
        private const val OAUTH_NONCE_KEY = "oauth_nonce"
        private const val OAUTH_SIGNATURE_KEY = "oauth_signature"
        private const val OAUTH_SIGNATURE_METHOD_KEY = "oauth_signature_method"
        private const val OAUTH_SIGNATURE_METHOD = "HMAC-SHA1"
        private const val OAUTH_TIMESTAMP_KEY = "oauth_timestamp"
        private const val OAUTH_TOKEN_KEY = "oauth_token"
        private const val OAUTH_VERSION_KEY = "oauth_version"
        private const val OAUTH_VERSION = "1.0"
        private const val OAUTH_FORMATTING_SPACE = ' '
        private const val OAUTH_FORMATTING_COMMA = ","
        /**
         * The separators are written already percent-encoded because the whole parameter list is
         * one encoded component of the base string.
         */
        private const val OAUTH_FORMATTING_EQUALS = "%3D"
        private const val OAUTH_FORMATTING_AMPERSAND = "%26"
        private const val OAUTH_FORMATTING_QUOTE = "\""
        private const val OAUTH_FORMATTING_EMPTY = ""
        private const val EQUALS = "="

        private const val OAUTH_VERIFIER_KEY = "oauth_verifier"

        // Twitter's host is a setting (string resource twitter_api_url).
        private val REQUEST_ACCESS_TOKEN_URL: String
            get() = PhoenixApplication.instance.getString(R.string.twitter_api_url) + "oauth/access_token"
        /**
         * The getter re-reads the string resource on every access and appends the path directly,
         * so the resource must end with a slash for the URL to join correctly.
         */
        private val REQUEST_OAUTH_TOKEN_URL: String
            get() = PhoenixApplication.instance.getString(R.string.twitter_api_url) + "oauth/request_token"
        /**
         * Passing these nulls makes appendOAuthParam and buildSignatureBaseString leave the
         * parameter out entirely.
         */
        private val NO_OAUTH_TOKEN: String? = null
        private val NO_CALLBACK: String? = null
    }

    /**
     * Appends ` key="value",` with both parts percent-encoded, e.g. ` oauth_version="1.0",`; a
     * null value appends nothing, while an empty string is still written as `key=""`.
     */
    private fun appendOAuthParam(sb: StringBuilder, key: String, value: String?) {
        if (value != null) {
            sb.append(OAUTH_FORMATTING_SPACE)
                .append(UrlUtils.percentEncode(key))
                .append(EQUALS)
                .append(OAUTH_FORMATTING_QUOTE)
                .append(UrlUtils.percentEncode(value))
                .append(OAUTH_FORMATTING_QUOTE)
                .append(OAUTH_FORMATTING_COMMA)
        }
    }

    /**
     * Parameters are appended in alphabetical key order with the same nonce, timestamp and key
     * used for the base string, so the server can rebuild the identical string to verify the
     * signature.
     */
    private fun buildAuthorizationHeader(
        oauthNonce: String,
        oauthTimestamp: String,
        oauthSignature: String,
        callback: String?,
        token: String?,
        consumerKey: String
    ): String {
        val result = StringBuilder("OAuth")
        appendOAuthParam(result, OAUTH_CALLBACK_KEY, callback)
        appendOAuthParam(result, OAUTH_CONSUMER_KEY, consumerKey)
        appendOAuthParam(result, OAUTH_NONCE_KEY, oauthNonce)
        appendOAuthParam(result, OAUTH_SIGNATURE_KEY, oauthSignature)
        appendOAuthParam(result, OAUTH_SIGNATURE_METHOD_KEY, OAUTH_SIGNATURE_METHOD)
        appendOAuthParam(result, OAUTH_TIMESTAMP_KEY, oauthTimestamp)
        if (token != null) {
            appendOAuthParam(result, OAUTH_TOKEN_KEY, token)
        }
        appendOAuthParam(result, OAUTH_VERSION_KEY, OAUTH_VERSION)

        // Drops the trailing comma left by the last appendOAuthParam; oauth_version is always
        // appended, so there is always a comma to remove.
        return result.substring(0, result.length - 1)
    }

    /**
     * Produces "POST&<encoded base URL>&<encoded sorted parameters>"; the query parameters of the
     * URL are merged with the OAuth ones, and the TreeMap keeps keys sorted so the order matches
     * the header and the server's own ordering.
     */
    private fun buildSignatureBaseString(
        oauthNonce: String,
        oauthTimestamp: String,
        token: String?,
        callback: String?,
        url: String,
        verifier: String?,
        consumerKey: String
    ): String {
        val source = URI.create(url)
        val sortedParams = UrlUtils.getQueryParams(source, true)
        if (callback != null) {
            sortedParams[OAUTH_CALLBACK_KEY] = callback
        }
        sortedParams[OAUTH_CONSUMER_KEY] =
            consumerKey
        sortedParams[OAUTH_NONCE_KEY] =
            oauthNonce
        sortedParams[OAUTH_SIGNATURE_METHOD_KEY] = OAUTH_SIGNATURE_METHOD
        sortedParams[OAUTH_TIMESTAMP_KEY] =
            oauthTimestamp
        if (token != null) {
            sortedParams[OAUTH_TOKEN_KEY] =
                token
        }
        sortedParams[OAUTH_VERSION_KEY] =
            OAUTH_VERSION
        // The verifier is signed here but never placed in the Authorization header; the
        // access-token call hands it to the repository separately.
        if (verifier != null) {
            sortedParams[OAUTH_VERIFIER_KEY] =
                verifier
        }
        // Only scheme, host and path are kept, so any query string, port or fragment is left out
        // of the signed URL.
        val baseUrl = source.scheme + "://" + source.host + source.path
        var sb = StringBuilder()
        sb.append("POST".uppercase(Locale.ENGLISH))
        sb.append("&")
        sb.append(UrlUtils.percentEncode(baseUrl))
        sb.append("&")
        sb = encodeParams(sortedParams, sb)

        return sb.toString()
    }

    /**
     * Each key and value is encoded twice: once as a parameter and once more as part of the base
     * string, so a "%" from the first pass becomes "%25" after the second. The counter i writes
     * "%26" between pairs but not after the last one; with three entries it is written twice.
     */
    private fun encodeParams(parameters: TreeMap<String, String>, sb: StringBuilder): StringBuilder {
        val iterator = parameters.entries.iterator()
        val size = parameters.size
        var i = 0
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            sb.append(UrlUtils.percentEncode(UrlUtils.percentEncode(key)))
                .append(OAUTH_FORMATTING_EQUALS)
            sb.append(UrlUtils.percentEncode(UrlUtils.percentEncode(value)))
            i++
            if (i < size) {
                sb.append(OAUTH_FORMATTING_AMPERSAND)
            }
        }
        return sb
    }

    /**
     * The nonce is the nanoTime digits followed by the digits of a random long; abs of
     * Long.MIN_VALUE is still negative, so in that one case the nonce carries a minus sign.
     */
    private fun generateNonce(): String {
        val secureRandom = SecureRandom()
        return System.nanoTime().toString() + abs(secureRandom.nextLong()).toString()
    }

    /**
     * switchIfEmpty subscribes to the API only when the database Flowable completes without
     * emitting; each API result is saved as it passes through.
     */
    private fun getServerConfig(): Flowable<ServerConfigResponse> {
        return serverConfigDatabaseRepositoryQuery.getServerConfig()
            .switchIfEmpty(
                serverConfigApiRepository
                    .getServerConfig()
                    .doOnNext { data -> serverConfigDatabaseRepositoryCommand.save(data) }
            )
    }

    /**
     * The key is "<consumer secret>&<token secret>"; the request-token call passes null as the
     * token secret, so the second half is whatever UrlUtils.urlEncode returns for null.
     */
    private fun buildSigningKey(tokenSecret: String?, consumerSecret: String): String {
        return UrlUtils.urlEncode(consumerSecret) + "&" + UrlUtils.urlEncode(tokenSecret)
    }

    /**
     * Integer division drops the milliseconds, e.g. 12,345,678 ms gives "12345".
     */
    private fun getTimestamp(): String {
        val secondsFromEpoch = System.currentTimeMillis() / 1000
        return java.lang.Long.toString(secondsFromEpoch)
    }

    /**
     * cache() applies to the Flowable built by this call only, so each call to getDomainConfig
     * reads the database (and possibly the API) again.
     */
    override fun getDomainConfig(): Flowable<Option<TwitterConfig>> {
       return  getServerConfig().map {
            transformToTwitterDomain(it)
        }.cache()
    }

    /**
     * Signs with the consumer secret plus tokenSecret, and sends oauthToken in the header with no
     * callback; missing config values become "" and are still signed rather than failing.
     */
    override fun sendRequestAccessToken(
        oauthToken: String,
        oauthVerifier: String,
        tokenSecret: String
    ): Flowable<ResponseBody> {
        return getDomainConfig().flatMap { twitterConfig ->
            twitterConfig.map {
                val consumerKey: String = it.consumerKey.getOrElse { "" }
                val consumerSecret: String = it.consumerSecret.getOrElse { "" }
                val oauthNonce = generateNonce()
                val oauthTimestamp = getTimestamp()
                val signature = buildSignatureBaseString(
                    oauthNonce,
                    oauthTimestamp,
                    oauthToken,
                    NO_CALLBACK,
                    REQUEST_ACCESS_TOKEN_URL,
                    oauthVerifier,
                    consumerKey
                )
                val oauthSignature = calculateSignature(signature, tokenSecret, consumerSecret)
                val header = buildAuthorizationHeader(
                    oauthNonce, oauthTimestamp, oauthSignature,
                    NO_CALLBACK,
                    oauthToken, consumerKey
                )
                // The verifier travels to the repository apart from the header, while its value is
                // already part of the signature computed above.
                twitterRepository.getTwitterAccessToken(header, oauthVerifier)
            }.getOrElse {
                // Reached only when the server config has no Twitter section; the downstream
                // receives an error instead of a response.
                Flowable.error(MppException.NoConfigException())
            }
        }
    }

    /**
     * A missing callback becomes "", which is not null, so an empty oauth_callback is still signed
     * and sent in the header.
     */
    override fun sendRequestOAuthToken(): Flowable<ResponseBody> {
        return getDomainConfig().flatMap {
            it.map { twitterConfig ->
                val callback: String = twitterConfig.callback.getOrElse { "" }
                val consumerKey: String =
                    twitterConfig.consumerKey.getOrElse { "" }
                val consumerSecret: String =
                    twitterConfig.consumerSecret.getOrElse { "" }

                val header = buildRequestTokenHeader(callback, consumerKey, consumerSecret)
                this@TwitterSignInService.twitterRepository.getTwitterOAuthToken(header)
            }.getOrElse {
                Flowable.error(MppException.NoConfigException())
            }
        }
    }

    /**
     * The request-token step has no token or verifier yet, so both are passed as null and dropped
     * from the base string and header.
     */
    private fun buildRequestTokenHeader(
        callback: String,
        consumerKey: String,
        consumerSecret: String
    ): String {
        val oauthNonce = generateNonce()
        val oauthTimestamp = getTimestamp()
        val signature = buildSignatureBaseString(
            oauthNonce,
            oauthTimestamp,
            NO_OAUTH_TOKEN,
            callback, REQUEST_OAUTH_TOKEN_URL,
            null,
            consumerKey
        )
        val oauthSignature = calculateSignature(
            signature,
            NO_OAUTH_TOKEN, consumerSecret
        )
        return buildAuthorizationHeader(
            oauthNonce, oauthTimestamp,
            oauthSignature, callback, NO_OAUTH_TOKEN, consumerKey
        )
    }

    /**
     * Computes HMAC-SHA1 over the UTF-8 bytes of the base string and Base64-encodes the raw digest
     * with okio. On any of the three caught exceptions it logs and returns "", and because
     * appendOAuthParam only skips null, the request is still sent with an empty oauth_signature.
     */
    private fun calculateSignature(
        baseString: String,
        tokenSecret: String?,
        consumerSecret: String
    ): String {
        return try {
            val signingKey = buildSigningKey(tokenSecret, consumerSecret)
            val charset = kotlin.text.Charsets.UTF_8
            val bytes = baseString.toByteArray(charset)
            val keyBytes = signingKey.toByteArray(charset)
            val signingKeySpec =
                SecretKeySpec(keyBytes, "HmacSHA1")
            // Get an hmac_sha1 instance and initialize it with the signing Key.
            val mac: Mac = Mac.getInstance("HmacSHA1")
            // init throws InvalidKeyException if the key spec is rejected, which the first catch
            // below handles.
            mac.init(signingKeySpec)
            // Compute the hmac on input data bytes.
            val rawSignature = mac.doFinal(bytes)
            // Base64-Encode the resulting value.
            rawSignature.toByteString(0, rawSignature.size).base64()
        } catch (e: InvalidKeyException) {
            LogEntriesService.logError(
                this.TAG,
                "Error Calculating Twitter Signature: InvalidKeyException",
                e.message.toString()
            )
            OAUTH_FORMATTING_EMPTY
        } catch (e: NoSuchAlgorithmException) {
            LogEntriesService.logError(
                this.TAG,
                "Error Calculating Twitter Signature: NoSuchAlgorithmException",
                e.message.toString()
            )
            OAUTH_FORMATTING_EMPTY
        } catch (e: UnsupportedEncodingException) {
            LogEntriesService.logError(
                this.TAG,
                "Error Calculating Twitter Signature: UnsupportedEncodingException",
                e.message.toString()
            )
            OAUTH_FORMATTING_EMPTY
        }
    }
}
