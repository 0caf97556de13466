/*
 * Listener tied to one adapter position; firing it hands that card to the activity's addMarks,
 * which saves its mark.
 */
package com.priritia.ccg.activities;

import com.priritia.ccg.adapter.BaseCardAdapter;
import com.priritia.ccg.interfaces.MyActionListener;

class AddMarkListener implements MyActionListener {

    final HorizontalTestPlayActivityNEW owner;
    final BaseCardAdapter adapter;
    final int position;

    AddMarkListener(HorizontalTestPlayActivityNEW owner, BaseCardAdapter adapter, int position) {
        this.owner = owner;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onAction(Object data) {
        // The modulo wraps the position, so position 7 over 5 items picks item 2.
        owner.addMarks(adapter.getItems().get(position % adapter.getItems().size()));
    }

}
