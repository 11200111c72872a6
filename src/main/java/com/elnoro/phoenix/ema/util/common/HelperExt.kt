/*
 * Extension helpers shared across screens. Device-shape checks read boolean resources through a
 * view-model, activity, fragment or context. View helpers run slide, fade and auto transitions and
 * set elevation. Others route Try results and view data to callbacks or handlers, read push
 * identifiers from an Intent, pick a market type from the package name, build photo bylines, walk
 * context wrappers, hide the keyboard and detect touches outside the window. No state is shared
 * except the fixed package-name list, and each function reads what it needs from its receiver at
 * call time.
 */
package com.elnoro.phoenix.ema.util.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.TransitionManager
import arrow.core.Option
import arrow.core.Try
import arrow.core.left
import arrow.core.right
import arrow.core.extensions.fx
import arrow.core.toOption
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.base.BaseViewModel

/**
 * Reads the flag through the application's resources, so a view-model can answer without holding a
 * view or activity.
 */
fun AndroidViewModel.isPortrait(): Boolean {
    val app = getApplication<PhoenixApplication>()
    return app.resources.getBoolean(R.bool.isPortrait)
}

/**
 * Landscape is only the negation of the portrait flag, so there is no third state.
 */
fun AndroidViewModel.isLandscape(): Boolean {
    return !isPortrait()
}

fun AndroidViewModel.isTablet(): Boolean {
    val app = getApplication<PhoenixApplication>()
    return app.resources.getBoolean(R.bool.isTablet)
}

fun Activity.isPortrait(): Boolean {
    return resources.getBoolean(R.bool.isPortrait)
}

fun Activity.isLandscape(): Boolean {
    return !isPortrait()
}

fun Activity.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

fun Fragment.isPortrait(): Boolean {
    return resources.getBoolean(R.bool.isPortrait)
}

fun Fragment.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

fun Context.isPortrait(): Boolean {
    return resources.getBoolean(R.bool.isPortrait)
}

fun Context.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

/**
 * A Success passes its Option unchanged, so None still reaches success. A Failure whose throwable
 * is not an Exception is dropped without any callback, and the R returned by handledError is
 * discarded.
 */
fun <T: Any, R> Fragment.handleResponse(
    response: Try<Option<T>>,
    success: (Option<T>) -> Unit,
    handledError: (Exception) -> R
) {
    when (response) {
        is Try.Success -> success(response.value)
        is Try.Failure -> if (response.exception is Exception) handledError(response.exception as Exception)
    }
}

fun String.Companion.empty(): String = ""

/**
 * A class name longer than 23 characters keeps its first 23, so a 30-character name yields a tag
 * of 23 characters. This keeps tags within the length older Android versions accept for log tags.
 */
val Any.TAG: String
    get() {
        val name = this::class.java.simpleName
        return if (name.length > 23) {
            name.substring(0, 23)
        } else {
            name
        }
    }

/**
 * The start offset is the view's current position and the end offset is one full width to the
 * left. Width is read at call time, so an unmeasured view of width 0 does not move before action
 * runs.
 */
fun View.slideToLeft(duration: Long, action: () -> Unit) {
    TranslateAnimation(
        0f, -1.0f * this.width, 0f, 0f
    ).apply {
        this.duration = duration
        setAnimationListener(endListener(action))
        startAnimation(this)
    }
}

/**
 * Starts one width to the left and ends at the view's own position, so the view slides in from the
 * left.
 */
fun View.slideToRight(duration: Long, action: () -> Unit) {
    TranslateAnimation(
        -1.0f * this.width, 0f, 0f, 0f
    ).apply {
        this.duration = duration
        setAnimationListener(endListener(action))
        startAnimation(this)
    }
}

/**
 * Only the end callback does anything, so action runs once when the animation finishes.
 */
private fun endListener(action: () -> Unit) = object : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) = action()
}

@SuppressLint("ObsoleteSdkInt")
fun View.applyElevation(dp: Int) {
    // Elevation exists only from Lollipop on, and on older versions the call does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        this.elevation = AndroidCommons.dpToPixels(dp, this.context)
    }
}

fun ViewGroup.autoAnimate(duration: Long) {
    val transition = AutoTransition()
    transition.setDuration(duration)
    // Only layout changes made to this group after this call are animated, so callers must change
    // the children afterwards.
    TransitionManager.beginDelayedTransition(this, transition)
}

fun View.fade(duration: Long) {
    val transition = Fade(Fade.OUT)
    transition.setDuration(duration)
    transition.addTarget(this)
    // Fades only this view when it disappears, and the caller must still hide or remove it. The
    // cast throws if the view has no ViewGroup parent.
    TransitionManager.beginDelayedTransition(this.parent as ViewGroup, transition)
}

/**
 * Walks values by index, skipping null entries; keys are never passed. Being inline, action may
 * return from the caller.
 */
inline fun <T> SparseArray<T>.foreach(action: (T) -> Unit) {
    (0 until size()).forEach {
        valueAt(it)?.let(action)
    }
}

/**
 * Any context that is not an Activity is ignored without error.
 */
fun finishActivity(context: Context) {
    (context as? Activity)?.finish()
}

fun Activity.logError(clasz: String, message: String) {
    // Both logError variants send the same fixed subject, with clasz and message passed on as
    // given.
    LogEntriesService.logError(clasz, "Error on view.", message)
}

fun Fragment.logError(clasz: String, message: String) {
    LogEntriesService.logError(clasz, "Error on view.", message)
}

/**
 * Each bind stops the block at the first missing value. The result is None when extras are absent
 * or either key is missing, and Some(mId to dId) only when both strings exist.
 */
