// Stand-in for the Facebook SDK's FacebookAuthorizationException, written for this app: the type the
// app's error handling names; the stand-in never raises it.
package com.facebook;

/** A failed authorization. */
public class FacebookAuthorizationException extends FacebookException {
}
