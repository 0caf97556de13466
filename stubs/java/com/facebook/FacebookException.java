// Stand-in for the Facebook SDK's FacebookException, written for this app: the type the app's error
// handling names; the stand-in never raises it.
package com.facebook;

/** A Facebook SDK failure. */
public class FacebookException extends RuntimeException {
}
