/*
 * Stand-in for the OneTrust publishers SDK (not served here): a plain consent screen that shows the
 * domain id it was opened for and returns RESULT_OK when left.
 */
package com.onetrust.otpublisherssdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OTConsentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Privacy preferences");
        TextView text = new TextView(this);
        text.setText("Privacy preferences (" + getIntent().getStringExtra(OTPublishersSDK.EXTRA_DOMAIN_ID) + ")");
        setContentView(text);
        setResult(RESULT_OK);
    }
}
