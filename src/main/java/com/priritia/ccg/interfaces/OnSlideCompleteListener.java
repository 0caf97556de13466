/*
 * Single-method callback that receives a view and a Direction value.
 */
package com.priritia.ccg.interfaces;

import android.view.View;

import com.priritia.ccg.enums.Direction;

public interface OnSlideCompleteListener {
    void onSlideComplete(View view, Direction direction);
}
