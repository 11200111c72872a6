/*
 * Wraps Retrofit's RxJava 2 call adapters so that network errors reach subscribers as ApiException
 * subclasses. get asks the RxJava 2 factory for an adapter and returns a delegate that keeps the
 * same response type. That delegate adds an error mapping to whichever reactive type the adapter
 * produced, and toApiException sorts each throwable into its class.
 */
package com.elnoro.phoenix.ema.services.api

import com.elnoro.phoenix.ema.exception.api.ApiException
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Refers to the companion object of ApiErrorCallAdapterFactory; its create() returns the factory
 * instance.
 */
object CallAdapterFactories {
    val factory = ApiErrorCallAdapterFactory
}

/**
 * RxJava 2 call adapters whose errors arrive as ApiException: an error status, a timeout, or no
 * connection.
 */
class ApiErrorCallAdapterFactory private constructor() : CallAdapter.Factory() {

    /**
     * Made with create(), so the calls run synchronously on the subscribing thread.
     */
    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returns null for return types the RxJava 2 factory does not handle, letting Retrofit try
        // the next factory. The unchecked cast lets adapt take a Call<Any>.
        @Suppress("UNCHECKED_CAST")
        val adapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            /**
             * Each branch swaps an error for its mapped exception of the same reactive type. Any
             * other result is returned without mapping.
             */
            override fun adapt(call: Call<Any>): Any = when (val rx = adapter.adapt(call)) {
                is Flowable<*> -> rx.onErrorResumeNext { e: Throwable -> Flowable.error(toApiException(e)) }
                is Observable<*> -> rx.onErrorResumeNext { e: Throwable -> Observable.error(toApiException(e)) }
                is Single<*> -> rx.onErrorResumeNext { e: Throwable -> Single.error(toApiException(e)) }
                is Maybe<*> -> rx.onErrorResumeNext { e: Throwable -> Maybe.error(toApiException(e)) }
                is Completable -> rx.onErrorResumeNext { e: Throwable -> Completable.error(toApiException(e)) }
                else -> rx
            }
        }
    }

    companion object {
        fun create(): CallAdapter.Factory = ApiErrorCallAdapterFactory()

        /**
         * Order matters: SocketTimeoutException is an IOException, so it is tested first, or
         * timeouts would become no-connection errors. Errors of any other kind pass through
         * unchanged.
         */
        fun toApiException(error: Throwable): Throwable = when (error) {
            is HttpException -> ApiException.HttpException(error)
            is SocketTimeoutException -> ApiException.TimeOutException(error)
            is IOException -> ApiException.NoNetworkConnectionException(error)
            else -> error
        }
    }
}
