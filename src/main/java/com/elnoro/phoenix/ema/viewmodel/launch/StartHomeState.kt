/*
 * Launch state that carries the analytics service along with the request to open home.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class StartHomeState(val omnitureService: OmnitureService) : ViewState() {
    override fun toString(): String {
        return "StartHome(omnitureService=$omnitureService)"
    }
}
