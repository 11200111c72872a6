package com.elnoro.phoenix.ema.view.signin.purchase

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import arrow.core.None
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.MppDataBundle
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.kansascity.redzone.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64

/**
 * The purchase screen as the story's stop panel opens it, against the Play Billing stand-in and
 * the stub subscription server.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest : AppTest(), KoinComponent {

    /**
     * The store's purchases and approved purchase are static, so each test ends with a fresh
     * store.
     */
    @After
    fun resetStore() = PlayStoreStandIn.resetForTest()

    @Test
    fun listsTheServedPlansAndABuyWithoutPayingLeavesTheReaderOnThePlans() {
        val activity = openPurchase()
        val plans = activity.findViewById<RecyclerView>(R.id.productList)
        // Both served products must be bound before their buttons are there to click.
        assertTrue(waitFor { plans.childCount == 2 })

        // Gathers every visible text in the window, button labels included.
        val texts = texts(activity.window.decorView)
        // The served config's products: its prices and its button and price formats.
        assertTrue(texts.containsAll(listOf("$9.99 / month", "Start the monthly plan: $9.99 / month",
                "Billed monthly. Cancel anytime in Google Play.", "$99.99 / year", "Subscribe for $99.99 / year")))

        // No purchase was approved, so this flow ends unpaid.
        plans.getChildAt(0).findViewById<View>(R.id.subscriptionActionButton).performClick()
        // The condition never holds. This only gives the flow time to end, and its result is not
        // checked.
        waitFor { false }

        // The store's flow ended unpaid: no purchase, no dialog, the plans stay.
        assertTrue(PlayStoreStandIn.getOwnedPurchases().isEmpty())
        // getLatestDialog also returns a dismissed dialog, so only a showing one counts.
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        assertFalse(activity.isFinishing)
        assertEquals(2, plans.childCount)
    }

    @Test
    fun aPaidPurchaseOfASignedInReaderIsValidatedByTheServerAndMakesThemASubscriber() {
        signIn("lapsed@example.com", "lapsed123")
        // Approved before the screen opens. The next flow, whatever product it is for, returns
        // this purchase.
        PlayStoreStandIn.approveNextPurchaseForTest(signedPurchase("redzone_digital_yearly", "token-yearly"))
        val activity = openPurchase()
        val plans = activity.findViewById<RecyclerView>(R.id.productList)
        assertTrue(waitFor { plans.childCount == 2 })

        // Child 1 is the yearly plan, as the listings keep the config's order.
        plans.getChildAt(1).findViewById<View>(R.id.subscriptionActionButton).performClick()

        assertTrue(waitFor { dialogShowing()?.let { dialogTexts(it) }?.contains("Your subscription is active on your account.") == true })
        val user = get<LoginService>().currentUser.blockingFirst().orNull()!!
        assertEquals(true, user.isSubscriber)
        // The subscription server holds the purchased product as the account's access now.
        var heldByServer = false
        // Collected off the main thread. A left value or no answer leaves heldByServer false, so
        // the wait fails.
        get<MppService>().getEntitlements(user.sessionToken, user.accountReference).subscribeOn(Schedulers.io()).firstElement().subscribe { access ->
            heldByServer = access.fold({ false }, { list -> list.any { it.identifier == "redzone_digital_yearly" } })
        }
        assertTrue(waitFor { heldByServer })

        // OK closes the screen.
        dialogShowing()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { activity.isFinishing })
    }

    @Test
    fun aPurchaseIsLinkedOnlyWhenTheStoreSignedItAndOnlyToASignedInAccount() {
        // A purchase whose signature does not match its data is refused before the server hears of it.
        val signed = signedPurchase("redzone_digital_monthly", "token-forged")
        // Signed first and the token changed afterwards, so the signature no longer matches the
        // data.
        PlayStoreStandIn.approveNextPurchaseForTest(Purchase(signed.originalJson.replace("token-forged", "token-other"), signed.signature))
        // The controller is kept so that this screen can be destroyed before the next one opens.
        val refusedScreen = purchaseScreen()
        var activity = refusedScreen.get()
        var plans = activity.findViewById<RecyclerView>(R.id.productList)
        assertTrue(waitFor { plans.childCount == 2 })
        plans.getChildAt(0).findViewById<View>(R.id.subscriptionActionButton).performClick()
        assertTrue(waitFor { dialogShowing()?.let { dialogTexts(it) }?.contains("The purchase could not be verified. Please contact customer service.") == true })
        dialogShowing()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Gives any work after OK time to run. The screen must still be open afterwards.
        waitFor { false }
        assertFalse(activity.isFinishing)
        // Closed, so that only the next screen hears the store's next purchase.
        refusedScreen.destroy()

        // A verified purchase of a reader who is not signed in asks them to create an account.
        PlayStoreStandIn.resetForTest()
        PlayStoreStandIn.approveNextPurchaseForTest(signedPurchase("redzone_digital_monthly", "token-anonymous"))
        activity = openPurchase()
        plans = activity.findViewById(R.id.productList)
        assertTrue(waitFor { plans.childCount == 2 })
        plans.getChildAt(0).findViewById<View>(R.id.subscriptionActionButton).performClick()
        assertTrue(waitFor { dialogShowing()?.let { dialogTexts(it) }?.contains("Create an account to use your subscription on all your devices.") == true })
        dialogShowing()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { startedBy(activity) == CreateAccountActivity::class.java })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSubscriptionTheStoreAlreadyHoldsIsOfferedInSettingsInsteadOfABuy() {
        // Owned before opening, so the screen finds it held when it starts.
        PlayStoreStandIn.setPurchaseForTest(signedPurchase("redzone_digital_monthly", "token-held"))
        val activity = openPurchase()
        assertTrue(waitFor { dialogShowing()?.let { dialogTexts(it) }?.contains("Google Play already holds a subscription for you. You can manage it in Settings.") == true })
        dialogShowing()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(waitFor { activity.isFinishing })
    }

    /** The purchase screen as a story's stop panel starts it (direct conversion from a story). */
    private fun purchaseScreen() = Robolectric.buildActivity(PurchaseActivity::class.java,
            PurchaseActivity.newIntent(RuntimeEnvironment.getApplication(), None, 1)).setup()

    private fun openPurchase(): PurchaseActivity = purchaseScreen().get()

    /** Signs in as the sign-in screen does: the server's session, then the stored user. */
    private fun signIn(email: String, password: String) {
        var user: User? = null
        // The sign-in screen stores the user off the main thread, as here.
        get<MppService>().authenticateWithEmailAndPassword(email, password).subscribeOn(Schedulers.io())
                .map { get<LoginService>().handleBundle(MppDataBundle(it, email, password)); it }
                .firstElement().subscribe { user = it }
        // Fails if the server refuses the credentials, since user then stays null.
        assertTrue(waitFor { user != null })
    }

    /** A purchase as Play reports it, signed with the test signer whose public half the app holds. */
    private fun signedPurchase(productId: String, token: String): Purchase {
        // The signature covers these exact bytes, so any later edit of the string, as in the
        // forged case, breaks verification.
        val json = "{\"orderId\":\"GPA.$token\",\"packageName\":\"com.kansascity.redzone\",\"productId\":\"$productId\"," +
                "\"purchaseTime\":1700000000000,\"purchaseToken\":\"$token\",\"autoRenewing\":true}"
        // The MIME decoder skips the file's line breaks. The path is relative to the working
        // directory.
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(
                Files.readAllBytes(Paths.get("stubs/data/subscribe/billing-test-signer.pk8.b64")))))
        // SHA1withRSA over the JSON is how Play signs purchase data.
        val signer = Signature.getInstance("SHA1withRSA")
        signer.initSign(key)
        signer.update(json.toByteArray())
        return Purchase(json, Base64.getEncoder().encodeToString(signer.sign()))
    }

    private fun dialogShowing(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    private fun dialogTexts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

    private fun texts(v: View): List<String> = when {
        // A view that is not visible hides its whole subtree. Buttons and EditTexts count as
        // TextViews.
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
