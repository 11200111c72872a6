/*
 * Shows the reset form inside the sign-in layout and renders the forgot-password view model's
 * states from the activity side. onCreate adds ResetPasswordFragment and starts observing uiState.
 * The fragment gets the same view model instance, so each state reaches both observers and each
 * handler applies its part. Up navigation is sent to the view model instead of finishing here.
 */
package com.elnoro.phoenix.ema.view.signin.reset

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.maybe
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword.ForgotPasswordViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.reset.ResetPasswordUiState
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Hosts the forgotten-password form and applies the activity side of its states (closing, going
 * to the account lookup).
 */
class ResetPasswordActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, ResetPasswordActivity::class.java)
    }

    private val forgotPasswordViewModel: ForgotPasswordViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        (savedInstanceState == null).maybe {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, ResetPasswordFragment())
                    .commit()
        }
        forgotPasswordViewModel.uiState.observe(this, Observer {
            it?.let { (state, handler) ->
                @Suppress("UNCHECKED_CAST")
                handleViewData(state, handler as ViewHandler<ResetPasswordUiState>, forgotPasswordViewModel)
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // The view model decides how to close; true tells the system the up press was handled.
        forgotPasswordViewModel.onCloseClicked()
        return true
    }
}
