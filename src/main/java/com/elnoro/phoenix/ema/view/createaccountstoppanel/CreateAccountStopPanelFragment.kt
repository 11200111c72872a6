/*
 * Inflates the stop panel with data binding and gives it the StopPanelActions view model along
 * with the news id from its arguments. Each action the view model posts opens either the
 * create-account screen or the sign-in screen. Build the fragment with newInstance, because the
 * action label and the news id are read only from the arguments.
 */
package com.elnoro.phoenix.ema.view.createaccountstoppanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.databinding.StopPanelViewBinding
import com.elnoro.phoenix.ema.ui.stoppanel.StopPanelActions
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The registration wall over a story: create a free account, or sign in to one. The story screen
 * asks again whether the panel still applies when it comes back into view.
 */
class CreateAccountStopPanelFragment : Fragment() {

    private val stopPanelActions: StopPanelActions by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = androidx.databinding.DataBindingUtil.inflate<StopPanelViewBinding>(inflater,
                R.layout.fragment_create_account_stop_panel, container, false)
        binding.setActions(stopPanelActions)
        binding.setEmail(getString(R.string.app_name))
        // Needed so that LiveData bound in the layout updates the views.
        binding.lifecycleOwner = this
        // The panel's action label, when the stop names one.
        arguments?.getString(KEY_ACTION).takeUnless { it.isNullOrEmpty() }?.let { binding.actionButton.text = it }
        // A missing news id becomes an empty string, not null.
        stopPanelActions.newsId = arguments?.getString(KEY_NEWS_ID).orEmpty()
        stopPanelActions.actions.observe(this, Observer { action ->
            when (action) {
                StopPanelActions.StopPanelAction.CreateAccount -> CreateAccountActivity.start(requireContext())
                StopPanelActions.StopPanelAction.SignIn -> startActivity(SignInActivity.createIntent(requireContext()))
                // A null action does nothing.
                null -> Unit
            }
        })
        return binding.root
    }

    companion object {
        private const val KEY_ACTION = "key_action"
        private const val KEY_NEWS_ID = "key_news_id"

        /**
         * Despite its name, actionResId is stored as a plain string and later shown as the button
         * text itself.
         */
        fun newInstance(actionResId: String, newsId: String): CreateAccountStopPanelFragment =
                CreateAccountStopPanelFragment().apply {
                    arguments = Bundle().apply {
                        putString(KEY_ACTION, actionResId)
                        putString(KEY_NEWS_ID, newsId)
                    }
                }
    }
}
