package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

/**
 * What a sign-in hands to LoginService.handleBundle: the user, and in subclasses the sign-in's own data.
 */
open class DataBundle(open val user: User)
