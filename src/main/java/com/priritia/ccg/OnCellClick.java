/*
 * Callback for a tapped cell, given its position and its view.
 */
package com.priritia.ccg;

import android.view.View;

public interface OnCellClick {
    void cellClicked(int position, View view);
}
