package com.elnoro.phoenix.ema.services

import android.provider.Settings
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType.CreateAccountStop
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType.MeteredStop
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StopPaywallType.SubscriberOnlyStop
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the stop panels and the subscriber state rest on: the app's paywall and subscription
 * services against the stub server's meter (served limits: 3 stories signed out, 5 signed in).
 */
@RunWith(RobolectricTestRunner::class)
class PaywallServiceImplTest : AppTest(), KoinComponent {

    /**
     * A getter, so each read gets the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun resetStore() = PlayStoreStandIn.resetForTest()

    @Test
    fun theStopPanelFollowsTheStoryAndTheReaderKind() {
        // Each test sets its own ANDROID_ID, so no two tests show the server the same device.
        device("meter-rules")
        val sports = stories("sports", "Sports")
        val business = stories("business", "Business")
        // first throws if the Local section serves no subscriber-only story.
        val subscriberOnly = stories("local", "Local").first { it.isSubscriberOnly }

        // A story for subscribers only stops a reader whatever the meter says.
        assertEquals(Some(SubscriberOnlyStop), stop(subscriberOnly))

        // Signed in without access: the account's own meter, five stories, then the paywall.
        signIn("lapsed@example.com", "lapsed123")
        (sports + business.take(2)).forEach { assertTrue(response(it).allowAccess) }
        // The stories above use up the limit of five, so this next one meets the metered stop.
        assertEquals(Some(MeteredStop), stop(business[2]))

        // Signed in with the account's digital access: every story, subscriber-only ones too.
        signIn("reader@example.com", "redzone123")
        (sports + business + subscriberOnly).forEach { assertTrue(response(it).allowAccess) }
    }

    @Test
    fun aStopPanelIsAskedAgainWhenTheReaderComesBackToIt() {
        device("recheck-rules")
        val paywall = get<PaywallService>()
        val registration = CreateAccountStop("")
        // Reads the first answer only. Each call asks the service again for the same panel type.
        fun recheck(type: StopPaywallType) = await(paywall.checkStopPanel(app, type))

        assertEquals(Some(registration), recheck(registration))
        // Signing in passes the registration wall, not the paywall.
        signIn("lapsed@example.com", "lapsed123")
        // None means no panel: signing in lifts the registration wall.
        assertEquals(None, recheck(registration))
        assertEquals(Some(MeteredStop), recheck(MeteredStop))
        assertEquals(Some(SubscriberOnlyStop), recheck(SubscriberOnlyStop))
    }

    @Test
    fun theSubscriberStateFollowsTheStoreAndTheSignedInAccount() {
        device("state-rules")
        val service = get<ActiveSubscriptionService>()
        // A fresh device with nothing in the store starts as not a subscriber.
        assertEquals(false, await(service.checkSubscription(app)))

        // The store holds a subscription: stored as the app subscriber state when refreshed.
        PlayStoreStandIn.setPurchaseForTest(Purchase("{\"productId\":\"redzone_digital_monthly\",\"purchaseToken\":\"held\"}", "sig"))
        // Refreshing runs in the background, hence waiting for the state to change.
        service.refreshSubscription(app)
        assertTrue(waitFor { await(service.checkSubscription(app)) })

        // It holds none any more: not a subscriber, and the direct conversion is cleared.
        PlayStoreStandIn.resetForTest()
        // Set to 1 first, so the -1 afterwards shows the refresh cleared it.
        AndroidCommons.setAppDirectConversion(app, 1)
        service.refreshSubscription(app)
        assertTrue(waitFor { !await(service.checkSubscription(app)) })
        assertEquals(-1, AndroidCommons.getAppDirectConversion(app))

        // The signed-in account's access comes from the subscription server.
        assertEquals(false, signIn("lapsed@example.com", "lapsed123").isSubscriber)
        assertEquals(true, signIn("reader@example.com", "redzone123").isSubscriber)
        assertEquals(true, signIn("print@example.com", "printpass1").isSubscriber)
    }

    private fun device(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    private fun stories(sectionId: String, name: String): List<News> = await(get<NewsService>().getSection(sectionId, name, null)).news

    private fun response(news: News) = await(get<PaywallService>().getPaywallResponse(app, news).toFlowable())

    /**
     * Asserts the story is refused first, so a panel type is read only where access was denied.
     */
    private fun stop(news: News): Option<StopPaywallType> = response(news).also { assertTrue(!it.allowAccess) }.stopPanelType

    /** Signs in as the sign-in screen does and returns the stored user. */
    private fun signIn(email: String, password: String): User {
        // The sign-in screen stores the user off the main thread, as here.
        await(get<MppService>().authenticateWithEmailAndPassword(email, password).observeOn(Schedulers.io())
                .map { get<LoginService>().handleBundle(MppDataBundle(it, email, password)); it })
        // orNull()!! fails the test if sign-in stored no user.
        return await(get<LoginService>().currentUser).orNull()!!
    }

    private fun <T> await(flowable: Flowable<T>): T {
        var value: T? = null
        var error: Throwable? = null
        // subscribeOn keeps the work off the main thread, whose looper waitFor must keep running.
        // firstElement takes one value.
        val disposable = flowable.subscribeOn(Schedulers.io()).firstElement().subscribe({ value = it }, { error = it })
        // RxJava streams carry no nulls, so a null value means nothing has arrived yet.
        assertTrue(waitFor { value != null || error != null })
        disposable.dispose()
        // Rethrows the stream's error on the test thread, so the test fails with the real cause.
        error?.let { throw it }
        return value!!
    }
}
