/*
 * Stand-in for the Qualtrics Digital SDK (not served here): the answer of targeting, with the survey
 * URL when it passed.
 */
package com.qualtrics.digital;

import android.util.Log;

public class TargetingResult {

    private final boolean passed;
    private final String surveyUrl;

    TargetingResult(boolean passed, String surveyUrl) {
        this.passed = passed;
        this.surveyUrl = surveyUrl;
    }

    public boolean passed() {
        return passed;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void recordImpression() {
        Log.i("Qualtrics", "impression " + surveyUrl);
    }

    public void recordClick() {
        Log.i("Qualtrics", "click " + surveyUrl);
    }
}
