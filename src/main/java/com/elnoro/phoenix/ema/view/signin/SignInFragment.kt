/*
 * Builds the sign-in form inside a container layout, observes SignInViewModel's state updates and
 * hands each state to its handler. Provider results come back through onActivityResult: Google's
 * by request code, and all others through Facebook's callback manager, whose LoginManager callback
 * is registered in onViewCreated.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.databinding.SignInBinding
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.sharedViewModel

/**
 * The sign-in form. It shares SignInViewModel with SignInActivity, binds the form and applies the
 * fragment side of each state; it takes the Google (request 3) and Facebook results back.
 */
class SignInFragment : Fragment() {

    companion object {
        private const val FROM_CASP_KEY = "from_casp_key"
        /**
         * onActivityResult sends only this request code to Google; every other code goes to the
         * Facebook callback manager.
         */
        const val GOOGLE_SIGN_IN_REQUEST_CODE = 3

        fun newInstance(fromCasp: Boolean): Fragment = SignInFragment().apply {
            // The flag is stored under FROM_CASP_KEY in the fragment arguments.
            arguments = Bundle().apply { putBoolean(FROM_CASP_KEY, fromCasp) }
        }
    }

    /**
     * sharedViewModel scopes the instance to the host activity, so the activity and this fragment
     * work on the same view model.
     */
    private val signInViewModel: SignInViewModel by sharedViewModel()

    /**
     * One manager per fragment instance; LoginManager reports its results through it once
     * onActivityResult passes them in.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.layout_sign_in_container, container, false) as FrameLayout
        val binding = DataBindingUtil.inflate<SignInBinding>(inflater, R.layout.fragment_sign_in, root, false)
        // Index 0 puts the form first in the container, drawn beneath any children the container
        // layout already holds.
        root.addView(binding.root, 0)
        binding.setViewModel(signInViewModel)
        // Tied to the view's lifecycle, so binding updates stop when the view is destroyed, even
        // if the fragment lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A success passes only the access token string to the view model; cancel and error just
        // hide the loading state.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                signInViewModel.onFacebookSignInResult(result.accessToken.token)
            }

            override fun onCancel() {
                signInViewModel.hideLoading()
            }

            override fun onError(error: FacebookException) {
                signInViewModel.hideLoading()
            }
        })
        // Null updates are skipped; each update pairs a state with the handler that applies it,
        // and the cast to that handler's type is unchecked.
        signInViewModel.stateUpdates.observe(viewLifecycleOwner, Observer {
            it?.let { (state, handler) ->
                @Suppress("UNCHECKED_CAST")
                handleViewData(state, handler as ViewHandler<SignInViewState>, signInViewModel)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            // A result other than RESULT_OK is passed on as null data, so the view model still
            // gets a result to handle.
            signInViewModel.onGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(
                    if (resultCode == Activity.RESULT_OK) data else null))
        } else {
            // Facebook's login result comes back through this path and reaches the callback
            // registered above.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }
}
