/*
 * Pairs a menu title with an int drawable reference; toString gives the title.
 */
package com.priritia.ccg.wrapper;

public class SideMenuWrapper {
    public String title;
    public int drawable;

    public SideMenuWrapper(String title, int drawable) {
        this.drawable = drawable;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
