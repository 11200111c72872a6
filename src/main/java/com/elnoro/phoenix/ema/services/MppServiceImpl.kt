/*
 * Serves the subscription-server features: sign-in with email and password, forgotten password,
 * entitlements or subscriptions, Google purchase validation, metering and the Google Play
 * subscription status. Most calls first get the MPP section of the server config through
 * getDomainConfig. That reads the cached config, or fetches and saves it on a miss. The call then
 * passes the config's URL, client id, secret and API version to MppRepository and maps the
 * response models to domain types. Sign-in runs authenticate, account retrieval and digital access
 * in that order, since each step needs the session token or account reference from the step
 * before.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.android.billingclient.api.Purchase
import com.gen.rxbilling.client.RxBilling
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppConfig
import com.elnoro.phoenix.ema.domain.mpp.AccountSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.CancelledStatus
import com.elnoro.phoenix.ema.domain.mpp.DefaultSubscriptionInfo
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.MeterCounts
import com.elnoro.phoenix.ema.domain.mpp.MeteringResult
import com.elnoro.phoenix.ema.domain.mpp.MppAccessResult
import com.elnoro.phoenix.ema.domain.mpp.MppLocation
import com.elnoro.phoenix.ema.domain.mpp.MppPurchase
import com.elnoro.phoenix.ema.domain.mpp.MppSubscriptionEntry
import com.elnoro.phoenix.ema.domain.mpp.PendingStatus
import com.elnoro.phoenix.ema.domain.mpp.RecurringPaymentInfo
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionStatus
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPasswordOutcome
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPasswordResult
import com.elnoro.phoenix.ema.domain.mpp.UnknownStatus
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.repository.config.IServerConfigApiRepository
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.mpp.MppRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AccountSubscriptionInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.DefaultSubscriptionInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.LocationResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeterCountsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RecurringPaymentInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.StatusInfoResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.SubscriptionResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.MeteringUtil
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import okhttp3.ResponseBody
import org.koin.core.KoinComponent
import retrofit2.HttpException

/**
 * Calls built on getDomainConfig complete without emitting when the server config has no
 * subscriptions or MPP section, because the empty Option maps to Flowable.empty(). doMetering is
 * the exception: it still sends its request, with an empty client id.
 */
