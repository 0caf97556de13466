/*
 * Pairs a choice's title with whether it is checked; toString gives the title wherever the object
 * is shown as text.
 */
package com.priritia.ccg.wrapper;

public class MultibleChoiceWrapper {
    public String title;
    public boolean isChecked;

    public MultibleChoiceWrapper(String title, boolean isChecked) {
        this.title = title;
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        return title;
    }
}
