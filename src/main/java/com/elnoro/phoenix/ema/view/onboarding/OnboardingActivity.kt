package com.elnoro.phoenix.ema.view.onboarding

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.databinding.OnboardingBinding
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingState
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Onboarding: the welcome screen (start, sign in) or, for markets whose offer changed, the "some
 * changes" screen (sign in, skip). Any of them closes onboarding and opens the home screen.
 */
class OnboardingActivity : AppCompatActivity() {

    private val viewModel: OnboardingViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<OnboardingBinding>(this, R.layout.activity_onboarding)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this

        // The welcome screen starts the app from its start button, or from a tap anywhere on it
        // when the layout has no such button.
        (findViewById<View>(R.id.welcomeStartButton) ?: binding.footer)?.setOnClickListener { viewModel.onStartClicked(this) }
        findViewById<View>(R.id.welcomeSignInButton)?.setOnClickListener { viewModel.onSignInClicked(this) }

        viewModel.getOnboardingViewData().observe(this, Observer { (state, handler) ->
            @Suppress("UNCHECKED_CAST")
            handleViewData(state, handler as ViewHandler<OnboardingState>, viewModel)
        })

        if (savedInstanceState == null) {
            viewModel.trackNotificationOpening(intent.getPushIdentifiers())
            viewModel.onCreateView()
            viewModel.loadSections()
        }
    }

    companion object {
        /**
         * Tells that the launch screen could not load the sections.
         */
        const val IS_ERROR_KEY = "onboarding_is_error_key"
    }
}
