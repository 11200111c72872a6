package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider

/**
 * Sign-in data carrying the social provider and its token alongside the user.
 */
data class SocialDataBundle(override val user: User,
                            val provider: Provider,
                            val token: String) : DataBundle(user)
