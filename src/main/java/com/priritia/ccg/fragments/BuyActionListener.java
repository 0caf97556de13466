/*
 * Dialog-button callback that buys the course at a fixed list position through
 * CoursesListFragment.buy when the action is "finish"; other actions are ignored.
 */
package com.priritia.ccg.fragments;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.database.courseDatabase;

class BuyActionListener implements OnActionListener {
    final CoursesListFragment listFragment;
    final int position;

    BuyActionListener(CoursesListFragment coursesListFragment, final int position) {
        listFragment = coursesListFragment;
        this.position = position;
    }

    @Override
    public void onAction(Object action) {
        if ("finish".equals(action)) {
            // The item is looked up at click time by its saved position, so a reloaded adapter may
            // return a different course.
            listFragment.buy((courseDatabase) listFragment.adapter.getItem(position));
        }
    }
}
