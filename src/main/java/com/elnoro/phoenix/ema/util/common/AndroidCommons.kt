/*
 * Static helpers grouped in one companion object, covering several areas. Memoized lambdas look up
 * section types, content types and names in the application-wide section map. Small flags live in
 * separate preference files through PreferenceHelper. The market-prompt decision combines install
 * time, stored version code and the onboarding flag. Other helpers build share and photo-viewer
 * intents, read device and screen metrics, and check a stored edition JWT against its session
 * claim.
 */
package com.elnoro.phoenix.ema.util.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.DimenRes
import androidx.core.app.NotificationManagerCompat
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.syntax.function.memoize
import com.apptentive.android.sdk.Apptentive
import com.auth0.android.jwt.JWT
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.PhotoViewerActivity
import io.reactivex.Completable
import java.io.Serializable
import java.util.Date

class AndroidCommons {

    companion object {
        /**
         * The section is looked up by exact key in the top-level map first; only on a miss are
         * regular sections' subsections searched by name. The result is cached per name by
         * memoize, so a name resolved once keeps its answer even if PhoenixApplication.sections
         * changes later.
         */
        val sectionContentTypeResolver: (String) -> String = { sectionName: String ->
            val section = PhoenixApplication.sections[sectionName]
            section?.contentType ?: regularSectionContentType(sectionName)
        }.memoize()

        /**
         * Walks regular sections in the map's value order and takes the first subsection whose
         * name matches. It gives an empty string both when nothing matches and when the matching
         * subsection has a null contentType.
         */
        private fun regularSectionContentType(sectionName: String): String {
            val regularSections = PhoenixApplication.sections.values.filterIsInstance<RegularSection>()
            regularSections.forEach {
                val subSection = it.subSections?.firstOrNull { currentSection ->
                    currentSection.name == sectionName
                }
                subSection?.let {
                    // This return exits regularSectionContentType itself, not just the lambda, so
                    // the loop stops at the first matching subsection.
                    return subSection.contentType.orEmpty()
                }
            }

            return ""
        }

        /**
         * Follows the same lookup-then-subsection path as sectionContentTypeResolver but yields
         * type. It is also memoized per name, so later changes to the section map are not seen for
         * cached names.
         */
        val sectionTypeResolver: (String) -> String = { sectionName: String ->
            val section = PhoenixApplication.sections[sectionName]
            section?.type ?: regularSectionType(sectionName)
        }.memoize()

        /**
         * The first subsection with a matching name wins, through the non-local return from
         * forEach. An empty string means no match or a null type.
         */
        private fun regularSectionType(sectionName: String): String {
            val regularSections = PhoenixApplication.sections.values.filterIsInstance<RegularSection>()
            regularSections.forEach {
                val subSection = it.subSections?.firstOrNull { currentSection ->
                    currentSection.name == sectionName
                }
                subSection?.let {
                    return subSection.type.orEmpty()
                }
            }

            return ""
        }

        /**
         * Memoized on the pair of arguments, so the same id with a different default is a separate
         * cache entry.
         */
        val sectionNameByIdResolver: (String, String) -> String = { sectionId: String, defaultSectionName: String ->

            // The first matching section decides the result; without a match the default is used
            var resolvedName = defaultSectionName
            val regularSections = PhoenixApplication.sections.values.filterIsInstance<RegularSection>()
            for (regularSection in regularSections) {
                // The section's own id and its subsections' ids need an exact match.
                if ( regularSection.sectionId == sectionId ) {
                    // A matching section with a null name yields an empty string, not
                    // defaultSectionName.
                    resolvedName = regularSection.name.orEmpty()
                    break
                } else {
                    // Subsections are searched only when the parent section's own id did not
                    // match.
                    val subSection = regularSection.subSections?.firstOrNull { currentSection ->
                        currentSection.sectionId == sectionId
                    }
                    if (subSection != null) {
                        resolvedName = subSection.name.orEmpty()
                        break
                    }
                }
            }

            resolvedName
        }.memoize()

        fun isFeatureDisabled(): Boolean {
            return false
        }

        fun isSdkAtLeast(sdkVersion: Int): Boolean {
            return Build.VERSION.SDK_INT >= sdkVersion
        }

        /**
         * Reads from its own preference file and defaults to false when setQaEnvironment has never
         * written a value.
         */
        fun isQaEnvironment(context: Context): Boolean {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-is-qa-environment")
            return preferenceAccessor.sharedPreferences.getBoolean("key-is-qa-environment", false)
        }

        /**
         * The stored code defaults to -1, so before saveAppVersionCode has ever run, any installed
         * version counts as updated. Example: stored 41 and installed 42 gives true; once
         * saveAppVersionCode stores 42, it gives false until the next upgrade.
         */
        fun isAppUpdated(context: Context): Boolean {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-app-version-code")
            val localVersionCode = preferenceAccessor.sharedPreferences.getInt("key-app-version-code", -1)
            val appVersionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            return localVersionCode < appVersionCode
        }

        /**
         * The list is cast to Serializable to go into the intent, so the caller must pass a list
         * whose runtime class is Serializable, such as ArrayList.
         */
        fun openPhotoViewer(activity: Activity, leadItems: List<LeadItem>,
                            currentNews: News, byLine: String) {
            val intent = Intent(activity, PhotoViewerActivity::class.java)
            intent.putExtra("newsTitle", currentNews.title.orEmpty())
            intent.putExtra("leadItem", leadItems as Serializable)
            intent.putExtra("sectionName", currentNews.showsInSection)
            intent.putExtra("newsId", currentNews.id.orEmpty())
            intent.putExtra("newsByLine", byLine)
            intent.putExtra("newsUrlKey", currentNews.url)
            activity.startActivity(intent)
            // Called right after startActivity so the expand animation applies to this launch.
            activity.overridePendingTransition(R.anim.expand_in, R.anim.no_change)
        }

        fun setEditionJwtToken(context: Context, jwt: String) {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-eedition-jwt-token")
            preferenceAccessor.putValue("key-eedition-jwt-token", jwt)
        }

        fun setAppDirectConversion(context: Context, conversion: Int) {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-app-direct-conversion")
            preferenceAccessor.putValue("key-app-direct-conversion", conversion)
        }

        fun setOnboardingShown(context: Context, shown: Boolean){
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-onboarding-screen")
            preferenceAccessor.putValue("key-onboarding-screen", shown)
        }

        fun setQaEnvironment(context: Context, isQa: Boolean): Completable{
            return Completable.fromRunnable {
                // Written with useCommit = true, unlike the read in isQaEnvironment. Nothing is
                // written until the Completable is subscribed.
                PreferenceHelper.forContext(context, "preference-is-qa-environment", useCommit = true).putValue("key-is-qa-environment", isQa)
            }
        }

        /**
         * Sends an Apptentive event first. Then a text/plain ACTION_SEND intent carrying the story
         * text is built, and an ACTION_PICK_ACTIVITY chooser is started for it. With
         * ACTION_PICK_ACTIVITY the selection is returned to the activity under
         * HomeActivity.SHARE_REQUEST_CODE instead of being launched directly.
         */
        @Suppress("DEPRECATION")
        fun shareStory(activity: Activity, text: String, currentSectionTitle: String,
                       storyTitle: String, params: Map<String, String>) {

            Apptentive.engage(activity, "share_story")

            val TARGETED_SHARE = ArrayList<Intent>()
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, text)
            share.type = "text/plain"

            val resInfo = activity.packageManager.queryIntentActivities(share, 0)
            // When no installed activity handles text/plain sends, nothing is started, though the
            // Apptentive event has already been sent.
            if (!resInfo.isEmpty()) {
                for (resolveInfo in resInfo) {
                    // Each per-package intent carries only the type and the target package; the
                    // story text is set only on share.
                    val targetedShareIntent = Intent(android.content.Intent.ACTION_SEND)
                    targetedShareIntent.type = "text/plain"
                    val packageName = resolveInfo.activityInfo.packageName.lowercase()
                    targetedShareIntent.setPackage(packageName)
                    TARGETED_SHARE.add(targetedShareIntent)
                }
                val chooserIntent = Intent()
                chooserIntent.action = Intent.ACTION_PICK_ACTIVITY
                chooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.share_story_title))
                chooserIntent.putExtra(Intent.EXTRA_INTENT, share)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, TARGETED_SHARE.toTypedArray())
                share.putExtra("currentSectionTitle", currentSectionTitle)
                share.putExtra("storyTitle", storyTitle)
                // params must be a HashMap at runtime for this cast to succeed.
                share.putExtra("params", params as HashMap<String, String>)
                activity.startActivityForResult(chooserIntent, HomeActivity.SHARE_REQUEST_CODE)
            }
        }

        /**
         * Returns whether the prompt applies. For each market type, onPrompt is invoked only in
         * the fresh-install and app-updated branches.
         */
        fun handleMarketPrompt(context: Context, marketType: MarketType, showSnackBarShown: Boolean = false,
                               skipPrompt: Boolean = false, onPrompt: (() -> Unit)? = null): Boolean {
            return when (marketType) {
                MarketType.CORE -> handleRegularMarketPrompt(skipPrompt, showSnackBarShown, context, onPrompt)
                MarketType.NICHE -> handleNominalMarketPrompt(skipPrompt, context, onPrompt)
            }
        }

        /**
         * Checks run in order. skipPrompt gives false. A fresh install invokes onPrompt but still
         * returns false. An update invokes onPrompt and returns true. Otherwise the result is true
         * only while onboarding has not been shown. Fresh install is tested before isAppUpdated,
         * which would also be true on a first run because of its -1 default.
         */
        private fun handleNominalMarketPrompt(skipPrompt: Boolean, context: Context, onPrompt: (() -> Unit)?): Boolean {
            return when {
                skipPrompt -> false
                isFreshInstall(context) -> {
                    onPrompt?.invoke()
                    false
                }
                isAppUpdated(context) -> {
                    onPrompt?.invoke()
                    true
                }
                else -> !isOnboardingShown(context)
            }
        }

        /**
         * Every true result here needs showSnackBarShown. Example: with showSnackBarShown true, a
         * fresh install and no onboarding, onPrompt runs and true is returned. With
         * showSnackBarShown false, the result is false whatever the install state.
         */
        private fun handleRegularMarketPrompt(skipPrompt: Boolean, showSnackBarShown: Boolean,
                                              context: Context, onPrompt: (() -> Unit)?): Boolean {
            if (skipPrompt) {
                return false
            }


            return if(showSnackBarShown && isFreshInstall(context) && !isOnboardingShown(context)) {
                onPrompt?.invoke()
                true
            } else if (showSnackBarShown && isAppUpdated(context)) {
                onPrompt?.invoke()
                true
            } else if (showSnackBarShown && !isOnboardingShown(context)) {
                true
            } else {
                false
            }
        }

        /**
         * Equal first-install and last-update times mean the package has not been updated since it
         * was installed.
         */
        fun isFreshInstall(context: Context): Boolean {
            return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime ==
                    context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        }

        /**
         * Records the installed version code so isAppUpdated reports false until a newer build is
         * installed; the market-prompt checks read the old value only if they run before this.
         */
        fun saveAppVersionCode(context: Context) {
            val appVersionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-app-version-code")
            preferenceAccessor.putValue("key-app-version-code", appVersionCode)
        }

        fun isOnboardingShown(context: Context): Boolean {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-onboarding-screen")
            return preferenceAccessor.sharedPreferences.getBoolean("key-onboarding-screen", false)
        }

        /**
         * Returns -1 when setAppDirectConversion has never been called.
         */
        fun getAppDirectConversion(context: Context) : Int {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-app-direct-conversion")
            return preferenceAccessor.sharedPreferences.getInt("key-app-direct-conversion", -1)
        }

        /**
         * Packages not listed get a label built from the raw package name, e.g. "Share
         * org.example.app".
         */
        fun getShareLabel(packageName: String): String {
            val title: String
            when (packageName) {
                "com.android.mms" -> title = "Share SMS"
                "com.google.android.gm" -> title = "Share Gmail"
                "com.twitter.android" -> title = "Share Twitter"
                "com.google.android.apps.plus" -> title = "Share Google+"
                "com.facebook.katana" -> title = "Share Facebook"
                "com.android.email" -> title = "Share Email"
                else -> title = "Share $packageName"
            }
            return title
        }

        val sdkVersion: Int
            get() = Build.VERSION.SDK_INT

        val deviceBrand: String
            get() = Build.BRAND

        val deviceModel: String
            get() = Build.MODEL

        fun getOsVersion(): String = Build.VERSION.RELEASE

        fun getAppVersion(): String = PhoenixApplication.instance.packageManager
                .getPackageInfo(PhoenixApplication.instance.packageName, 0).versionName.orEmpty()

        /**
         * Multiplies by the resource density, e.g. 16 dp at density 2.0 gives 32f pixels.
         */
        fun dpToPixels(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density

        fun getOrientation(context: Context): String =
            if (context.isPortrait()) "portrait" else "landscape"

        @SuppressLint("HardwareIds")
        fun getAndroidId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, "android_id")

        fun getDeviceType(context: Context): String =
            if (context.isTablet()) "tablet" else "phone"

        /**
         * A null context, or one without resources, gives 0.
         */
        fun getDimenPixels(@DimenRes resId: Int, context: Context?): Int =
            context?.resources?.getDimensionPixelSize(resId) ?: 0


        /**
         * Converts the pixel width to dp, scales it by convertToWidthUnits, floors it at 360, then
         * converts back to pixels. Example: 1080 px at density 3 is 360 dp, scaled to 126.5625, so
         * the floor gives 360 × 3 = 1080f. 2560 px at density 1 scales to 900, giving 900f. The
         * result is never below 360 × density.
         */
        fun getClampedScreenWidth(context: Context): Float {
            val density = getDensity(context)
            val screenWidth = convertToWidthUnits(getScreenWidth(context).toFloat() / density)
            return (if (screenWidth > 360f) screenWidth else 360f) * density
        }

        fun areNotificationsEnabled(context : Context): Boolean {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        /**
         * A case-insensitive "home" outside a story page gives Home. Any other non-empty name
         * gives Section, or Story when isStoryPage is true, including "home". An empty name always
         * gives Other.
         */
        fun getPageLevel(sectionName: String, isStoryPage: Boolean = false): OmnitureService.PageLevel {
            return if (sectionName.equals("home", ignoreCase = true) and !isStoryPage)
                OmnitureService.PageLevel.Home
            else if (sectionName.isNotEmpty() and !isStoryPage)
                OmnitureService.PageLevel.Section
            else if (sectionName.isNotEmpty() and isStoryPage)
                OmnitureService.PageLevel.Story
            else
                OmnitureService.PageLevel.Other
        }

        // Scales a width by 360 / 1024
        fun convertToWidthUnits(f: Float): Float {
            return f * .3515625f
        }

        /**
         * Reads density from the default display's metrics through WindowManager rather than from
         * context resources.
         */
        fun getDensity(context: Context) : Float {
            val displayMetrics = DisplayMetrics()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            return displayMetrics.density
        }

        fun getScreenHeight(context: Context?): Int {
            val displayMetrics = DisplayMetrics()
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            return height
        }

        fun getScreenWidth(context: Context?): Int {
            val displayMetrics = DisplayMetrics()
            val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            return width
        }

        /**
         * Looks up the platform's status_bar_height dimension by name. The result stays 0 for a
         * null context or when the identifier lookup returns 0.
         */
        fun getStatusBarHeight(context: Context?) : Int {
            var result = 0
            context?.let {ctx ->
                val resourceId = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
                if(resourceId > 0){
                    result = ctx.resources.getDimensionPixelSize(resourceId)
                }
            }
            return result
        }

        /**
         * An empty stored string, which is also the default when no token was saved by
         * setEditionJwtToken, gives None without parsing.
         */
        fun getValidEditionJwt(context: Context): Option<String> {
            val preferenceAccessor = PreferenceHelper.forContext(context, "preference-eedition-jwt-token")
            val jwt = preferenceAccessor.sharedPreferences.getString("key-eedition-jwt-token", "") as String
            return if (jwt.isNotEmpty()) validateJwt(jwt) else None
        }

        /**
         * The session claim is compared as epoch seconds with the current time divided by 1000. A
         * session value 60 above the current second gives Some; an equal or smaller value gives
         * None. A missing claim reads as 0 and gives None, and any parse exception also gives
         * None.
         */
        private fun validateJwt(jwt: String): Option<String> {
            return try {
                val editionToken = JWT(jwt)
                if ((editionToken.getClaim("session").asLong() ?: 0L) > Date().time / 1000) {
                    Some(jwt)
                } else {
                    None
                }
            } catch (e: Exception) {
                None
            }
        }

        /**
         * True once the application-wide section map holds at least one entry; the resolvers above
         * search this same map.
         */
        fun hasSections(): Boolean {
            return PhoenixApplication.sections.isEmpty().not()
        }

        fun hasNoSections(): Boolean {
            return hasSections().not()
        }

    }
}
