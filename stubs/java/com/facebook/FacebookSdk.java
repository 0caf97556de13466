// Stand-in for the Facebook SDK, written for this app: there is no Facebook service here, so sign-in
// always succeeds for one stand-in account, whose values are the constants below (tests use them).
// sdkInitialize does nothing.
package com.facebook;

import android.content.Context;

/** SDK entry point and the stand-in account. */
public final class FacebookSdk {

    public static final String STANDIN_TOKEN = "fb-standin-token";
    public static final String STANDIN_USER_ID = "100";
    public static final String STANDIN_NAME = "Standin User";
    public static final String STANDIN_FIRST_NAME = "Standin";
    public static final String STANDIN_LAST_NAME = "User";
    public static final String STANDIN_EMAIL = "standin.user@example.com";
    public static final String STANDIN_GENDER = "male";

    private FacebookSdk() {
    }

    /**
     * The SDK's sdkInitialize reads the application id from the manifest; nothing here does.
     */
    public static void sdkInitialize(Context context) {
    }
}
