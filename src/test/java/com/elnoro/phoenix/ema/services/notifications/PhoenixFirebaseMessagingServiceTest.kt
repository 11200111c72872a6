/*
 * Feeds FCM intents to PhoenixFirebaseMessagingService through Robolectric and checks what comes
 * out: posted notifications, the extras on their content intents, remote log lines, and token
 * registrations recorded by CampaignHandler. The push helper builds a message event from key–value
 * pairs, and deliver hands it to the service. The posted helper then reads the single notification
 * back from the shadow NotificationManager. CampaignHandler is cleared before each test, so each
 * test starts with no recorded registrations.
 */
package com.elnoro.phoenix.ema.services.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.util.Log
import com.elnoro.phoenix.ema.AppTest
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubserver.CampaignHandler

@RunWith(RobolectricTestRunner::class)
class PhoenixFirebaseMessagingServiceTest : AppTest() {

    /**
     * A getter, so every use looks the manager up again; state set on it, such as the enabled
     * flag, is seen by later reads in the same test.
     */
    private val notifications get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

    @Before
    fun noRegistrations() {
        CampaignHandler.clear()
    }

    /** Delivers the intent to the service as the system does. */
    private fun deliver(intent: Intent) {
        // The intent's action decides whether the service treats it as a message or a new token;
        // flags 0 and start id 1 mimic a single system start.
        Robolectric.buildService(PhoenixFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /** The one notification posted, once it is. */
    private fun posted(): Notification {
        assertTrue(waitFor { notifications.allNotifications.isNotEmpty() })
        // single fails if more than one notification was posted, so each test using this must
        // cause exactly one.
        return notifications.allNotifications.single()
    }

    /**
     * Every pair becomes a string extra on a messaging-event intent, which is how message data
     * reaches the service.
     */
    private fun push(vararg data: Pair<String, String>) =
            Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).apply { data.forEach { putExtra(it.first, it.second) } }

    @Test
    fun aPushWithAStoryPostsANotificationThatOpensTheStory() {
        deliver(push("title" to "Breaking", "body" to "Chiefs win", "storyUrl" to "https://www.kansascity.com/sports/article1.html"))

        val notification = posted()
        assertEquals("Breaking", shadowOf(notification).contentTitle)
        assertEquals("Chiefs win", shadowOf(notification).contentText)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals("https://www.kansascity.com/sports/article1.html", open.getStringExtra("key_story_url"))
        assertTrue(open.getBooleanExtra("OPEN_FROM_NOTIFICATION", false))
        assertTrue(ShadowLog.getLogsForTag("Logentries").any { it.msg.contains("EMS Mobile Receiver Event.") })
    }

    @Test
    fun aPushWhoseImageCannotBeFetchedStillShowsItsText() {
        // The image URL cannot be fetched, yet the notification must still be posted with its body
        // text.
        deliver(push("title" to "Storm", "body" to "Roads closed", "image" to "http://images.example/missing.jpg"))

        assertEquals("Roads closed", shadowOf(posted()).contentText)
    }

    @Test
    fun aNewTokenIsRegisteredWithTheCampaignServer() {
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-1"))

        assertTrue(waitFor { CampaignHandler.registrations().isNotEmpty() })
        // The registration holds three fields: the integration key, the token delivered above, and
        // the device key.
        assertEquals(mapOf("integrationKey" to "redzone-android", "deviceToken" to "fcm-token-1", "userKey" to "test-device"),
                CampaignHandler.registrations().single())
    }

    @Test
    fun aNewTokenWithoutServerConfigIsReportedAsACrashAndNotRegistered() {
        // With the server stopped there is no config to register against. The finally block
        // restarts the server even if the wait fails, before the registration check runs.
        stopServer()
        try {
            deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "fcm-token-2"))
            assertTrue(waitFor { ShadowLog.getLogsForTag("Crashlytics").any { it.type == Log.ERROR } })
        } finally {
            startServer()
        }
        assertEquals(emptyList<Map<String, String>>(), CampaignHandler.registrations())
    }

    @Test
    fun pushesAreShownOnlyWhenNotificationsAreOnAndCarryTheirCampaignIds() {
        notifications.setNotificationsEnabled(false)
        deliver(push("title" to "Muted", "body" to "not shown"))
        // The result is ignored; the call only gives the muted push time to be handled before the
        // check that nothing was posted.
        waitFor { false }
        assertEquals(0, notifications.allNotifications.size)

        notifications.setNotificationsEnabled(true)
        // There is no body key, so the text must come from _msg, and the _mId and _dId values must
        // reach the open intent under the key_adobe_ names.
        deliver(push("title" to "Tracked", "_msg" to "from _msg", "_mId" to "m-1", "_dId" to "d-1"))
        val notification = posted()
        assertEquals("from _msg", shadowOf(notification).contentText)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals("m-1", open.getStringExtra("key_adobe_mId"))
        assertEquals("d-1", open.getStringExtra("key_adobe_dId"))
        // This push has no storyUrl, so the open intent carries no story extra.
        assertEquals(null, open.getStringExtra("key_story_url"))
    }

    @Test
    fun anApptentivePushOpensTheApp() {
        // The apptentive value is copied unchanged onto the open intent, as asserted below.
        deliver(push("apptentive" to "{}", "title" to "Support", "body" to "You have a reply"))

        val notification = posted()
        assertEquals("You have a reply", shadowOf(notification).contentText)
        assertEquals("{}", shadowOf(notification.contentIntent).savedIntent.getStringExtra("apptentive"))
    }
}
