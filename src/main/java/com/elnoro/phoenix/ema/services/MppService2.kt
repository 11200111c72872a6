package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionProduct
import com.elnoro.phoenix.ema.domain.mpp.MppAccessResult
import com.elnoro.phoenix.ema.domain.mpp.MppEntitlement
import com.elnoro.phoenix.ema.domain.mpp.MppProduct
import com.elnoro.phoenix.ema.domain.mpp.MppPurchase
import com.elnoro.phoenix.ema.domain.mpp.MppSubscribeResult
import com.elnoro.phoenix.ema.domain.mpp.MppSubscription
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import io.reactivex.e_2

/**
 * Account, subscription and purchase operations; each result arrives as an asynchronous value.
 */
interface MppService2 {

    fun signIn(email: String, password: String): e_2<User>

    fun subscribe(email: String, password: String, firstName: String, extraFields: List<String>): e_2<MppSubscribeResult>

    /**
     * Looks up the account with the given id for the given subscription product and email.
     */
    fun retrieveAccount(subscription: SubscriptionProduct, email: String, accountId: Long): e_2<RetrieveAccountResponseOld>

    /**
     * The signed-in reader's current access state, which verifyPurchase also takes.
     */
    val accountStatus: e_2<MppAccessResult>

    fun getProduct(productId: String): e_2<MppProduct>

    /**
     * Empty Option when no subscription product applies.
     */
    val subscription: e_2<Option<SubscriptionProduct>>

    /**
     * Either holds a list of entitlements or a list of subscriptions, never both in one result.
     */
    fun getEntitlements(token: String, arId: String): e_2<Either<List<MppEntitlement>, List<MppSubscription>>>

    fun verifyPurchase(purchase: User, accessResult: MppAccessResult): e_2<MppPurchase>

}
