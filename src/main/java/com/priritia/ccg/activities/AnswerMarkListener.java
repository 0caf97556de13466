/*
 * Records the mark for one card when fired, handing the adapter item at the stored position to the
 * activity's addMarks; the position wraps modulo the item count, so position 5 with 4 items reads
 * item 1.
 */
package com.priritia.ccg.activities;

import com.priritia.ccg.adapter.BaseCardAdapter;
import com.priritia.ccg.interfaces.MyActionListener;

 class AnswerMarkListener implements MyActionListener {
	final int position;
	final BaseCardAdapter adapter;
	 final HorizontalTestPlayActivity outer;

	AnswerMarkListener(HorizontalTestPlayActivity outer, BaseCardAdapter baseCardAdapter, int position) {
		 this.outer = outer;
		 this.adapter = baseCardAdapter;
		this.position = position;
	}

	@Override
	public void onAction(Object successAnswerMark) {
		this.outer.addMarks(this.adapter.getitems().get(this.position % this.adapter.getitems().size()));
	}
}
