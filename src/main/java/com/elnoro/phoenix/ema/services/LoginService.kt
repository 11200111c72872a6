package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import io.reactivex.Flowable

/**
 * Holds the signed-in user and the session token.
 */
interface LoginService {

    val currentUser: Flowable<Option<User>>

    /**
     * Read synchronously; empty when no session is stored.
     */
    val sessionToken: Option<String>

    /**
     * How the stored user signed in: "mpp" for email and password, else a Provider name; empty
     * when no user is stored.
     */
    val provider: Option<String>

    fun saveUser(user: User)

    fun isLoggedIn(): Boolean

    fun clearSession()

    /**
     * Defaults to None when no social provider is involved in the sign-out.
     */
    fun logOutUser(provider: Option<Provider> = None)

    fun handleBundle(bundle: DataBundle)

    fun refreshSession()
}
