/*
 * Stand-in for the Qualtrics Digital SDK (not served here): the answer of targeting, with the survey
 * URL when it passed.
 */
package com.qualtrics.digital;

public class TargetingResult {

    private final boolean passed;
    private final String surveyUrl;
    private final Qualtrics owner;

    TargetingResult(boolean passed, String surveyUrl, Qualtrics owner) {
        this.passed = passed;
        this.surveyUrl = surveyUrl;
        this.owner = owner;
    }

    public boolean passed() {
        return passed;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void recordImpression() {
        owner.recordImpression();
    }

    public void recordClick() {
        owner.recordClick();
    }
}
