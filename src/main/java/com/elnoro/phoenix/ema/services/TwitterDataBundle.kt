/*
 * Pairs a user with an access token and its secret, passed on as a DataBundle.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class TwitterDataBundle(override val user: User,
                             val accessToken: String,
                             val secret: String) : DataBundle(user)
