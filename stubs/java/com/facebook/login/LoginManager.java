// Stand-in for the Facebook SDK's LoginManager, written for this app: logInWithReadPermissions signs in
// the stand-in account (FacebookSdk's constants) at once, without a login screen: it makes its token
// current and calls the registered callback's onSuccess on the main thread (directly when called
// there). Permissions are ignored; logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

/** Signs in and out. */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores callbackManager; the SDK's version registers the callback with it, and login results
     * arrive through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = new AccessToken(FacebookSdk.STANDIN_TOKEN, FacebookSdk.STANDIN_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) return;
        Runnable success = new Runnable() {
            @Override
            public void run() {
                target.onSuccess(new LoginResult(token));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) success.run();
        else new Handler(Looper.getMainLooper()).post(success);
    }

    public void logOut() {
        // The SDK's logOut also clears the current Profile; this only drops the token.
        AccessToken.setCurrentAccessToken(null);
    }
}
