// Stand-in for the Facebook SDK (not served here): routes the login activity result to the
// callback registered with LoginManager.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.LoginCallbackManager();
        }
    }
}
