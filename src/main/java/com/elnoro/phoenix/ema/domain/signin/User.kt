package com.elnoro.phoenix.ema.domain.signin

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptionEntry
import com.elnoro.phoenix.ema.util.common.TimeUtils
import java.io.Serializable

/**
 * The signed-in account and its session on the subscription server.
 */
data class User(
        val sessionToken: String,
        val firstName: Option<String>,
        val lastName: Option<String>,
        val email: Option<String>,
        val accountReference: String,
        val loginPlatforms: Option<List<String>> = None,
        val validUntil: Option<String> = None,
        /**
         * What the account may read: its subscriptions (left) or its entitlements (right); null
         * until the subscription server has been asked.
         */
        val digitalAccess: Either<List<MppSubscriptionEntry>, List<Entitlement>>? = null
) : Serializable {

    /**
     * The name the settings screen shows: first and last name, or the email when neither is set.
     */
    val displayName: String?
        get() = listOfNotNull(firstName.orNull(), lastName.orNull()).joinToString(" ")
                .ifBlank { email.orNull() }

    /**
     * The name of the digital access that runs longest: an entitlement, or else a subscription's
     * title; empty before the subscription server was asked or when the account has none.
     */
    val subscriptionName: Option<String>
        get() = latestDigitalAccess.map { it.first }

    /**
     * When that digital access ends, as the server sends it (yyyy-MM-dd'T'HH:mm:ss...).
     */
    val expirationDate: Option<String>
        get() = latestDigitalAccess.flatMap { it.second }

    /**
     * True while that digital access has not ended.
     */
    val hasActiveSubscription: Boolean
        get() = expirationDate.exists { TimeUtils.isDateInTheFuture(it, "yyyy-MM-dd'T'HH:mm:ss") }

    /**
     * Whether the account is a subscriber (its digital access is running); null before the
     * subscription server was asked.
     */
    val isSubscriber: Boolean?
        get() = digitalAccess?.let { hasActiveSubscription }

    /**
     * Subscriptions without a title are skipped. Among the rest, the one whose expiry text sorts
     * highest wins, and a missing expiry counts as empty text, so it loses to any dated one. The
     * entitlement with the greatest endDate is picked. An empty list gives None, and so does null.
     */
    private val latestDigitalAccess: Option<Pair<String, Option<String>>>
        get() = digitalAccess?.fold(
                { subscriptions ->
                    subscriptions.mapNotNull { entry ->
                        entry.defaultSubscriptionInfo.flatMap { it.subscriptionTitle }.orNull()
                                ?.let { title -> title to entry.accountSubscriptionInfo.flatMap { it.expiryDate } }
                    }.maxByOrNull { it.second.orNull().orEmpty() }
                },
                { entitlements ->
                    entitlements.maxByOrNull { it.endDate }?.let { it.name to Some(it.endDate) }
                }
        ).toOption()
}
