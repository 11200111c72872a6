/*
 * Shows and hides a no-connection banner inside its host activity. NoConnectionViewModel publishes
 * network changes and button presses on a LiveData, and handleState turns each state into a UI
 * action. Button clicks do not act directly: they go to the view model, which emits CloseClicked
 * or RetryClicked back through the same LiveData. The host must implement RetryListener, and it
 * can also call showError and enableMessage itself. Whether a no-network message may appear is
 * decided by the view model's isMessageEnabled flag.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.logError
import org.koin.android.viewmodel.ext.android.viewModel

class NoConnectionFragment : Fragment() {

    val viewModel: NoConnectionViewModel by viewModel()

    /**
     * Set in onAttach from the host. It is called on a retry click and whenever the network comes
     * back.
     */
    private var retryListener: RetryListener? = null
    /**
     * Found in onCreateView. Its visibility is the banner's shown or hidden state.
     */
    private var connectionView: View? = null

    interface RetryListener {
        fun onRetryButtonClick()
    }

    companion object {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. LiveData hands
        // a new observer its latest value, so a state set before the view existed is still
        // handled.
        viewModel.state.observe(viewLifecycleOwner, Observer { handleState(it) })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement RetryListener; otherwise this cast throws a
        // ClassCastException at attach time.
        retryListener = context as RetryListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_connection, container, false).apply {
            connectionView = findViewById<RelativeLayout>(R.id.noConnectionView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    private fun handleState(state: NoConnectionState?): Unit = when (state) {
        CloseClicked -> hideConnectionView()
        RetryClicked -> retry()
        is NetworkAvailability -> handleNetworkState(state)
        null -> logError(TAG, "data should not be null")
    }

    private fun retry() {
        hideConnectionView()
        retryListener?.onRetryButtonClick()
    }

    private fun setupClickListeners() {
        // Both buttons only notify the view model; the visible effect comes back later through
        // handleState.
        requireView().findViewById<ImageView>(R.id.noConnectionCloseButton).setOnClickListener { viewModel.onCloseClicked() }
        requireView().findViewById<ImageView>(R.id.noConnectionRetryButton).setOnClickListener { viewModel.onRetryClicked() }
    }

    private fun showMessage(message: String) {
        connectionView?.visibility = View.VISIBLE
        // The message is a string resource name, looked up by that name in the app package at
        // runtime.
        requireView().findViewById<TextView>(R.id.noConnectionTextView).text = getString(resources.getIdentifier(message, "string", context?.packageName))
    }

    private fun updateButtons(exception: GenericException) {
        val closeButton = view?.findViewById<ImageView>(R.id.noConnectionCloseButton)
        val retryButton = view?.findViewById<ImageView>(R.id.noConnectionRetryButton)
        // A no-network error offers only close, because reconnecting triggers a retry anyway in
        // handleNetworkState. Any other error offers only retry.
        if (exception is ApiException.NoNetworkConnectionException) {
            closeButton?.visibility = View.VISIBLE
            retryButton?.visibility = View.GONE
        } else {
            closeButton?.visibility = View.GONE
            retryButton?.visibility = View.VISIBLE
        }
    }

    /**
     * A no-network error is shown only while messages are enabled, so it stays hidden after the
     * user closes it. Any other error is shown only when the current tab equals the section name,
     * and it re-enables messages. For example, with section "news" and tab "scores", only the
     * buttons change.
     */
    fun showError(exception: GenericException, currentSectionName: String, currentTab: String) {
        updateButtons(exception)
        when {
            exception is ApiException.NoNetworkConnectionException -> {
                if (viewModel.isMessageEnabled) {
                    showMessage(exception.messageId)
                }
            }
            currentTab == currentSectionName -> {
                viewModel.isMessageEnabled = true
                showMessage(exception.messageId)
            }
        }
    }

    /**
     * On reconnect, the banner is hidden and the host is asked to retry. On loss, the empty names
     * don't matter because a no-network error takes the first branch of showError.
     */
    fun handleNetworkState(data: NetworkAvailability) {
        if (data.connected) {
            viewModel.isRetryEnabled = true
            hideConnectionView()
            retryListener?.onRetryButtonClick()
        } else {
            showError(ApiException.NoNetworkConnectionException(), "", "")
            viewModel.isRetryEnabled = false
        }
    }

    fun hideConnectionView() {
        connectionView?.visibility = View.GONE
    }

    /**
     * Lets the host allow no-network messages again after the user has closed one.
     */
    fun enableMessage() {
        viewModel.isMessageEnabled = true
    }

}
