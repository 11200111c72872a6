/*
 * Pairs a user with an email and password, passed on as a DataBundle.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class MppDataBundle(override val user: User,
                         val email: String,
                         val password: String) : DataBundle(user)