fun Intent.getPushIdentifiers(): Option<Pair<String, String>> = Option.fx {
    val mId = this@getPushIdentifiers.extras?.getString("key_adobe_mId").toOption().bind()
    val dId = this@getPushIdentifiers.extras?.getString("key_adobe_dId").toOption().bind()
    Pair(mId, dId)
}

private val corePackageNames = listOf(
    "com.beaufortgazette.android",
    "com.bellinghamherald.android",
    "com.bnd.android",
    "com.bradenton.android",
    "com.centredaily.android",
    "com.charlotteobserver.android",
    "com.elnoro.heraldsun",
    "com.miamiherald.droid.nuevo",
    "com.fresnobee.android",
    "com.kentucky.android",
    "com.heraldonline.android",
    "com.idahostatesman.android",
    "com.islandpacket.android",
    "com.kansascity.android",
    "com.ledgerenquirer.android",
    "com.elnoro.android.dc",
    "com.mercedsunstar.android",
    "com.herald.newsapp",
    "com.modbee.android",
    "com.thesunnews.android",
    "com.newsobserver.android",
    "com.ap.sacramento",
    "com.sanluisobispo.android",
    "com.elnoro.sierrastar.droid",
    "com.ap.star",
    "com.sunherald.android",
    "com.theolympian.android",
    "com.thestate.android",
    "com.macon.telegraph",
    "com.tricityherald.android",
    "com.kansas.android",
    "com.thenewstribune.android",
    "com.elnoro.dev.android"
)

/**
 * Matching is exact, so a package name differing in any character, such as one with an added
 * suffix, gives NICHE.
 */
fun getMarketType(context: Context) = when (context.packageName) {
    in corePackageNames -> {
        MarketType.CORE
    }
    else -> {
        MarketType.NICHE
    }
}

/**
 * Calculate the ByLine text to be presented with the NewsPhoto.
 */
fun Activity.getCurrentNewsByLine(currentNews: News): String = StoryDetailBaseUI.getByLineText()(
    currentNews,
    resources.getString(R.string.image_byline),
    resources.getString(R.string.image_byline_and)
)

/**
 * Calculate the ByLine text to be presented with the NewsPhoto.
 */
fun Context.getCurrentNewsByLine(currentNews: News): String = StoryDetailBaseUI.getByLineText()(
    currentNews,
    resources.getString(R.string.image_byline),
    resources.getString(R.string.image_byline_and)
)

/**
 * A plain Activity is itself a ContextWrapper and is not returned. The search continues into its
 * base context, as it does for any wrapper chain, until a FragmentActivity or a non-wrapper
 * context, which gives null.
 */
fun Context.getOwnerActivity(): FragmentActivity? {
    return when (this) {
        is FragmentActivity -> this
        is ContextWrapper -> this.baseContext.getOwnerActivity()
        else -> null
    }
}

/**
 * Uses an Either to let the handler tell an Activity from a Fragment.
 */
fun <T> Activity.handleViewData(o: T, handler: ViewHandler<T>, viewModel: BaseViewModel) {
    // The Activity goes on the left side of the Either.
    handler.handle(o, this.left(), viewModel)
}

/**
 * Uses an Either to let the handler tell an Activity from a Fragment.
 */
fun <T> Fragment.handleViewData(o: T, handler: ViewHandler<T>, viewModel: BaseViewModel) {
    // The Fragment goes on the right side of the Either.
    handler.handle(o, this.right(), viewModel)
}

/**
 * Use to hide keyboard from an Activity using either a View or the entire content
 */
fun Activity.hideSoftKeyboard(view: View? = null) {
    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // A view not yet attached has a null windowToken, so the elvis also falls back to the content
    // view's token in that case.
    val token = view?.windowToken ?: findViewById<View>(android.R.id.content).windowToken
    inputMethodManager.hideSoftInputFromWindow(token, 0)
}

/**
 * Use to hide keyboard from a Fragment using either a View or the entire content
 */
fun Fragment.hideSoftKeyboard(view: View? = null) {
    // When the fragment is not attached, activity is null and nothing happens.
    activity?.run {
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = view?.windowToken ?: this.findViewById<View>(android.R.id.content).windowToken
        inputMethodManager.hideSoftInputFromWindow(token, 0)
    }
}

/**
 * Trigger when detected motionEvent should be considered as an outside window event
 */
fun Activity.isClickOutside(context: Context, event: MotionEvent): Boolean {
    // A touch counts as outside when it is an ACTION_DOWN beyond the decor bounds plus slop, or an
    // ACTION_OUTSIDE event. Either way, a window without a decor view yet always gives false.
    val res = (event.action == MotionEvent.ACTION_DOWN && isOutOfBounds(this, context, event)) ||
            event.action == MotionEvent.ACTION_OUTSIDE
    return (window.peekDecorView() != null) && res
}

/**
 * Motion event has occurred outside of bounds
 */
private fun isOutOfBounds(activity: Activity, context: Context, event: MotionEvent): Boolean {
    val eventX = event.x.toInt()
    val eventY = event.y.toInt()
    val slop = ViewConfiguration.get(context).scaledWindowTouchSlop
    val decorView = activity.window.decorView
    // With a decor width of 1080 and a slop of 32, x = 1112 is still inside, x = 1113 is outside,
    // and x = -33 is outside.
    return (eventX < -slop) || (eventY < -slop) || (eventX > (decorView.width + slop)) || (eventY > (decorView.height + slop))
}

/**
 * Puts a fragment's screen back at rest, as before a loading state: the keyboard is hidden and no
 * field keeps the focus.
 */
fun resetFragmentState(fragment: Fragment) {
    // The keyboard is hidden through the content view's token, then focus is cleared. If the
    // fragment has no view, only the keyboard step applies.
    fragment.hideSoftKeyboard()
    fragment.view?.findFocus()?.clearFocus()
}
