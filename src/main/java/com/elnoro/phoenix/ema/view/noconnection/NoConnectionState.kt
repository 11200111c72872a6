package com.elnoro.phoenix.ema.view.noconnection

/**
 * What the no-connection banner is asked to do.
 */
sealed class NoConnectionState

object CloseClicked : NoConnectionState()

object RetryClicked : NoConnectionState()
