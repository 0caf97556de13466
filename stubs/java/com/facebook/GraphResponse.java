// Stand-in for the Facebook SDK's GraphResponse, written for this app: only getError(), null for the
// stand-in account's answer (a FacebookException here rather than the SDK's error class).
package com.facebook;

/** The answer to a graph request. */
public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
