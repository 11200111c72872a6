/*
 * A story writer's name and email, both defaulting to empty.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Writer(
    val name: String = "",
    val email: String = ""
) : Serializable
