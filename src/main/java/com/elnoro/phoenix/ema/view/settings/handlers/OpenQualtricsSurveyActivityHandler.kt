/*
 * Opens a Qualtrics survey for a SurveyEvent, but only when Qualtrics targeting logic passes.
 * perform takes the fragment's context and hands it to openQualtricsSurveyActivity, which sets the
 * market and platform properties, evaluates targeting, and launches QualtricsSurveyActivity from
 * the callback with the survey URL.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.maybe
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.SurveyEvent
import com.qualtrics.digital.Qualtrics
import com.qualtrics.digital.QualtricsSurveyActivity

/**
 * Class to handle navigation to [QualtricsSurveyActivity].
 */
object OpenQualtricsSurveyActivityHandler : ViewHandler<SurveyEvent> {

    private fun openQualtricsSurveyActivity(context: Context) {
        val market = context.getString(R.string.qualtrics_market_name)

        // Properties are set before evaluation so the targeting rules can read them; the market
        // value comes from a string resource.
        Qualtrics.instance().properties.setString("market", market)
        Qualtrics.instance().properties.setString("version", "Android");

        // maybe runs its block only when passed() is true, so a failed rule records nothing and
        // opens no survey.
        Qualtrics.instance().evaluateTargetingLogic({ result ->
            result.passed().maybe {
                //call this when a targeting rule is met (and the prompt is seen)
                result.recordImpression()
                result.recordClick()

                val intent = Intent(context, QualtricsSurveyActivity::class.java)
                intent.putExtra("targetURL", result.surveyUrl)
                context.startActivity(intent)
            }
        })
    }


    override fun <V : BaseViewModel> SurveyEvent.perform(
        context: Either<Activity, Fragment>, viewModel: V
    ) {
        context.map { openQualtricsSurveyActivity(it.requireContext()) }
    }
}
