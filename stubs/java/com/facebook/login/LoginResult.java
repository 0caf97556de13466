// Stand-in for the Facebook SDK's LoginResult, written for this app: only the access token.
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful login. */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
