// Stand-in for the Facebook SDK's CallbackManager, written for this app: the stand-in login answers
// without an activity result, so onActivityResult has nothing to deliver and returns false.
package com.facebook;

import android.content.Intent;

/** Routes activity results to login callbacks. */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
