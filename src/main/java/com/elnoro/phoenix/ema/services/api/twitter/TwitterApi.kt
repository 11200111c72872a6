/*
 * Declares the two Retrofit POST calls of the OAuth sign-in, a request token and then an access
 * token; each sends a prebuilt Authorization header and emits the raw response body.
 */
package com.elnoro.phoenix.ema.services.api.twitter

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Twitter's OAuth token endpoints; both answer with form-encoded text.
 */
interface TwitterApi {

    @POST("oauth/request_token")
    fun getTempToken(@Header("Authorization") header: String): Observable<ResponseBody>

    /**
     * The verifier is sent as a query parameter, not inside the header.
     */
    @POST("oauth/access_token")
    fun getAccessToken(
            @Header("Authorization") header: String,
            @Query("oauth_verifier") verifier: String
    ): Observable<ResponseBody>
}
