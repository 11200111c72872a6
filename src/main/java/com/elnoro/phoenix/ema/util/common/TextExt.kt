/*
 * String helpers that keep only ASCII letters and digits, take a URI's path, build the
 * access-token cookie value and title-case space-separated words.
 */
package com.elnoro.phoenix.ema.util.common

import java.net.URI

fun String.removeSpecialCharacters(): String {
    val regex = "[^A-Za-z0-9]".toRegex()
    return regex.replace(this, String.empty())
}

fun String.getUriPath(): String {
    return URI(this).path ?: ""
}

fun buildAccessTokenCookie(sessionId: String, deviceId: String): String {
    // A blank session ID leaves out the MPPSessionId pair, e.g. (" ", "d1") gives AccessToken=d1.
    return if (sessionId.isBlank()) "AccessToken=$deviceId"
    else "MPPSessionId=$sessionId;AccessToken=$deviceId"
}

fun String.toTitleCase(): String {
    return this.lowercase().split(" ").joinToString(" ") { it.replaceFirstChar { c -> c.titlecase() } }
}
