package com.elnoro.phoenix.ema

import android.os.Looper
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.elnoro.phoenix.ema.databinding.SignInBinding
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.kansascity.redzone.R
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class AuthAppLifecycleObserverTest : AppTest() {

    /**
     * Robolectric does not start the manifest's content providers (robolectric/robolectric#8461):
     * start lifecycle-process's initializer as Android does at process start. ProcessLifecycleOwner
     * is a static singleton that outlives Robolectric's per-test process (robolectric#5080):
     * activities earlier tests left started keep its counters up, so set them as a fresh process has them.
     */
    @Before
    fun freshProcessLifecycle() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.kansascity.redzone.lifecycle-process")
        val owner = ProcessLifecycleOwner.get()
        // Reflection on private field names: if the lifecycle library renames them, this throws
        // NoSuchFieldException.
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
    }

    /** What the subscription server answers for the account's entitlements with this session. */
    private fun entitlementsStatus(session: String): Int {
        // This asks the server directly, not through the app, so the status shows whether the
        // server itself still knows the session.
        val connection = URL(StubServer.baseUrl() + "mpp/accounts/ACC-1001/entitlements/").openConnection() as HttpURLConnection
        connection.setRequestProperty("x-sessionId", session)
        return connection.responseCode
    }

    @Test
    fun comingBackToTheForegroundRenewsASessionTheServerNoLongerKnows() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java,
                SignInActivity.createIntent(RuntimeEnvironment.getApplication())).setup()
        // The activity's start makes the process STARTED, which gives the background step below a
        // known starting state.
        assertTrue(ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        val form = DataBindingUtil.findBinding<SignInBinding>(signIn.get().supportFragmentManager
                .findFragmentById(R.id.container)!!.requireView().findViewById(R.id.emailInputLayout))!!
        form.emailInputEditText.setText("reader@example.com")
        form.passwordInputEditText.setText("redzone123")
        form.signInButton.performClick()
        // A successful sign-in finishes the activity. The session read next is the one that
        // sign-in stored.
        assertTrue(waitFor { signIn.get().isFinishing })
        val loginService = KoinContextHandler.get().get<LoginService>()
        val firstSession = loginService.sessionToken.orNull()!!
        assertEquals(200, entitlementsStatus(firstSession))

        // The app goes to the background; meanwhile the server forgets every session.
        signIn.pause().stop().destroy()
        // ProcessLifecycleOwner sends pause and stop only after a short delay. A second of looper
        // time lets them through.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
        // Restarting drops every session the server held; the 401 below checks that it did.
        stopServer()
        startServer()
        assertEquals(401, entitlementsStatus(firstSession))

        // The user opens the app again.
        Robolectric.buildActivity(SignInActivity::class.java,
                SignInActivity.createIntent(RuntimeEnvironment.getApplication())).setup()

        // Renewal runs in the background after the return to the foreground, so wait for the token
        // to change.
        assertTrue(waitFor { loginService.sessionToken.orNull() != firstSession })
        val renewed = loginService.sessionToken.orNull()!!
        // An empty token would differ from the old one and still be no session.
        assertNotEquals("", renewed)
        assertEquals(200, entitlementsStatus(renewed))
    }
}
