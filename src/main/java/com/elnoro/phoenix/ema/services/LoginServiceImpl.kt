/*
 * The stored user is read from preferences at most once per instance and then served from memory.
 * Each write goes to preferences first with commit(), and only then is the cached value replaced
 * under the same lock. handleBundle stores sign-in credentials and then calls saveUser.
 * refreshSession reruns the session refresh through the lifecycle observer.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.content.SharedPreferences
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.elnoro.phoenix.ema.AuthAppLifecycleObserver
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Keeps the signed-in user in memory and in the "signin" preferences, the same ones the session
 * refresh reads: the account reference, session, email and password (and social token and secret)
 * are stored encrypted, the names as they are, and the way the user signed in as "provider".
 */
class LoginServiceImpl(
        private val context: Context,
        private val cipherHelper: CipherHelper
) : LoginService, KoinComponent {

    /**
     * Null means preferences have not been read yet, and None means no user is signed in. Volatile
     * makes a write by one thread visible to the others, and all writes happen inside
     * synchronized(this).
     */
    @Volatile
    private var user: Option<User>? = null

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun storedUser(): Option<User> = synchronized(this) {
        user ?: loadUser().also { user = it }
    }

    private fun loadUser(): Option<User> {
        // The user id key holds the encrypted account reference. If it is missing or empty, no
        // user is built, whatever else the file contains.
        val userId = preferences.getString(KEY_USER_ID, "").orEmpty()
        if (userId.isEmpty()) return None
        // The session and account reference are decrypted. First name, last name and email are
        // read as stored, and each becomes an empty Option when its key is absent.
        return Some(User(
                decrypt(preferences.getString(KEY_SESSION, "").orEmpty()),
                preferences.getString(KEY_FIRST_NAME, null).toOption(),
                preferences.getString(KEY_LAST_NAME, null).toOption(),
                preferences.getString(KEY_EMAIL, null).toOption(),
                decrypt(userId)
        ))
    }

    /**
     * blockingFirst makes the calling thread wait for the cipher's first result. Each save and
     * handleBundle call therefore blocks until all its values are encrypted.
     */
    private fun encrypt(text: String): String = cipherHelper.encrypt(text).blockingFirst()

    /**
     * An empty value, such as the session after clearSession or a missing key, is returned as is
     * and never passed to the cipher.
     */
    private fun decrypt(text: String): String = if (text.isEmpty()) text else cipherHelper.decrypt(text).blockingFirst()

    override val currentUser: Flowable<Option<User>>
        get() = Flowable.fromCallable { storedUser() }

    override val sessionToken: Option<String>
        get() = storedUser().map { it.sessionToken }

    /**
     * The provider is reported only while a user is stored. A provider key left in preferences
     * without a user gives None.
     */
    override val provider: Option<String>
        get() = storedUser().flatMap { preferences.getString(KEY_PROVIDER, null).toOption() }

    override fun saveUser(user: User) {
        with(preferences.edit()) {
            putString(KEY_USER_ID, encrypt(user.accountReference))
            putString(KEY_SESSION, encrypt(user.sessionToken))
            // An absent name or email writes nothing, so any value already stored under that key
            // stays in the file.
            user.firstName.map { putString(KEY_FIRST_NAME, it) }
            user.lastName.map { putString(KEY_LAST_NAME, it) }
            user.email.map { putString(KEY_EMAIL, it) }
            commit()
        }
        synchronized(this) { this.user = Some(user) }
    }

    override fun isLoggedIn(): Boolean = storedUser().isDefined()

    override fun clearSession() {
        preferences.edit().remove(KEY_SESSION).commit()
        // Only the session key is removed. In memory the user keeps every other field with an
        // empty session token, and if nobody is signed in the value stays None.
        synchronized(this) { user = storedUser().map { it.copy(sessionToken = "") } }
    }

    override fun logOutUser(provider: Option<Provider>) {
        // clear() removes every key in the signin file: user, session, credentials, social tokens
        // and provider.
        preferences.edit().clear().commit()
        synchronized(this) { user = None }
    }

    /**
     * when takes the first branch that matches, so MppDataBundle and TwitterDataBundle are tested
     * before SocialDataBundle. A bundle of any other type writes no credentials, but its user is
     * still saved below.
     */
    override fun handleBundle(bundle: DataBundle) {
        with(preferences.edit()) {
            when (bundle) {
                is MppDataBundle -> {
                    putString(KEY_USER_EMAIL, encrypt(bundle.email))
                    putString(KEY_USER_PASSWORD, encrypt(bundle.password))
                    putString(KEY_PROVIDER, PROVIDER_MPP)
                }
                is TwitterDataBundle -> {
                    putString(KEY_SOCIAL_TOKEN, encrypt(bundle.accessToken))
                    putString(KEY_SOCIAL_TOKEN_SECRET, encrypt(bundle.secret))
                    putString(KEY_PROVIDER, Provider.TWITTER.name)
                }
                is SocialDataBundle -> {
                    putString(KEY_SOCIAL_TOKEN, encrypt(bundle.token))
                    putString(KEY_PROVIDER, bundle.provider.name)
                }
            }
            commit()
        }
        // The user is saved only after the credentials and provider have been committed.
        saveUser(bundle.user)
    }

    /**
     * Runs the foreground session refresh again, at once.
     */
    override fun refreshSession() {
        // The observer is taken from Koin on every call, not at construction. The two calls run in
        // this order on the calling thread.
        with(get<AuthAppLifecycleObserver>()) {
            onEnterBackground()
            onEnterForeground()
        }
    }

    private companion object {
        const val PREFERENCES = "signin"
        const val KEY_USER_ID = "mpp_user_id"
        const val KEY_SESSION = "mpp_session"
        const val KEY_FIRST_NAME = "mpp_first_name"
        const val KEY_LAST_NAME = "mpp_last_name"
        const val KEY_EMAIL = "mpp_email"
        const val KEY_USER_EMAIL = "user_e"
        const val KEY_USER_PASSWORD = "user_p"
        const val KEY_SOCIAL_TOKEN = "social_token"
        const val KEY_SOCIAL_TOKEN_SECRET = "social_token_secret"
        const val KEY_PROVIDER = "provider"
        const val PROVIDER_MPP = "mpp"
    }
}
