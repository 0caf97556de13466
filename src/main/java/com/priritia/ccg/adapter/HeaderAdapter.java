package com.priritia.ccg.adapter;

import android.view.View;

/**
 * Lets a list tell which positions are row or column headers and build their views.
 */
public interface HeaderAdapter {
    View getHeaderView(View convertView, int position);

	 /**
     * Returns true if the given position is a row header.
     */
    public boolean isRowHeader(int position);
    
    /**
     * Returns true if the given position is a column header.
     */
    public boolean isColumnHeader(int position);
}
