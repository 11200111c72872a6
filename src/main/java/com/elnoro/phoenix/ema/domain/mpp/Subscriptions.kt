package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.Option
import java.io.Serializable

/**
 * One subscription of an account on the subscription server.
 */
data class MppSubscriptionEntry(
        val accountSubscriptionInfo: Option<AccountSubscriptionInfo>,
        val defaultSubscriptionInfo: Option<DefaultSubscriptionInfo>
) : Serializable

/**
 * The dates stay strings exactly as the server sends them; none are parsed here.
 */
data class AccountSubscriptionInfo(
        val expiryDate: Option<String>,
        val firstNonDiscountedBillingPointUtc: Option<String>,
        val lastDiscountedBillingPointUtc: Option<String>,
        val paymentMethod: Option<String>,
        val recurringPaymentInfo: Option<RecurringPaymentInfo>
) : Serializable

data class DefaultSubscriptionInfo(
        val subscriptionId: Option<String>,
        val subscriptionStatus: Option<String>,
        val subscriptionTitle: Option<String>,
        val subscriptionGroup: Option<String>,
        val licenseLevel: Option<String>
) : Serializable

/**
 * nextPaymentDate is kept as the server's string.
 */
data class RecurringPaymentInfo(val status: SubscriptionStatus, val nextPaymentDate: String) : Serializable

/**
 * The payment status of a recurring subscription, with the server's description.
 */
sealed class SubscriptionStatus(val description: String) : Serializable

/**
 * These are plain classes, so equality is by identity. Tell statuses apart by type, not by equals.
 */
class CancelledStatus(description: String) : SubscriptionStatus(description)

class PendingStatus(description: String) : SubscriptionStatus(description)

class UnknownStatus(description: String) : SubscriptionStatus(description)

/**
 * None means the answer had no list, which is different from an empty list.
 */
data class Subscriptions(val subscriptions: Option<List<MppSubscriptionEntry>>)

/**
 * A product the account is entitled to, with its validity dates as the server sends them.
 */
data class Entitlement(
        val name: String,
        val identifier: String,
        val startDate: String,
        val endDate: String
) : Serializable
