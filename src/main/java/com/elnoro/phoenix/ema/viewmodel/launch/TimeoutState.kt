/*
 * Singleton state posted when the launch timeout timer fires.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

object TimeoutState : ViewState()
