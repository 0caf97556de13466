/*
 * Callback that receives a finished call's result as a plain Object.
 */
package com.priritia.ccg;

public interface AfterLoadListener {
    void afterCall(Object object);
}
