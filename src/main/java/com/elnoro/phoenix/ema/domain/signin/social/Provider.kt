package com.elnoro.phoenix.ema.domain.signin.social

/**
 * The social networks a user can sign in with.
 */
enum class Provider {
    /**
     * The constant's name is stored as the sign-in provider, so a rename stops matching values
     * already stored.
     */
    GOOGLE, FACEBOOK, TWITTER
}
