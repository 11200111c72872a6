package com.elnoro.phoenix.ema.services.eedition

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The eEdition endpoints of the news API (Retrofit), relative to the news base URL.
 */
interface EEditionApi {

    /**
     * Issues an edition token for the reader whose MPP session is given. 403 means the reader's
     * account has no print edition entitlement.
     */
    @POST("eedition/token")
    fun editionToken(@Header("X-Session-Token") sessionToken: String): Single<EEditionTokenResponse>

    /**
     * Takes no session token, unlike editionToken.
     */
    @GET("eedition/customer-service.json")
    fun customerService(): Single<CustomerServiceResponse>
}

/**
 * EEditionServiceImpl treats a null or empty token as a failed token request.
 */
data class EEditionTokenResponse(val token: String? = null)

data class CustomerServiceResponse(val url: String? = null)
