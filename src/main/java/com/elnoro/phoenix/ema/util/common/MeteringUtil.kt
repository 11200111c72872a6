package com.elnoro.phoenix.ema.util.common

import java.net.URLEncoder

/**
 * Values the metering request carries about the page and the reader.
 */
object MeteringUtil {

    /**
     * The page URL, form-encoded as UTF-8, for the REQUEST_URI field.
     */
    fun encodeUri(uri: String): String = URLEncoder.encode(uri, "UTF-8")

    /**
     * The account reference of a signed-in reader, else the device id.
     */
    fun resolveUserId(accountReference: String, deviceId: String): String =
            if (accountReference.isNotBlank()) accountReference else deviceId
}
