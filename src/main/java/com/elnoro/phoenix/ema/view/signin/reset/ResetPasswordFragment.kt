/*
 * Inflates the forgot-password form with data binding and renders the forgot-password states from
 * the fragment side. The view model is the host activity's instance, shared with
 * ResetPasswordActivity, so the binding's calls and both observers act on one uiState. The form's
 * toolbar becomes the activity's action bar, and the confirmation dialog's positive button comes
 * back here to report the confirmation.
 */
package com.elnoro.phoenix.ema.view.signin.reset

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.databinding.ForgotPasswordBinding
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.forgotpassword.ForgotPasswordViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.reset.ResetPasswordUiState
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.sharedViewModel

/**
 * The forgotten-password form: binds it and applies the fragment side of each state (the email
 * error, the "message sent" dialog).
 */
class ResetPasswordFragment : Fragment(), AlertDialogFragment.OnPositiveButtonClickListener {

    /**
     * Activity-scoped, so it outlives this fragment's view and is the same one the activity
     * observes.
     */
    private val forgotPasswordViewModel: ForgotPasswordViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<ForgotPasswordBinding>(inflater, R.layout.fragment_forgot_password,
                container, false)
        binding.setViewModel(forgotPasswordViewModel)
        // Without a lifecycle owner the layout's LiveData expressions would not update.
        binding.lifecycleOwner = viewLifecycleOwner
        (activity as? AppCompatActivity)?.run {
            setSupportActionBar(binding.toolbar)
            // The up arrow then calls the activity's onSupportNavigateUp, which reports the close
            // to the view model.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle so a recreated view does not leave an observer on the
        // destroyed one.
        forgotPasswordViewModel.uiState.observe(viewLifecycleOwner, Observer {
            it?.let { (state, handler) ->
                @Suppress("UNCHECKED_CAST")
                handleViewData(state, handler as ViewHandler<ResetPasswordUiState>, forgotPasswordViewModel)
            }
        })
    }

    override fun onDialogPositiveButtonClicked(dialog: DialogInterface?, requestCode: Int) {
        forgotPasswordViewModel.onMessageSentConfirmed()
    }
}
