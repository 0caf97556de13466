// Stand-in for the Facebook SDK's AccessToken, written for this app: the stand-in account's token
// (FacebookSdk.STANDIN_TOKEN / STANDIN_USER_ID), current from a login until logOut. No expiry or
// permissions.
package com.facebook;

/** A sign-in token. */
public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only a field here; the SDK also caches and broadcasts the new token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
