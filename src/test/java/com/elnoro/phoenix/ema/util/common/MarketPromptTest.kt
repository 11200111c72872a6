/*
 * Exercises AndroidCommons.handleMarketPrompt for both MarketType values against a plain
 * Application, counting how often onPrompt fires. For a niche market, a fresh install fires the
 * prompt but returns false, and skipPrompt forces false. After an update it returns true until
 * onboarding is marked shown. For a core market it returns true only when showSnackBarShown is
 * set, and false once onboarding is recorded. The saved version code and the onboarding flag
 * persist between calls, so the order of calls in each test decides the results.
 */
package com.elnoro.phoenix.ema.util.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MarketPromptTest {

    private val context = RuntimeEnvironment.getApplication()
    private var prompts = 0
    /**
     * Ends with Unit so the lambda is typed () -> Unit rather than returning the Int from
     * prompts++.
     */
    private val onPrompt = { prompts++; Unit }

    /**
     * Putting lastUpdateTime one millisecond after firstInstallTime makes the package look
     * updated. The new versionCode is what a later saveAppVersionCode records.
     */
    private fun updateInstalledApp(versionCode: Int) {
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        info.lastUpdateTime = info.firstInstallTime + 1
        @Suppress("DEPRECATION")
        info.versionCode = versionCode
    }

    @Test
    fun nicheMarketPromptsOnUpdatesAndUntilOnboardingIsShown() {
        // This app's package is not a core market.
        assertEquals(MarketType.NICHE, getMarketType(context))
        // A fresh install records the prompt but opens home; skipping wins over everything.
        assertFalse(AndroidCommons.handleMarketPrompt(context, MarketType.NICHE, skipPrompt = false, onPrompt = onPrompt))
        // skipPrompt = true returns false even on this fresh install, and the count below shows it
        // did not fire onPrompt.
        assertFalse(AndroidCommons.handleMarketPrompt(context, MarketType.NICHE, skipPrompt = true, onPrompt = onPrompt))
        // Exactly one of the two calls above fired onPrompt.
        assertEquals(1, prompts)

        updateInstalledApp(2)
        assertTrue(AndroidCommons.handleMarketPrompt(context, MarketType.NICHE, onPrompt = onPrompt))
        AndroidCommons.saveAppVersionCode(context)
        assertTrue(AndroidCommons.handleMarketPrompt(context, MarketType.NICHE, onPrompt = onPrompt))
        AndroidCommons.setOnboardingShown(context, true)
        assertFalse(AndroidCommons.handleMarketPrompt(context, MarketType.NICHE, onPrompt = onPrompt))
        // Of the three calls after the update, only one added to the count, even though two of
        // them returned true.
        assertEquals(2, prompts)
    }

    @Test
    fun coreMarketPromptsOnlyWhenAskedTo() {
        assertFalse(AndroidCommons.handleMarketPrompt(context, MarketType.CORE, showSnackBarShown = false, onPrompt = onPrompt))
        assertTrue(AndroidCommons.handleMarketPrompt(context, MarketType.CORE, showSnackBarShown = true, onPrompt = onPrompt))
        // Only one of the two calls above fired onPrompt.
        assertEquals(1, prompts)
        AndroidCommons.saveAppVersionCode(context)
        AndroidCommons.setOnboardingShown(context, true)
        // With the version code saved and onboarding marked shown, the core market returns false
        // even with showSnackBarShown set.
        assertFalse(AndroidCommons.handleMarketPrompt(context, MarketType.CORE, showSnackBarShown = true, onPrompt = onPrompt))
    }
}
