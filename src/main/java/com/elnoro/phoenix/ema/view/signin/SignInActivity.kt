/*
 * Hosts the sign-in screen. On first creation it places a SignInFragment in the container and
 * routes each state update from the SignInViewModel to the handler paired with it. It also passes
 * Twitter OAuth redirects to the view model. createIntent stores the fromCasp flag as a Boolean
 * extra, which onCreate reads back for the fragment. The redirect is checked in onCreate and in
 * onNewIntent, so it is caught whether it starts the activity or arrives while the activity
 * already exists.
 */
package com.elnoro.phoenix.ema.view.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.maybe
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Activity to serve the purpose of wrapping the `SignInFragment` and
 * linking it up to the `SignInViewModel`
 */
class SignInActivity : AppCompatActivity() {
    companion object {
        private const val CASP_KEY = "from_casp_key"
        /**
         * @return an `Intent` for this activity with the necessary extras
         */
        fun createIntent(context: Context, fromCasp: Boolean = false): Intent {
            val intent = Intent(context, SignInActivity::class.java)
            intent.putExtra(CASP_KEY, fromCasp)
            return intent
        }
    }

    private val signInViewModel: SignInViewModel by viewModel()

    override fun onBackPressed() {
        // The view model hears about the cancellation before the default back handling closes the
        // screen.
        signInViewModel.onSignInCancel()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        (savedInstanceState == null).maybe {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container,
                         SignInFragment
                             .newInstance(
                                 intent
                                     .getBooleanExtra(CASP_KEY, false)))
                .commit()
        }

        signInViewModel.stateUpdates.observe(this,
                                             Observer {
                                                 // Null emissions are ignored; each value is split
                                                 // into a state and its handler, which is cast
                                                 // unchecked to the sign-in state type.
                                                 it
                                                     ?.let { (state, handler) ->
                                                         handleViewData(
                                                             state,
                                                             handler as ViewHandler<SignInViewState>,
                                                             signInViewModel)
                                                     }
                                             })
        onTwitterCallback(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onTwitterCallback(intent)
    }

    /**
     * Twitter's authorization comes back to this activity with the request token and verifier.
     */
    private fun onTwitterCallback(intent: Intent?) {
        // Without a data URI this is an ordinary launch and nothing happens. Both query parameters
        // must be present, or the redirect is ignored.
        val uri = intent?.data ?: return
        val token = uri.getQueryParameter("oauth_token")
        val verifier = uri.getQueryParameter("oauth_verifier")
        if (token != null && verifier != null) signInViewModel.onTwitterAuthorized(token, verifier)
    }
}
