package com.elnoro.phoenix.ema.auth.helper

import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.facebook.login.LoginManager

/**
 * Signs the user out of the social providers the app may have signed in with.
 */
class AuthHelper(private val googleSignInHelper: GoogleSignInHelper) {

    /**
     * Google is signed out first. If that throws, Facebook logout does not run.
     */
    fun signOut() {
        googleSignInHelper.signOut()
        LoginManager.getInstance().logOut()
    }
}
