package com.elnoro.phoenix.ema.services.eedition

import arrow.core.Option
import io.reactivex.Observable

/**
 * Opens the print edition (eEdition) for the signed-in reader.
 */
interface EEditionService {

    /**
     * With a still valid edition token the edition opens with it; otherwise a new token is asked
     * for the signed-in reader. A reader who is not signed in gets EEditionNoAccess.
     */
    fun getEdition(editionJwt: Option<String>): Observable<EEditionResult>

    /**
     * The customer-service page URL from the news API. An answer without a URL yields an empty
     * string, not an error.
     */
    fun getCustomerServiceUrl(): Observable<String>
}

/**
 * What opening the print edition comes to.
 */
sealed class EEditionResult

/**
 * Open eEditionUrl; editionJwtToken is the token the edition site accepts.
 */
data class OpenUrl(val eEditionUrl: String, val editionJwtToken: String) : EEditionResult()

/**
 * The reader must sign in first.
 */
object EEditionNoAccess : EEditionResult()
