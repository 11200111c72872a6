/*
 * Registers the observer for view events first. It then reports the notification open and starts
 * the subscription and connectivity work on the view model. Each posted event pairs a state with
 * the ViewHandler meant for it, and both are passed with the view model to handleViewData.
 */
package com.elnoro.phoenix.ema.view.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.handleViewData
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.ViewState
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The app's first screen: waits for the network and the server config, then hands on to
 * onboarding or home.
 */
class LaunchActivity : AppCompatActivity() {

    private val viewModel: LaunchViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        viewModel.getViewEvents().observe(this, Observer { (state, handler) ->
            @Suppress("UNCHECKED_CAST")
            handleViewData(state, handler as ViewHandler<ViewState>, viewModel)
        })
        viewModel.trackNotificationOpening(intent.getPushIdentifiers())
        viewModel.startSubscriptionObserver()
        viewModel.startConnectivity(false)
    }
}
