/*
 * Keeps a signed-in user's session fresh while the app is in the foreground. On each start it
 * reads the saved provider, picks a refresh interval from the subscription config, and polls for a
 * refreshed user, which it saves through the login service. For the MPP path, it decrypts the
 * stored user id and session, then loads entitlements. If that fails, it signs in again through a
 * per-provider handler and stores the newly encrypted session. All subscriptions live in one
 * composite that is cleared on stop, so polling runs only between ON_START and ON_STOP.
 */
package com.elnoro.phoenix.ema

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptionEntry
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.auth.AuthException
import com.elnoro.phoenix.ema.services.LoginService
import com.elnoro.phoenix.ema.services.MppService
import com.elnoro.phoenix.ema.services.SocialAuthService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.PreferenceHelper
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class AuthAppLifecycleObserver(
  private val context: Context,
  private val cipherHelper: CipherHelper,
  private val googleSignInHelper: GoogleSignInHelper,
  private val subscriptionService: SubscriptionConfigService,
  private val mppService: MppService,
  private val socialSignInService: SocialAuthService,
  private val userService: LoginService,
  private val apiScheduler: Scheduler = SchedulerProvider.io(),
  private val intervalScheduler: Scheduler = SchedulerProvider.computation()
) : LifecycleObserver {

  /**
   * Holds the polling subscription. `clear()` rather than `dispose()` is used on stop because a
   * disposed composite would reject the `add` made on the next start.
   */
  private val disposables = CompositeDisposable()

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onEnterBackground() {
    // Cancels the in-flight interval and any running refresh, so no network or timer work
    // continues in the background.
    disposables.clear()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  fun onEnterForeground() {
    // Only a signed-in provider starts the periodic session refresh
    userService.provider.map { provider ->
      val refreshUser = subscriptionService.subscriptionConfig
        .map(RefreshIntervalResolver)
        .flatMap { pollSessionRefresh(it, provider) }
        .subscribeOn(apiScheduler)
        .subscribe({ userService.saveUser(it) },
          { LogEntriesService.logError(TAG, "onEnterForeground", it.message.toString()) })
      // Registering the subscription here lets the next ON_STOP cancel it. An error reaching the
      // subscriber ends polling until the next ON_START.
      disposables.add(refreshUser)
    }
  }

  /**
   * Routes the saved provider name to the matching re-sign-in handler. An unrecognised name yields
   * an empty Flowable, so that tick emits nothing and raises no error.
   */
  private fun resolveSession(provider: String): Flowable<User> = when (provider) {
    "mpp" -> loadMppUser(mppExpiredSessionIdHandler)
    Provider.GOOGLE.name -> loadMppUser(googleExpiredSessionIdHandler)
    Provider.FACEBOOK.name -> loadMppUser(facebookExpiredSessionHandler)
    Provider.TWITTER.name -> loadMppUser(twitterExpiredSessionIdHandler)
    else -> Flowable.empty()
  }

  // Re-checks the session right away and then every `interval` minutes
  private fun pollSessionRefresh(interval: Long, provider: String): Flowable<User> =
    Flowable.interval(0, interval, TimeUnit.MINUTES, intervalScheduler)
      .onBackpressureLatest()
      .flatMap({ resolveSession(provider) }, 1)

  /**
   * Lambdas are used so that reading and decrypting the stored credentials only happens when
   * `loadMppUser` actually falls back.
   */
  private val mppExpiredSessionIdHandler: () -> Flowable<User> = {
    with(PreferenceHelper.forPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))) {
      // The decrypted values are paired by position: the first comes from the source and the
      // second from `zipWith`, then both are passed to email-and-password authentication.
      cipherHelper.decrypt(sharedPreferences.getString("user_e", "") as String).zipWith(
        cipherHelper.decrypt(sharedPreferences.getString("user_p", "") as String), MppCredentialPairZipper
      ).flatMap {
        mppService.authenticateWithEmailAndPassword(it.first, it.second)
      }
    }
  }

  private val twitterExpiredSessionIdHandler: () -> Flowable<User> =
    {
      with(PreferenceHelper.forPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))) {
        // Twitter needs both a token and a secret, so both stored values are decrypted and zipped
        // before signing in.
        cipherHelper.decrypt(sharedPreferences.getString("social_token", "") as String).zipWith(
          cipherHelper.decrypt(sharedPreferences.getString("social_token_secret", "") as String),
          TwitterCredentialPairZipper
        ).flatMap {
          signInWithSocialProvider(Provider.TWITTER, it.first, it.second)
        }
      }
    }

  private val facebookExpiredSessionHandler: () -> Flowable<User> = {
    with(PreferenceHelper.forPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))) {
      // Facebook uses only the token. The secret falls back to the default of
      // `signInWithSocialProvider`.
      cipherHelper.decrypt(sharedPreferences.getString("social_token", "") as String)
        .flatMap { token -> signInWithSocialProvider(Provider.FACEBOOK, token) }
    }
  }

  /**
   * Unlike the other handlers, Google reads nothing from preferences. It obtains a fresh token by
   * silent sign-in and runs the backend sign-in on the API scheduler.
   */
  private val googleExpiredSessionIdHandler: () -> Flowable<User> = {
    googleSignInHelper.silentSignIn().flatMap { token ->
      signInWithSocialProvider(Provider.GOOGLE, token).subscribeOn(apiScheduler)
    }
  }

  // Loads the stored MPP user; if the session was rejected, signs in again through
  // the fallback handler and stores the new encrypted session id
  private fun loadMppUser(fallbackHandler: () -> Flowable<User>): Flowable<User> = with(
      PreferenceHelper.forPreferences(
        context.getSharedPreferences("signin", Context.MODE_PRIVATE)
      )
  ) {
    (sharedPreferences.getString("mpp_user_id", "") as String).let { userId ->
      if (userId.isNotEmpty()) {
        // Names are read as stored, without decryption. Only the user id and session pass through
        // the cipher.
        val firstName = sharedPreferences.getString("mpp_first_name", "") as String
        val lastName = sharedPreferences.getString("mpp_last_name", "") as String
        // Both stored values must decrypt before a user is built. A failure in either one becomes
        // an error on the returned Flowable.
        cipherHelper.decrypt(userId).zipWith(
            cipherHelper.decrypt(sharedPreferences.getString("mpp_session", "") as String),
            EncryptedCredentialsZipper
        ).flatMap {
          // The decrypted session is the first argument and the decrypted user id the last.
          // Digital access starts as None until entitlements arrive.
          val user = User(
                  it.second,
                  firstName.toOption(),
                  lastName.toOption(),
                  None,
                  it.first
          )
          // This flatMap has three branches. Each entitlement result becomes a user copy. Any
          // error, not only a rejected session, triggers the fallback sign-in. Completion adds
          // nothing.
          mppService.getEntitlements(it.second, it.first).flatMap(
              UserAccessMapper(user),
              Function<Throwable, Flowable<User>> {
                // Each refreshed user passes downstream unchanged. As a side effect, its session
                // token is encrypted and written back so the next poll reuses it.
                fallbackHandler().doOnNext { refreshedUser ->
                  cipherHelper.encrypt(refreshedUser.sessionToken).subscribe { sessionId ->
                    putValue("mpp_session", sessionId)
                  }
                }
              },
              EmptyUserCallable
          )
        }
      } else {
        // With no stored user id there is nothing to refresh. The error reaches the subscriber in
        // `onEnterForeground`, which logs it and stops polling.
        Flowable.error<User>(AuthException.NoUserException())
      }
    }
  }

  /**
   * Turns an empty sign-in result into an error through `UserOptionUnwrapper`.
   */
  private fun signInWithSocialProvider(provider: Provider, token: String, secret: String = ""): Flowable<User> =
      socialSignInService.signInWithProvider(provider, token, secret).map(UserOptionUnwrapper)

  private class UserAccessMapper(private val user: User) :
    Function<Either<List<MppSubscriptionEntry>, List<Entitlement>>, Flowable<User>> {

    override fun apply(access: Either<List<MppSubscriptionEntry>, List<Entitlement>>): Flowable<User> {
      // Only `digitalAccess` changes. The name, id and session come from the stored values.
      return Flowable.just(user.copy(digitalAccess = access))
    }
  }

  private object MppCredentialPairZipper : BiFunction<String, String, Pair<String, String>> {
    override fun apply(email: String, pass: String) = Pair(email, pass)
  }

  private object TwitterCredentialPairZipper : BiFunction<String, String, Pair<String, String>> {
    override fun apply(token: String, secret: String) = Pair(token, secret)
  }

  private object EncryptedCredentialsZipper : BiFunction<String, String, Pair<String, String>> {
    override fun apply(encryptedUserId: String, encryptedSessionId: String) =
      Pair(encryptedUserId, encryptedSessionId)
  }

  private object SessionRefreshIntervalSelector : Function1<SubscriptionConfig, Long> {
    override fun invoke(subscriptionConfig: SubscriptionConfig): Long =
        subscriptionConfig.sessionIdRefreshIntervalMinutes
  }

  private object DefaultRefreshInterval : Function0<Long> {
    /**
     * Used when no subscription config is present. For example, None gives ticks at 0, 30 and 60
     * minutes.
     */
    override fun invoke(): Long = 30L
  }

  private object RefreshIntervalResolver : Function<Option<SubscriptionConfig>, Long> {
    /**
     * Some(config) yields its `sessionIdRefreshIntervalMinutes`. None yields
     * `DefaultRefreshInterval`.
     */
    override fun apply(config: Option<SubscriptionConfig>): Long =
        config.map(SessionRefreshIntervalSelector).getOrElse(DefaultRefreshInterval)
  }

  private object UserOptionUnwrapper : Function<Option<User>, User> {

    override fun apply(userOption: Option<User>): User = when (userOption) {
      is Some -> userOption.t
      // Throwing inside an Rx `map` surfaces as onError on the stream, so a missing user ends that
      // refresh with an error.
      None -> throw IllegalStateException("User shouldn't be none")
    }
  }

  private object EmptyUserCallable : Callable<Flowable<User>> {
    /**
     * Invoked when the entitlements stream completes, so completion contributes no extra user.
     */
    override fun call(): Flowable<User> = Flowable.empty()
  }
}
