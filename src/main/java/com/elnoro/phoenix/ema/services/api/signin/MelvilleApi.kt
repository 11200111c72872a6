package com.elnoro.phoenix.ema.services.api.signin

import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The social sign-in server: trades a provider's token for a session on the subscription server.
 */
interface MelvilleApi {

    /**
     * The relative path resolves against the client's base URL. The request goes as a JSON body.
     */
    @POST("authenticate")
    @Headers("Content-Type: application/json")
    fun authenticate(@Body request: SocialSignInRequest): Observable<SocialResponse>
}
