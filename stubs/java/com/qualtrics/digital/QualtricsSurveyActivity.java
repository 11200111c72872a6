/*
 * Stand-in for the Qualtrics Digital SDK (not served here): the survey screen shows the survey
 * page given in the "targetURL" extra in a WebView.
 */
package com.qualtrics.digital;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class QualtricsSurveyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetUrl = getIntent().getStringExtra("targetURL");
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle("Survey");
        if (targetUrl != null) {
            webView.loadUrl(targetUrl);
        }
    }
}
