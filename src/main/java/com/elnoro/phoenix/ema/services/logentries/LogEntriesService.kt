/*
 * Sends log lines from the app to a remote log service through one lazily built AndroidLogger.
 * Each entry point builds a message string, wraps it in a Callable task and runs it with
 * Single.fromCallable on the io scheduler, so the send happens off the calling thread. Every entry
 * point but one subscribes at once and ignores the result. logFailedToGetNetworkError instead
 * returns the Single without subscribing, so nothing is sent until the caller subscribes.
 * logError, logInfo and logWarning also write to Android's Log on the caller's thread.
 */
package com.elnoro.phoenix.ema.services.logentries

import android.util.Log
import com.logentries.logger.AndroidLogger
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.qualtrics.R
import io.reactivex.Single
import java.util.concurrent.Callable
import retrofit2.HttpException

object LogEntriesService {

    /**
     * The logger is built on first use, usually inside a task on an io thread, so
     * PhoenixApplication.instance must already be set by then.
     */
    private val lazyLogger by lazy {
        AndroidLogger.createInstance(PhoenixApplication.instance, true, false, false, null, 0, "<LOGENTRIES_TOKEN>", true)
    }
    private val logger get() = lazyLogger

    enum class SubscriptionKeys {
        EVENT, ERROR, OBJECT, RESPONSE
    }

    private class SendLogTask(val message: String) : Callable<Unit> {
        override fun call() = sendLog()
        private fun sendLog() = logger.log(message)
    }

    private class SendErrorTask(val message: String) : Callable<Unit> {
        override fun call() = sendLog()
        private fun sendLog() = logger.log(message)
    }

    private class SendNetworkErrorTask(val message: String) : Callable<Unit> {
        override fun call() = sendLog()
        private fun sendLog() = logger.log(message)
    }

    private class SendAccountErrorTask(val message: String) : Callable<Unit> {
        override fun call() = sendLog()
        private fun sendLog() = logger.log(message)
    }

    /**
     * This lambda is called again for each message rather than cached, so it reads the Android id
     * and the app name every time.
     */
    private val uniqueIdentifier: () -> String = {
        "${AndroidCommons.getAndroidId(PhoenixApplication.instance)}-${PhoenixApplication.instance.getString(R.string.app_name)}"
    }

    private val contextInformation: (String) -> String = { className ->
        "${AndroidCommons.deviceModel}-${AndroidCommons.getOsVersion()}-${AndroidCommons.getAppVersion()}-$className"
    }

    private val errorIn: (String) -> String = { className ->
        "Error in $className."
    }

    /**
     * Because this returns the Single without subscribing, the caller must subscribe for the
     * message to be sent.
     */
    val logFailedToGetNetworkError: (String, String) -> Single<Unit> = { className, errorMsg ->
        Single.fromCallable(SendNetworkErrorTask(logEntriesMessage(className,
                "Failed to Get Network.", errorMsg)))
                .subscribeOn(SchedulerProvider.io())
    }

    val logToConsole: (String, String) -> Unit = { tag, logMsg ->
    }

    val logErrorToConsole: (String, String, Throwable) -> Unit = { tag, errorMessage, err ->
    }

    private val logEntriesMessage: (String, String, String) -> String = { className, logMsg, errorMsg ->
        "${errorIn(className)} $logMsg Error Message: $errorMsg"
    }

    /**
     * The pairs are mapped to a List, and the List's string form adds the brackets. For example,
     * logWithKeys("Main", EVENT to "open") sends "[id-app]-[model-os-version-Main]-[EVENT-open]".
     */
    fun logWithKeys(className: String, vararg pairs: Pair<SubscriptionKeys, String>) {
        Single.fromCallable(SendLogTask("[${uniqueIdentifier()}]-[${contextInformation(className)}]-" +
                "${pairs.map { "${it.first}-${it.second}" }}"))
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
    }

    fun logError(className: String, errorType: String, errorMsg: String) {
        Single.fromCallable(SendErrorTask(logEntriesMessage(className, errorType, errorMsg)))
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
        // This runs right away on the caller's thread and does not wait for the remote send.
        Log.e(className, "$errorType, $errorMsg")
    }

    fun logAccountNotFound(className: String, errorMsg: String) {
        Single.fromCallable(SendAccountErrorTask(logEntriesMessage(className,
                "Google account not found", errorMsg)))
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
    }

    fun logInfo(className: String, msg: String) {
        logLevel("INFO", className, msg)
        Log.i(className, msg)
    }

    fun logWarning(className: String, msg: String) {
        logLevel("WARNING", className, msg)
        Log.w(className, msg)
    }

    private fun logLevel(level: String, className: String, msg: String) {
        // For example, logInfo("Main", "ready") sends
        // "[id-app]-[model-os-version-Main]-[INFO-ready]".
        Single.fromCallable(SendLogTask("[${uniqueIdentifier()}]-[${contextInformation(className)}]-[$level-$msg]"))
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
    }

    // For HTTP failures the error body of the response is added under RESPONSE
    fun logException(className: String, error: Throwable, vararg pairs: Pair<SubscriptionKeys, String>) {
        // Only error.cause is checked. An HttpException passed directly as error goes to the else
        // branch, and in every branch only the pairs are logged.
        when (error.cause) {
            is retrofit2.HttpException -> {
                // Reading the error body with string() happens on the calling thread. If the
                // response or its body is null, the pairs are logged without a RESPONSE entry.
                val retroError = (error.cause as HttpException).response()?.errorBody()?.string()
                retroError?.let {errorResponse ->
                    logWithKeys(className, *pairs.toList().plus(SubscriptionKeys.RESPONSE to errorResponse).toTypedArray())
                } ?: logWithKeys(className, *pairs)
            }
            else -> logWithKeys(className, *pairs)
        }
    }

}
