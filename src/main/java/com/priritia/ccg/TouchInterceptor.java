/*
 * A list for reordering rows by dragging. With a drop listener set, a down on a row is taken by
 * onInterceptTouchEvent. onTouchEvent then reports the move on the up, finding the target row with
 * dropPosition.
 */
package com.priritia.ccg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: a touch that goes down on one row and comes up
 * on another calls DropListener.drop(from, to). Without a drop listener it is a plain ListView.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    /**
     * The row under the gesture's down, or INVALID_POSITION when no drag is running. onTouchEvent
     * handles events itself only while this is valid.
     */
    private int mDragPos = INVALID_POSITION;

    public TouchInterceptor(Context context) {
        super(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDropListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragPos = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (mDragPos != INVALID_POSITION) {
                // The drag belongs to this list, not to a swiping or scrolling parent.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Intercepting at the down means neither the rows nor the list's own scrolling see
                // this gesture; onTouchEvent gets all of it.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDropListener == null || mDragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                int from = mDragPos;
                // Only the height counts. With row bottoms at 100, 200 and 300 and first visible
                // position 5, an up at y 150 drops on position 6.
                int to = dropPosition((int) ev.getY());
                mDragPos = INVALID_POSITION;
                getParent().requestDisallowInterceptTouchEvent(false);
                // Dropping on the start row, or with no rows shown, calls nothing; the drag state
                // is cleared either way.
                if (to != INVALID_POSITION && to != from) {
                    mDropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragPos = INVALID_POSITION;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Every event of a drag is consumed, so moves neither scroll the list nor click a row.
        return true;
    }

    /**
     * The row at height y: the first row whose bottom is below y, or the last row when y is past
     * them all.
     */
    private int dropPosition(int y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return count == 0 ? INVALID_POSITION : getLastVisiblePosition();
    }
}