class MppServiceImpl(
    private val context: Context,
    private val serverConfigApiRepository: IServerConfigApiRepository,
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery,
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand,
    private val userService: LoginService,
    private val mppApiRepository: MppRepository,
    private val rxBilling: RxBilling
) : KoinComponent, MppService {

    // Gets the server config from the database or the API; a config coming from the API is saved
    // to the database.
    private fun fetchServerConfig(): Flowable<ServerConfigResponse> =
        serverConfigDatabaseRepositoryQuery.getServerConfig().switchIfEmpty(
            serverConfigApiRepository.getServerConfig()
                .doOnNext { data -> serverConfigDatabaseRepositoryCommand.save(data) }
        )

    // Transforms the API domain into the service domain.
    private fun transformToMppDomain(
        response: ServerConfigResponse
    ): Option<MppConfig> = response.subscriptions?.mppApiConfig.toOption().map { it.toDomain() }

    // Hits authenticate endpoint.
    private fun authenticateFlowable(
        config: MppConfig,
        email: String,
        password: String
    ): Flowable<AuthenticateResponse> = mppApiRepository.authenticate(
        config.apiUrl.orNull(), config.clientId.orNull(), config.clientSecret.orNull(),
        config.apiVersion.value.getOrElse { "" },
        email, password
    )

    // Hits the retrieve account endpoint.
    private fun retrieveAccountFlowable(
        config: MppConfig,
        authenticateResponse: AuthenticateResponse
    ): Flowable<RetrieveAccountResponse> =
        mppApiRepository.retrieveAccount(
            config.apiUrl.orNull(), authenticateResponse.sessionToken,
            config.clientId.orNull(), config.clientSecret.orNull(),
            config.apiVersion.value.getOrElse { "" },
            authenticateResponse.resourceReference
        )

    // Builds the request body for the metering endpoint from the current user and the MPP config.
    private fun createMeteringRequest(
        userAndConfig: Pair<Option<User>, Option<MppConfig>>,
        email: String?,
        mobileSessionToken: String?,
        requestUri: String,
        cartData: List<String>?
    ): MeteringRequest = MeteringRequest(
        "mobile",
        email,
        mobileSessionToken,
        userAndConfig.second.flatMap { it.clientId }.getOrElse { "" },
        MeteringUtil.encodeUri(requestUri),
        MeteringUtil.resolveUserId(
            userAndConfig.first.map { it.accountReference }.getOrElse { "" },
            AndroidCommons.getAndroidId(context)
        ),
        cartData
    )

    // Extracts the cause of an issue from the post metering endpoint.
    private fun parseHttpError(it: ApiException.HttpException): Option<MppLocation> =
        if (it.cause is HttpException) {
            // Retrofit's HttpException holds the failed response. Its error body is where the
            // metering endpoint puts the location.
            val response = (it.cause as HttpException).response()
            // A missing response or error body reaches parseLocation as null and gives an empty
            // Option.
            parseLocation(response?.errorBody())
        } else {
            // Errors without a Retrofit cause carry no body to read, so no location is reported.
            Option.empty()
        }

    // Reports the subscriptions as the digital access of the user.
    private fun getSubscriptionsAsDigitalAccess(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<MppSubscriptionEntry>, List<Entitlement>>> =
        retrieveSubscriptions(sessionId, accountReference)
            .map { Either.left(it.subscriptions.getOrElse { emptyList() }) }

    // Helper function that does the digital access and transforms the user to their digital
    // access.
    private fun userDigitalAccess(user: User): Flowable<Option<User>> =
        retrieveDigitalAccess(user.sessionToken, user.accountReference)
            .map { digitalAccess ->
                val userWithSubscription = user.copy(digitalAccess = digitalAccess)
                // Always Some: the copy carries either entitlements (Right) or subscriptions
                // (Left) as its digital access.
                userWithSubscription.toOption()
            }

    // Reads the location out of the raw error body of the metering endpoint.
    private fun parseLocation(response: ResponseBody?): Option<MppLocation> =
        response.toOption().map { it.string() }.flatMap { rawErrorBody ->
            val meteringResponse = JsonUtil.moshi()
                .adapter(MeteringResponse::class.java)
                .fromJson(rawErrorBody)
            // string() consumes the error body, so it can be read only once. JSON that decodes to
            // null, or that has no location, gives an empty Option.
            mapLocation(meteringResponse?.location)
        }

    // The digital access flow can either end up with a list of entitlements or a list of
    // subscriptions.
    private fun retrieveDigitalAccess(
        sessionId: String,
        accountReference: String
    ): Flowable<Either<List<MppSubscriptionEntry>, List<Entitlement>>> =
        getDomainConfig().flatMap { mppApiConfigOpt ->
            mppApiConfigOpt.map { config ->
                mppApiRepository.retrieveEntitlements(
                    config.apiUrl.orNull(), sessionId,
                    config.clientId.orNull(), config.clientSecret.orNull(),
                    config.apiVersion.value.getOrElse { "" },
                    accountReference
                )
                    .map { toEntitlements(it) }
                    .flatMap { entitlements ->
                        if (entitlements.isEmpty()) {
                            // An empty entitlement list falls back to the subscriptions call. Its
                            // result arrives as Left, with an empty list when the response has no
                            // subscriptions. For example, zero entitlements and two subscriptions
                            // give Left of two entries.
                            getSubscriptionsAsDigitalAccess(sessionId, accountReference)
                        } else {
                            // The explicit type argument makes this branch's type match the Left
                            // branch's Either type, so both can be returned from the same flatMap.
                            Flowable.just<Either<List<MppSubscriptionEntry>, List<Entitlement>>>(
                                Either.right(entitlements)
                            )
                        }
                    }
            }.getOrElse { Flowable.empty() }
        }

    // Hits the retrieve subscriptions endpoint.
    private fun retrieveSubscriptions(
        sessionId: String,
        accountReference: String
    ): Flowable<Subscriptions> =
        getDomainConfig().flatMap { mppApiConfigOpt ->
            mppApiConfigOpt.map { config ->
                mppApiRepository.retrieveSubscriptions(
                    config.apiUrl.orNull(), sessionId,
                    config.clientId.orNull(), config.clientSecret.orNull(),
                    config.apiVersion.value.getOrElse { "" },
                    accountReference
                )
                    .map { toSubscriptionsDomain(it) }
            }.getOrElse { Flowable.empty() }
        }

    // Transforms the Google purchase API domain to the service domain.
    private fun toGooglePurchase(it: Purchase): MppAccessResult =
        MppAccessResult(
            it.orderId.toOption(),
            it.packageName.toOption(),
            it.sku.toOption(),
            it.purchaseTime.toOption(),
            it.purchaseToken.toOption(),
            it.signature.toOption()
        )

    /**
     * The when expression must cover every LocationResponse value and null. A new location value
     * therefore needs a branch here and in MppLocation.
     */
    private fun mapLocation(input: LocationResponse?): Option<MppLocation> =
        when (input) {
            LocationResponse.Paywall -> MppLocation.Paywall
            LocationResponse.Regwall -> MppLocation.Regwall
            // A null location gives None through toOption.
            null -> null
        }.toOption()

    // Transforms the account subscription info API domain to the service's domain.
    private fun toAccountSubscriptionInfo(
        response: AccountSubscriptionInfoResponse
    ): AccountSubscriptionInfo =
        AccountSubscriptionInfo(
            response.expiryDate.toOption(),
            response.firstNonDiscountedBillingPointUtc.toOption(),
            response.lastDiscountedBillingPointUtc.toOption(),
            response.paymentMethod.toOption(),
            response.recurringPaymentInfo?.let { toRecurringPaymentInfo(it) }.toOption()
        )

    // Transforms the default subscription info API domain to the service's domain.
    private fun toDefaultSubscriptionInfo(
        response: DefaultSubscriptionInfoResponse
    ): DefaultSubscriptionInfo =
        DefaultSubscriptionInfo(
            response.subscriptionId.toOption(),
            response.subscriptionStatus.toOption(),
            response.subscriptionTitle.toOption(),
            response.subscriptionGroup.toOption(),
            response.licenseLevel.toOption()
        )

    // Transforms the meter counts API domain to the service's domain.
    private fun toMeterCounts(response: MeterCountsResponse): MeterCounts =
        MeterCounts(accessMeter = response.accessMeter.toOption())

    // Transforms the metering result API domain to the service's domain.
    private fun toMeteringResult(response: MeteringResponse): MeteringResult =
        MeteringResult(
            allowAccess = response.allowAccess,
            location = mapLocation(response.location),
            meterCounts = response.meterCounts?.let { toMeterCounts(it) }.toOption(),
            statusCode = response.statusCode.toOption()
        )

    // Transforms the native billing API domain to the service domain.
    private fun toNativeBilling(
        nativeBillingResponse: NativeBillingResponse
    ): MppPurchase = MppPurchase(nativeBillingResponse.sessionToken.toOption())

    // Transforms recurring payment info API domain to the service's domain.
    private fun toRecurringPaymentInfo(
        response: RecurringPaymentInfoResponse
    ): RecurringPaymentInfo =
        RecurringPaymentInfo(
            response.statusInfo?.let(::toStatusInfo) ?: UnknownStatus(""),
            response.nextPaymentDate ?: ""
        )

    // Transforms status info to the service's domain.
    private fun toStatusInfo(response: StatusInfoResponse): SubscriptionStatus =
        when (response.statusId) {
            // Status ids 2 and 8 map to cancelled, 3 to pending, and every other id to unknown. A
            // missing description becomes "". For example, id 8 with no description gives
            // CancelledStatus("").
            2, 8 -> response.statusDescription?.let { CancelledStatus(it) } ?: CancelledStatus("")
            3 -> response.statusDescription?.let { PendingStatus(it) } ?: PendingStatus("")
            else -> response.statusDescription?.let { UnknownStatus(it) } ?: UnknownStatus("")
        }

    // Transforms subscription API domain to the service domain.
    private fun toSubscriptionDomain(response: SubscriptionResponse): MppSubscriptionEntry =
        MppSubscriptionEntry(
            accountSubscriptionInfo = response.accountSubscriptionInfoResponse
                ?.let { toAccountSubscriptionInfo(it) }.toOption(),
            defaultSubscriptionInfo = response.defaultSubscriptionInfoResponse
                ?.let { toDefaultSubscriptionInfo(it) }.toOption()
        )

    // Transforms subscriptions API domain to the service domain.
    private fun toSubscriptionsDomain(response: RetrieveSubscriptionsResponse): Subscriptions =
        Subscriptions(response.subscriptionsResponse?.map { toSubscriptionDomain(it) }.toOption())

    // Transforms the forgotten password API domain to the service's domain. The body is only
    // parsed when there is one.
    private fun toTriggerForgottenPasswordOutcome(
        response: TriggerForgottenPasswordResponse
    ): TriggerForgottenPasswordOutcome {
        // The HTTP code is kept for every outcome, success or error, because the repository passes
        // the raw status on.
        val code = response.code.toOption()
        // A null or empty body skips parsing. For example, code 204 with an empty body gives an
        // outcome of Some(204) and no result.
        val result = if (response.body.isNullOrEmpty()) {
            Option.empty<TriggerForgottenPasswordResult>()
        } else {
            // A body that is not valid JSON for the result type makes fromJson throw, which ends
            // the stream with that error. JSON that decodes to null gives an empty result.
            JsonUtil.moshi()
                .adapter(TriggerForgottenPasswordResult::class.java)
                .fromJson(response.body ?: "")
                .toOption()
        }
        // The code and the parsed result are set independently, so either may be empty.
        return TriggerForgottenPasswordOutcome(code, result)
    }

    // Transforms the retrieve account API domain to the server's domain.
    private fun toUser(response: RetrieveAccountResponse): User =
        User(
            response.sessionToken,
            response.firstName.toOption(),
            response.lastName.toOption(),
            response.email.toOption(),
            response.accountReference
        )

    // Transforms the entitlement response API domain to the service's domain.
    private fun toEntitlements(response: RetrieveEntitlementsResponse): List<Entitlement> =
        response.entitlementsResponse.map {
            // Null entitlement fields become empty strings, so Entitlement never holds null text.
            Entitlement(
                name = it.name ?: "",
                identifier = it.identifier ?: "",
                startDate = it.startDate ?: "",
                endDate = it.endDate ?: ""
            )
        }

    /**
     * Each call builds a new chain. cache() shares the config only among subscribers of the same
     * returned Flowable, so every call reads the database again and fetches from the API on a
     * miss. In sign-in this happens twice: at the start and again inside the digital-access step.
     */
    override fun getDomainConfig(): Flowable<Option<MppConfig>> =
        fetchServerConfig().map { transformToMppDomain(it) }.cache()

    // Gets account to determine subscriptions.
    override fun retrieveAccountFlowable(
        mppApiConfig: MppConfig,
        sessionToken: String,
        accountId: Long
    ): Flowable<RetrieveAccountResponseOld> =
        mppApiRepository.retrieveAccountOld(
            mppApiConfig.apiUrl.orNull(), sessionToken,
            mppApiConfig.clientId.orNull(), mppApiConfig.legacyClientSecret.orNull(),
            mppApiConfig.apiVersion.value.getOrElse { "" },
            accountId
        )

    /**
     * Uses the user's session token and account reference. The server's answer is reduced to the
     * session token it returns, which is empty when the response has none.
     */
    override fun validateGooglePurchase(user: User, googlePurchase: MppAccessResult):
        Flowable<MppPurchase> = getDomainConfig().flatMap { mppApiConfigOpt ->
        mppApiConfigOpt.map { config ->
            mppApiRepository.validateGooglePurchase(
                config.apiUrl.orNull(), user.sessionToken,
                config.clientId.orNull(), config.clientSecret.orNull(),
                config.apiVersion.value.getOrElse { "" },
                user.accountReference,
                googlePurchase
            )
                .map { toNativeBilling(it) }
        }.getOrElse { Flowable.empty() }
    }

    /**
     * Because the repository keeps the raw response, an error status still produces an outcome
     * with its code instead of failing the stream.
     */
    override fun triggerForgottenPassword(email: String): Flowable<TriggerForgottenPasswordOutcome> =
        getDomainConfig().flatMap { mppApiConfigOpt ->
            mppApiConfigOpt.map { config ->
                mppApiRepository.triggerForgottenPassword(
                    config.apiUrl.orNull(), config.clientId.orNull(), config.clientSecret.orNull(),
                    config.apiVersion.value.getOrElse { "" },
                    email
                )
                    .map { toTriggerForgottenPasswordOutcome(it) }
            }.getOrElse { Flowable.empty() }
        }

    /**
     * The result is Right with entitlements when there are any, otherwise Left with the
     * subscriptions.
     */
    override fun getEntitlements(sessionId: String, accountReference: String):
        Flowable<Either<List<MppSubscriptionEntry>, List<Entitlement>>> =
        retrieveDigitalAccess(sessionId, accountReference)

    /**
     * Only the first purchase in the Google Play subscription list is reported. An empty list
     * makes first() throw NoSuchElementException, which ends the stream with an error.
     */
    override fun getAccountStatus(): Flowable<MppAccessResult> =
        rxBilling.getSubscriptions().toFlowable()
            .map { it.first().let(::toGooglePurchase) }

    /**
     * Authenticate gives the session token and resource reference. Account retrieval then gives
     * the user, and digital access attaches entitlements or subscriptions. If the digital-access
     * step completes empty, no user is emitted. An error status from the entitlements or
     * subscriptions call fails the whole sign-in.
     */
    override fun authenticateWithEmailAndPassword(email: String, password: String): Flowable<User> =
        getDomainConfig().flatMap { mppApiConfigOpt ->
            mppApiConfigOpt.map { config ->
                authenticateFlowable(config, email, password)
                    .flatMap { retrieveAccountFlowable(config, it) }
                    .map { toUser(it) }
                    .flatMap { user -> userDigitalAccess(user).map { it.getOrElse { user } } }
            }.getOrElse { Flowable.empty() }
        }

    /**
     * The config Option is paired with the current user, read from LoginService when this runs.
     * Either may be empty. The email and mobile session token are passed exactly as given,
     * including null.
     */
    override fun doMetering(
        email: String?,
        mobileSessionToken: String?,
        requestUri: String,
        cartData: List<String>?
    ): Flowable<MeteringResult> = getDomainConfig().flatMap { mppApiConfigOpt ->
        userService.currentUser.map { user -> Pair(user, mppApiConfigOpt) }
    }.flatMap { userAndConfig ->
        val meteringRequest =
            createMeteringRequest(userAndConfig, email, mobileSessionToken, requestUri, cartData)
        // The repository reads the API URL from the cached server config itself, not from the pair
        // built above.
        mppApiRepository.doMetering(context, meteringRequest)
            .map { toMeteringResult(it) }
            .onErrorReturn { error ->
                // Only HTTP errors carry a location in their body; any other error is passed on.
                if (error !is ApiException.HttpException) throw error
                // An HTTP error becomes a denied result with the location read from the error
                // body, if there is one, and no meter counts or status code.
                MeteringResult(
                    allowAccess = false,
                    location = parseHttpError(error),
                    meterCounts = Option.empty(),
                    statusCode = Option.empty()
                )
            }
    }
}
