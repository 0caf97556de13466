/*
 * Defines what a wheel asks of its adapter: the item count, the view at an index and a view for a
 * slot with no item, each of which may reuse a convertView.
 */
package com.priritia.ccg.views.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a wheel needs from its adapter: how many items, the view of each, and a view for an empty
 * slot.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);
}
