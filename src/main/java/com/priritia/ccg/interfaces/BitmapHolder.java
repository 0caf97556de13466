/*
 * Interface with two no-argument methods, retainImage and recycleImage.
 */
package com.priritia.ccg.interfaces;

public interface BitmapHolder {

    void retainImage();

    void recycleImage();

}
