/*
 * Hosts the create-account form in an activity, observes CreateAccountViewModel's state updates
 * and applies each through its paired handler. Back and Up never close the screen directly; both
 * go to the view model's opt-out. The Google sign-in that CreateAccountHandler starts returns here
 * and is passed to the view model.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.databinding.CreateAccountViewBinding
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountState
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Create account: registers an account with Google and ties the reader's in-app purchase to it.
 */
class CreateAccountActivity : AppCompatActivity() {

    companion object {
        /**
         * CreateAccountHandler starts Google sign-in with this code; onActivityResult ignores
         * every other code.
         */
        const val GOOGLE_SIGN_IN_REQUEST_CODE = 3

        fun start(context: Context) {
            context.startActivity(Intent(context, CreateAccountActivity::class.java))
        }
    }

    private val createAccountViewModel: CreateAccountViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; the form is added to it and the container then becomes the
        // content view.
        val container = layoutInflater.inflate(R.layout.activity_create_account, null) as FrameLayout
        val binding = DataBindingUtil.inflate<CreateAccountViewBinding>(layoutInflater, R.layout.fragment_create_account,
                container, false)
        // Index 0 places the form beneath any children the container layout already holds.
        container.addView(binding.root, 0)
        setContentView(container)
        binding.setViewModel(createAccountViewModel)
        binding.lifecycleOwner = this
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Null updates are skipped and the handler cast is unchecked; loadData runs only after
        // observing starts, on every onCreate, including after recreation.
        createAccountViewModel.getStateLiveData().observe(this, Observer {
            it?.let { (state, handler) ->
                @Suppress("UNCHECKED_CAST")
                handleViewData(state, handler as ViewHandler<CreateAccountState>, createAccountViewModel)
            }
        })
        createAccountViewModel.loadData()
    }

    /**
     * Leaving asks first whether to skip creating the account.
     */
    override fun onSupportNavigateUp(): Boolean {
        // Returning true claims the event, so the default Up behavior does not also run.
        createAccountViewModel.onOptOutClick()
        return true
    }

    override fun onBackPressed() {
        // super is not called, so the system back action never finishes the screen by itself.
        createAccountViewModel.onOptOutClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            // A result other than RESULT_OK is passed on as null data, so the view model still
            // gets a result to handle.
            createAccountViewModel.onGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(
                    if (resultCode == Activity.RESULT_OK) data else null))
        }
    }
}
