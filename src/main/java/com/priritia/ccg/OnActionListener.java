/*
 * Callback with one untyped value; fetch uses it for download progress text.
 */
package com.priritia.ccg;

public interface OnActionListener {
    void onAction(Object data);
}
