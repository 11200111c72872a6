package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppConfig
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.mpp.MppAccessResult
import com.elnoro.phoenix.ema.domain.mpp.MppPurchase
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptionEntry
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPasswordOutcome
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import io.reactivex.Flowable

/**
 * Account, subscription and purchase operations; each result arrives as an asynchronous value.
 */
interface MppService {

    fun authenticateWithEmailAndPassword(email: String, password: String): Flowable<User>

    /**
     * Looks up the account with the given numeric id for the given session.
     */
    fun retrieveAccountFlowable(mppApiConfig: MppConfig, sessionToken: String, accountId: Long): Flowable<RetrieveAccountResponseOld>

    /**
     * The latest in-app purchase as an access state, which validateGooglePurchase also takes.
     */
    fun getAccountStatus(): Flowable<MppAccessResult>

    /**
     * Empty Option when the server config has no subscription server settings.
     */
    fun getDomainConfig(): Flowable<Option<MppConfig>>

    /**
     * Either holds a list of subscriptions or a list of entitlements, never both in one result.
     */
    fun getEntitlements(sessionId: String, accountReference: String): Flowable<Either<List<MppSubscriptionEntry>, List<Entitlement>>>

    fun validateGooglePurchase(user: User, googlePurchase: MppAccessResult): Flowable<MppPurchase>

    fun triggerForgottenPassword(email: String): Flowable<TriggerForgottenPasswordOutcome>

    fun doMetering(
        email: String?,
        mobileSessionToken: String?,
        requestUri: String,
        cartData: List<String>?
    ): Flowable<MeteringResult>

}
