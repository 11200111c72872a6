/*
 * Turns Firebase Cloud Messaging pushes into system notifications and registers refreshed tokens
 * with Neolane. A push whose data has an "apptentive" key goes to Apptentive's own PendingIntent
 * builder. Any other push is read for title, body, image and story URL, then goes through an Rx
 * chain: the subscription config picks the activity to open, a PendingIntent and a
 * NotificationCompat builder are made, an optional image is downloaded on the io scheduler, and
 * the result is posted on channel "1". Each notification chain's Disposable is added to one
 * CompositeDisposable held by the service.
 */
package com.elnoro.phoenix.ema.services.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigPictureStyle
import androidx.core.app.NotificationCompat.BigTextStyle
import androidx.core.app.NotificationCompat.Builder
import androidx.core.content.ContextCompat

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.extensions.fx
import arrow.core.getOrElse
import arrow.core.toOption

import com.apptentive.android.sdk.Apptentive
import com.crashlytics.android.Crashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.push.config.NeolaneConfig
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.getMarketType
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.onboarding.OnboardingActivity

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date

import kotlin.Pair

import org.json.JSONObject
import org.koin.android.ext.android.inject

class PhoenixFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Koin resolves this lazily on first access, so it is only looked up once a token arrives.
     */
    private val notificationService: INotificationService by inject()
    private val subscriptionService: SubscriptionConfigService by inject()
    /**
     * Each Completable from onMessageReceived is added here.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        // Channel "1" carries every notification this service posts; it must exist on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(NotificationChannel("1",
                            getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH))
        }
    }

    /**
     * Runs once per incoming data message; the work after parsing is asynchronous, so this returns
     * before the notification is posted.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Wrapping the data map lets has and optString be used; optString gives an empty string
        // for a missing key, which the blank checks below rely on.
        val payloadJson = JSONObject(data)

        if (payloadJson.has("apptentive")) {
            // A payload with an "apptentive" key that Apptentive does not recognise posts nothing,
            // and it never falls through to the ordinary path.
            if (Apptentive.isApptentivePushNotification(message.data)) {
                showApptentivePushNotification(message.data, applicationContext)
            }
        } else {
            // This path checks the notification setting before any work; the Apptentive path
            // checks it inside its callback instead.
            if (!AndroidCommons.areNotificationsEnabled(applicationContext))
                return

            val title = payloadJson.optString("title")
            // "body" wins over "_msg", and with neither the text is empty; for example
            // {"_msg":"Hi"} gives "Hi", while {"body":"A","_msg":"B"} gives "A".
            val body = if (payloadJson.has("body")) payloadJson.getString("body")
            else if (payloadJson.has("_msg")) payloadJson.getString("_msg") else ""
            val imageUrl = payloadJson.optString("image")
            val storyUrl = payloadJson.optString("storyUrl")

            val pushIdentifiers = getPushIdentifiers(payloadJson)
            // Tracking is called when the push is received, and only when both identifiers are
            // present.
            pushIdentifiers.map { NeolaneUtils.trackNotificationOpening(it) }

            // A non-blank "image" selects the image chain, which still falls back to the text
            // chain on error.
            val notificationFlowable =
                if (imageUrl.isNotBlank()) buildImageNotification(title, body, imageUrl, storyUrl, pushIdentifiers, applicationContext)
                else buildTextNotification(applicationContext, title, body, storyUrl, pushIdentifiers)

            // Posting happens inside the chain, so the completion action has nothing left to do;
            // the error consumer logs whatever error reaches it under the subscription-config
            // label.
            notificationFlowable
                .subscribe(
                        Action {  },
                        Consumer {
                            LogEntriesService.logWithKeys(this@PhoenixFirebaseMessagingService.TAG,
                                    LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                                    LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                            )
                        }
                )
                .let(disposables::add)
        }
    }

    /**
     * Apptentive builds the PendingIntent and hands it back through the callback, so posting
     * happens only when that callback runs.
     */
    private fun showApptentivePushNotification(data: Map<String, String>, context: Context) {
        Apptentive.buildPendingIntentFromPushNotification( object : Apptentive.PendingIntentCallback {
            override fun onPendingIntent(pendingIntent: PendingIntent?) {
                // With no PendingIntent there is nothing to open, so no notification is posted.
                if (pendingIntent == null)
                    return

                if (!AndroidCommons.areNotificationsEnabled(context))
                    return

                val title = Apptentive.getTitleFromApptentivePush(data)
                val text = Apptentive.getBodyFromApptentivePush(data)
                val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // Unlike postNotificationFor, this posts without a tag and sets its own default
                // notification sound.
                val builder = Builder(context, "1")
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setWhen(Calendar.getInstance().timeInMillis)
                        .setShowWhen(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(BigTextStyle().bigText(text))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)

                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .notify(generateNotificationId(), builder.build())
            }
        }, data)
    }

    /**
     * Each new token is sent for Neolane registration; the returned Disposable is not kept.
     */
    override fun onNewToken(token: String) {
        setupPushNotifications(token)
    }

    /**
     * The bitmap is fetched first; the builder chain, including the subscription-config lookup,
     * runs only after the image arrives. Because onErrorResumeNext sits at the end, an error from
     * open-intent resolution also restarts the whole text chain, which fetches the config again.
     */
    private fun buildImageNotification(title: String, body: String, imageUrl: String, storyUrl: String,
                                       pushIdentifiers: Option<Pair<String, String>>, context: Context) =
            fetchBitmap(context, imageUrl)
                    .observeOn(SchedulerProvider.ui())
                    .flatMap { image ->
                        buildNotificationFlowable(context, title, body, storyUrl, pushIdentifiers)
                                .map { notification ->
                                    if (imageUrl.isNotBlank()) {
                                        // The same bitmap is used as the expanded picture and as
                                        // the large icon.
                                        notification
                                                .setStyle(BigPictureStyle().bigPicture(image))
                                                .setLargeIcon(image)
                                    } else {
                                        notification
                                    }
                                }
                    }
                    .map { notification -> notification.build() }
                    .map { newNotification ->
                        postNotificationFor(context, newNotification)
                    }
                    .ignoreElements()
                    // An image that cannot be fetched or decoded leaves the text notification.
                    .onErrorResumeNext { buildTextNotification(context, title, body, storyUrl, pushIdentifiers) }

    /**
     * Emits no value: the notification is posted as a side effect in map, and ignoreElements turns
     * the chain into a Completable.
     */
    private fun buildTextNotification(context: Context, title: String, body: String, storyUrl: String,
                                      pushIdentifiers: Option<Pair<String, String>>) =
            buildNotificationFlowable(context, title, body, storyUrl, pushIdentifiers)
                    .map { notification -> notification.build() }
                    .map { newNotification ->
                        postNotificationFor(context, newNotification)
                    }
                    .ignoreElements()

    /**
     * Yields a builder rather than a built notification, so the image chain can still add its
     * style and icon before build.
     */
    private fun buildNotificationFlowable(context: Context, title: String, body: String,
                                          storyUrl: String, pushIdentifiers: Option<Pair<String, String>>) =
            resolveOpenIntent(context, storyUrl, pushIdentifiers)
                    .map {
                        // The id doubles as the PendingIntent request code; two notifications
                        // built within the same millisecond share it, and FLAG_UPDATE_CURRENT then
                        // overwrites the earlier intent's extras.
                        val requestCode = generateNotificationId()
                        PendingIntent.getActivity(context, requestCode, it, PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    .map { pendingIntent ->
                        Builder(context, "1")
                                .setContentIntent(pendingIntent)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setStyle(BigTextStyle().bigText(body))
                                .setSmallIcon(R.drawable.ic_stat_notification)
                                .setWhen(Calendar.getInstance().timeInMillis)
                                .setShowWhen(true)
                                .setColor(ContextCompat.getColor(context, com.qualtrics.R.color.gray))
                                .setColorized(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                    }

    /**
     * Runs on the io scheduler. A blank URL decodes the bundled placeholder instead of making a
     * network call. If decodeStream returns null, fromCallable emits an error rather than a value,
     * which sends the image chain to its text fallback.
     */
    private fun fetchBitmap(context: Context, url: String) = Flowable.fromCallable {
        return@fromCallable if (url.isNotBlank()) {
            val httpConnection = URL(url).openConnection() as HttpURLConnection
            httpConnection.doInput = true
            httpConnection.connect()
            val input = httpConnection.inputStream
            // use closes the input stream once decoding ends, whether it succeeds or fails.
            return@fromCallable input.use { BitmapFactory.decodeStream(it) }
        }
        else {
            BitmapFactory.decodeResource(context.resources, R.drawable.ic_cellplaceholder)
        }
    }.subscribeOn(SchedulerProvider.io())

    /**
     * The config is fetched on io and mapped on the ui scheduler, so createOpenIntent runs on the
     * main thread.
     */
    private fun resolveOpenIntent(context: Context, url: String, pushIdentifiers: Option<Pair<String, String>>) =
            subscriptionService.subscriptionConfig
                    // A failed config lookup is treated as no config
                    .onErrorReturn { None }
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.ui())
                    .map { config: Option<SubscriptionConfig> ->
                        when (config) {
                            is Some -> {
                                // active is itself optional; a config without it counts the same
                                // as no subscription.
                                createOpenIntent(
                                        context, url, pushIdentifiers, config.t.active
                                                .getOrElse { false }
                                )
                            }
                            is None -> {
                                createOpenIntent(context, url, pushIdentifiers, false)
                            }
                        }
                    }

    private fun createOpenIntent(context: Context, url: String, pushIdentifiers: Option<Pair<String, String>>, subscriptionSuccess: Boolean): Intent {
        // A story URL sets skipPrompt; a true result sends the user to onboarding rather than the
        // story.
        val shouldStartOnboarding = AndroidCommons.handleMarketPrompt(
                context, getMarketType(context), subscriptionSuccess, skipPrompt = url.isNotEmpty())

        // Order matters: onboarding wins, then Home when sections exist, then the launcher. A null
        // launcher intent throws, which becomes an error in the Rx chain.
        val intent = when {
            shouldStartOnboarding -> Intent(context, OnboardingActivity::class.java)
            AndroidCommons.hasSections() -> Intent(context, HomeActivity::class.java)
            else -> context.packageManager?.getLaunchIntentForPackage(context.packageName)
        } ?: throw Exception("Unable to find launch intent")

        intent.apply {
            // Clearing the action stops the launcher intent's MAIN action from being carried into
            // the PendingIntent.
            action = null
            putExtra("OPEN_FROM_NOTIFICATION", true)
            // The story extra is added only for a non-empty URL, which keeps skipPrompt and the
            // extra in step.
            if (url.isNotEmpty()) {
                putExtra("key_story_url", url)
            }
            // Both identifiers are added together or not at all, since getPushIdentifiers yields
            // them only as a pair.
            pushIdentifiers.map {
                putExtra("key_adobe_mId", it.first)
                putExtra("key_adobe_dId", it.second)
            }
            // Assigning flags replaces, rather than adds to, any flags the launch intent already
            // had.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Logged on every open intent built, whichever activity was chosen.
        LogEntriesService.logError(intent.TAG, "EMS Mobile Receiver Event.", "Leaving Receiver: ${intent.javaClass}")

        return intent
    }

    private fun setupPushNotifications(token: String): Disposable =
            notificationService.getPushConfig().subscribe({
                // Neolane is set up only when the push config has a Neolane section; otherwise the
                // token is dropped.
                it.neolaneConfig.map { config ->
                    trackNeolaneEvent(config, token)
                }
            }, {
                // A failed push-config fetch is only reported to Crashlytics, and the token is not
                // registered.
                Crashlytics.logException(it)
            })

    /**
     * Any bind that finds None ends the block with None; for example "_mId"="42" and "_dId"=""
     * gives None, while "42" and "7" gives Some("42" to "7").
     */
    private fun getPushIdentifiers(json: JSONObject): Option<Pair<String, String>> = Option.fx {
        val messageId = json.optString("_mId").toOption().filter { it.isNotBlank() }.bind()
        val deliveryId = json.optString("_dId").toOption().filter { it.isNotBlank() }.bind()

        return@fx messageId to deliveryId
    }

    private fun postNotificationFor(context: Context, notification: Notification) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also { notificationManager ->
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            // Tagged with this service's TAG and a fresh time-based id; FLAG_AUTO_CANCEL, set just
            // above, dismisses it on tap.
            notificationManager.notify(this.TAG, generateNotificationId(), notification)
        }
    }

    // Milliseconds since epoch, kept within the Int range
    private fun generateNotificationId() = (Date().time % Integer.MAX_VALUE).toInt()

    /**
     * The config is set before the token is registered.
     */
    private fun trackNeolaneEvent(config: NeolaneConfig, token: String) {
        NeolaneUtils.setConfig(config)
        NeolaneUtils.registerToken(token, applicationContext)
    }
}
