/*
 * Shows the subscription purchase screen and connects it to a PurchaseViewModel that Koin shares
 * with the host activity. onCreateView binds the layout to the view model and observes two
 * LiveData streams, each emitting a state paired with the ViewHandler that renders it through
 * handleViewData. onActivityCreated then installs the toolbar as the action bar and attaches a
 * SubscriptionAdapter whose row clicks come back here and start the billing flow. onViewCreated
 * starts connectivity observation, and the Up arrow cancels the purchase.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import arrow.core.toOption
import com.android.billingclient.api.SkuDetails
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.databinding.PurchaseViewBinding
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.util.fp.optional.doIfEmpty
import com.elnoro.phoenix.ema.util.fp.optional.ifThen
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseErrorViewState
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import kotlinx.android.synthetic.main.fragment_purchase.*
import org.koin.android.viewmodel.ext.android.sharedViewModel

class PurchaseFragment : Fragment(), SubscriptionAdapter.ProductClickListener {

    private val purchaseViewModel by sharedViewModel<PurchaseViewModel>()

    /**
     * When the fragment is detached, activity is null and the click is silently dropped, because
     * the purchase flow needs an activity.
     */
    override fun onProductClick(v: View, product: Pair<SubscriptionProduct, SkuDetails>) {
        activity?.let {
            purchaseViewModel.launchPurchaseFlow(it, product)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The action bar is set up only when the host is an AppCompatActivity; the check guards
        // the cast.
        Option.ifThen(
            f = { activity is AppCompatActivity },
            v = { activity as AppCompatActivity }
        ).map {

            it.setSupportActionBar(toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        // Without this call, the Up arrow's android.R.id.home press never reaches
        // onOptionsItemSelected.
        setHasOptionsMenu(true)

        productList.adapter = SubscriptionAdapter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val binding = DataBindingUtil.inflate<PurchaseViewBinding>(inflater, R.layout.fragment_purchase, container, false)
        binding.viewModel = purchaseViewModel
        binding.lifecycleOwner = this@PurchaseFragment

        // Null emissions are ignored, and the handler's type is cast to match the state it arrived
        // with.
        purchaseViewModel.pageState.observe(this, Observer<Pair<PurchaseViewState, ViewHandler<*>>?> {
            it?.let {
                handleViewData(it.first, it.second as ViewHandler<PurchaseViewState>, purchaseViewModel)
            }
        })

        // Error states use their own stream and handler type but go through the same dispatch.
        purchaseViewModel.subscriptionStateLiveData.observe(this, Observer<Pair<PurchaseErrorViewState, ViewHandler<*>>?> {
            it?.let {
                handleViewData(it.first, it.second as ViewHandler<PurchaseErrorViewState>, purchaseViewModel)
            }
        })

        // Only on a fresh start, not when the state is being restored
        savedInstanceState.toOption().doIfEmpty {
            purchaseViewModel.onFirstCreate()
        }
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            // The Up arrow cancels the purchase and consumes the event instead of passing it to
            // the default handling.
            android.R.id.home -> {
                purchaseViewModel.onPurchaseCancelled()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs each time the view is created, so a recreated view starts observing again.
        purchaseViewModel.observeNetworkConnectivity()
    }

    companion object {

        fun createInstance() = PurchaseFragment()
    }
}
