// Stand-in for the Facebook SDK (not served here). The login starts an intent with no UI behind
// it for request code LOGIN_REQUEST_CODE; a result RESULT_OK whose intent carries the extra
// EXTRA_ACCESS_TOKEN is a successful login, any other result a cancelled one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "facebookAccessToken";

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    /**
     * The permissions argument is ignored here, while the SDK asks the user to grant them.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(fragment.requireContext().getPackageName());
        fragment.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager instanceof LoginCallbackManager) {
            ((LoginCallbackManager) callbackManager).callback = callback;
        }
    }

    public static class LoginCallbackManager implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE) {
                return false;
            }
            if (callback != null) {
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken accessToken = new AccessToken(token);
                    INSTANCE.currentAccessToken = accessToken;
                    callback.onSuccess(new LoginResult(accessToken));
                } else {
                    // Any result other than a RESULT_OK carrying a token counts as cancelled here,
                    // and onError is never called, while the SDK reports login errors through it.
                    callback.onCancel();
                }
            }
            return true;
        }
    }
}
