/*
 * Stand-in for the Qualtrics Digital SDK (not served here): receives the answer of
 * Qualtrics.evaluateTargetingLogic.
 */
package com.qualtrics.digital;

public interface IQualtricsCallback {
    void run(TargetingResult result);
}
