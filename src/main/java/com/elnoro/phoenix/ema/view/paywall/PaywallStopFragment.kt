package com.elnoro.phoenix.ema.view.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.toOption
import com.elnoro.phoenix.ema.BR
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.ui.paywall.PaywallViewModel
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * A paywall stop panel over a story: subscribe (the purchase screen, reported as a direct
 * conversion from the story) or sign in. The story screen asks again whether the panel still
 * applies when it comes back into view.
 */
abstract class PaywallStopFragment : Fragment() {

    protected val paywallViewModel: PaywallViewModel by viewModel()

    @get:LayoutRes
    protected abstract val layoutId: Int

    /** The panel's name as analytics reports it. */
    protected abstract val panelName: String

    private val newsPayload: NewsAnalyticsPayload?
        get() = arguments?.getParcelable(KEY_NEWS_INFO)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, container, false)
        binding.setVariable(BR.viewState, paywallViewModel)
        binding.lifecycleOwner = this
        paywallViewModel.panelName = panelName
        paywallViewModel.newsId = newsPayload?.newsId.orEmpty()
        paywallViewModel.actions.observe(this, Observer { action ->
            when (action) {
                PaywallViewModel.PaywallAction.Subscribe -> startActivity(PurchaseActivity.newIntent(
                        requireContext(), newsPayload.toOption(), DIRECT_CONVERSION_FROM_STORY))
                PaywallViewModel.PaywallAction.SignIn -> startActivity(SignInActivity.createIntent(requireContext()))
                null -> Unit
            }
        })
        return binding.root
    }

    companion object {
        const val KEY_NEWS_INFO = "key_news_info"

        /** The app-direct-conversion value of a purchase started from a story's stop panel. */
        const val DIRECT_CONVERSION_FROM_STORY = 1

        internal fun <F : PaywallStopFragment> F.withPayload(payload: NewsAnalyticsPayload?): F = apply {
            arguments = Bundle().apply { payload?.let { putParcelable(KEY_NEWS_INFO, it) } }
        }
    }
}
