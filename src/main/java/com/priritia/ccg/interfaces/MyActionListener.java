/*
 * Callback interface whose single method receives one untyped object.
 */
package com.priritia.ccg.interfaces;

public interface MyActionListener {

    public void onAction(Object obj);
}
