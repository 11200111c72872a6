/*
 * Connectivity result, true or false, carried as one NoConnectionState value.
 */
package com.elnoro.phoenix.ema.view.noconnection

data class NetworkAvailability(val connected: Boolean) : NoConnectionState()
