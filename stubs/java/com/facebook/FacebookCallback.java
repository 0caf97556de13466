// Stand-in for the Facebook SDK's FacebookCallback, written for this app: the stand-in login only
// ever calls onSuccess.
package com.facebook;

/** The outcome of a login. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
