package com.elnoro.phoenix.ema.viewmodel.settings

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.config.model.response.Links

/**
 * Everything SettingsViewModel posts to the settings screen, each paired with the handler that
 * renders it.
 */
sealed class SettingsViewData

/**
 * The whole screen: push and QA switches, about links, and the account entries chosen from the
 * subscription config, the signed-in user and the local Play purchases.
 *
 * @param hasPurchase a configured Play purchase exists on this device
 * @param subscriptionWithoutAccount (purchase exists and no user is signed in, its type)
 * @param googlePurchase (purchase exists, its type), whether or not a user is signed in
 */
data class SettingsState(
    val pushAlertsEnabled: Boolean,
    val aboutLinks: Option<Links>,
    val subscriptionConfig: Option<SubscriptionConfig>,
    val user: Option<User>,
    val hasPurchase: Boolean,
    val subscriptionWithoutAccount: Pair<Boolean, SubscriptionType?>,
    val googlePurchase: Pair<Boolean, SubscriptionType?>,
    val qaEnvironmentEnabled: Boolean
) : SettingsViewData()

/** The push-alerts switch after a return from the system notification settings. */
data class PushNotificationsState(val isEnabled: Boolean) : SettingsViewData()

/** The QA environment was switched; the app restarts on the other config. */
data class RestartAppEvent(val enable: Boolean) : SettingsViewData()

/** The result of a sign-in started from settings. */
data class SignedInState(
    val userName: String,
    val subscriptionId: String,
    val expirationDate: String
) : SettingsViewData()

/** Sign out; Some carries (a local Play purchase exists, its type). */
data class SignOutState(
    val subscriptionState: Option<Pair<Boolean, SubscriptionType?>>
) : SettingsViewData()

/** An about link to open in the in-app browser. */
class ExternalLinkEvent(private val url: String, private val title: String) : SettingsViewData() {
    /**
     * ExternalLinkEvent is a plain class, not a data class. Two events with the same url and title
     * are therefore not equal.
     */
    fun url(): String = url
    fun title(): String = title
}

/**
 * These events carry no data. Each is a single object, so every posting hands out the same
 * instance.
 */
object SignInEvent : SettingsViewData()

object SubscribeEvent : SettingsViewData()

object CreateAccountEvent : SettingsViewData()

object MessageCenterEvent : SettingsViewData()

object CloseEvent : SettingsViewData()

object SurveyEvent : SettingsViewData()

object ManageSubscriptionsEvent : SettingsViewData()

object SystemSettingsEvent : SettingsViewData()
