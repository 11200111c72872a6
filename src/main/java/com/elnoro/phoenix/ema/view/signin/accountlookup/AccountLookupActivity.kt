/*
 * Hosts the account lookup page in an activity: the activity adds AccountLookupFragment once, and
 * the fragment binds AccountLookupViewModel and applies each state through the handler paired with
 * it. The view model is shared through the activity, so both sides see the same instance.
 */
package com.elnoro.phoenix.ema.view.signin.accountlookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.maybe
import com.elnoro.phoenix.ema.databinding.AccountLookupViewBinding
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupState
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewModel
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.sharedViewModel

/**
 * Account lookup: tells the reader how to find their account and opens the mail app to customer
 * support.
 */
class AccountLookupActivity : AppCompatActivity() {

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, AccountLookupActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sign-in layout is reused; it provides the R.id.container that the fragment is placed
        // into.
        setContentView(R.layout.activity_sign_in)
        (savedInstanceState == null).maybe {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, AccountLookupFragment())
                    .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up simply closes the screen.
        finish()
        return true
    }
}

/**
 * The account lookup page itself.
 */
class AccountLookupFragment : Fragment() {

    /**
     * Scoped to the host activity, so it is the same instance the activity would get.
     */
    private val accountLookupViewModel: AccountLookupViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<AccountLookupViewBinding>(inflater, R.layout.fragment_account_lookup,
                container, false)
        binding.setViewModel(accountLookupViewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        (activity as? AppCompatActivity)?.run {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed on the view lifecycle; null updates are skipped, and the cast of the paired
        // handler is unchecked.
        accountLookupViewModel.stateUpdates.observe(viewLifecycleOwner, Observer {
            it?.let { (state, handler) ->
                @Suppress("UNCHECKED_CAST")
                handleViewData(state, handler as ViewHandler<AccountLookupState>, accountLookupViewModel)
            }
        })
    }
}
