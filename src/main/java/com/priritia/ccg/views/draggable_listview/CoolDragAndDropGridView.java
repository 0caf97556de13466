/*
 * Follows the finger over the grid's laid-out children so that a long press can start a drag that
 * the adapter hears about. dispatchTouchEvent records every touch and the child under ACTION_DOWN,
 * then feeds the gesture detector. The detector's long press calls the item long-click listener,
 * which may call startDragAndDrop; that cancels the gesture for the children and raises the
 * dragged child. From then on, dispatchTouchEvent handles moves and the lift itself until the drop
 * clears mDragFrom. A child's index is used as its adapter position, which holds because the
 * parent grid builds one child per item in order.
 */
package com.priritia.ccg.views.draggable_listview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A SpanVariableGridView whose items can be dragged: a long press on a child calls the
 * OnItemLongClickListener, which may call startDragAndDrop(). The dragged child then follows the
 * finger, and the adapter, when it implements DragAndDropListener, hears onDragItem, onDraggingItem
 * each time the finger enters another item, and onDropItem when the finger lifts. Moving the data is
 * the adapter's work.
 */
public class CoolDragAndDropGridView extends SpanVariableGridView {

    public interface DragAndDropListener {
        void onDragItem(int from);

        void onDraggingItem(int from, int to);

        boolean isDragAndDropEnabled(int position);

        void onDropItem(int from, int to);
    }

    private final GestureDetector mGestureDetector;
    private DragAndDropListener mListener;
    /**
     * Child index under the last ACTION_DOWN, or INVALID_POSITION. It is set before the gesture
     * detector sees the event, so onLongPress reads the current value.
     */
    private int mTouchedPosition = INVALID_POSITION;
    /**
     * Position where the drag began. INVALID_POSITION means no drag is in progress, and
     * dispatchTouchEvent branches on it.
     */
    private int mDragFrom = INVALID_POSITION;
    /**
     * Last item the finger entered during this drag. It starts at mDragFrom, so moving within the
     * starting item reports nothing.
     */
    private int mDragTo = INVALID_POSITION;
    /**
     * Point of ACTION_DOWN; the dragged child is offset by the finger's distance from it.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    public CoolDragAndDropGridView(Context context) {
        this(context, null);
    }

    public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (listener != null && mTouchedPosition != INVALID_POSITION && getAdapter() != null) {
                    // The child index is passed as the adapter position as well, since the grid
                    // keeps the two equal.
                    listener.onItemLongClick(CoolDragAndDropGridView.this, getChildAt(mTouchedPosition),
                            mTouchedPosition, getAdapter().getItemId(mTouchedPosition));
                }
            }
        });
    }

    /** Starts dragging the child under the last touch, if there is one and the listener allows it. */
    public void startDragAndDrop() {
        DragAndDropListener listener = getAdapter() instanceof DragAndDropListener
                ? (DragAndDropListener) getAdapter() : null;
        if (listener == null || mTouchedPosition == INVALID_POSITION
                || !listener.isDragAndDropEnabled(mTouchedPosition)) {
            return;
        }
        mListener = listener;
        mDragFrom = mTouchedPosition;
        mDragTo = mTouchedPosition;
        // Stops a scrolling parent from taking the gesture while the item is dragged; this is
        // released on drop.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The children lose the gesture from here on.
        long now = SystemClock.uptimeMillis();
        // The cancel goes through super, not through this class's dispatchTouchEvent. mDragFrom is
        // already set, so the override would take the cancel as the end of the drag; through super
        // it only reaches the children.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mLastX, mLastY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // Lifts the child 8 dp so it draws above its neighbours while dragged. The drop sets it
        // back to 0.
        getChildAt(mDragFrom).setTranslationZ(getResources().getDisplayMetrics().density * 8);
        listener.onDragItem(mDragFrom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Saved on every event, because startDragAndDrop, called from the long press, places its
        // cancel at the last point.
        mLastX = ev.getX();
        mLastY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX;
            mDownY = mLastY;
            mTouchedPosition = positionAt(mLastX, mLastY);
        }
        // The detector sees every event, dragging or not, so it can time the long press. It runs
        // before the drag check.
        mGestureDetector.onTouchEvent(ev);
        if (mDragFrom == INVALID_POSITION) {
            // Keep the gesture (for the long press) even when no child takes it.
            return super.dispatchTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        // During a drag the children get no events, and every event is consumed here.
        View dragged = getChildAt(mDragFrom);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // The offset equals the finger's travel since ACTION_DOWN, so the child stays
                    // under the finger. For a down at (100,50) and a move to (130,90), the child
                    // shifts by (30,40).
                    dragged.setTranslationX(mLastX - mDownX);
                    dragged.setTranslationY(mLastY - mDownY);
                }
                int to = positionAt(mLastX, mLastY);
                // Only a change of item is reported. Points between children give INVALID_POSITION
                // and keep the last target.
                if (to != INVALID_POSITION && to != mDragTo) {
                    mDragTo = to;
                    mListener.onDraggingItem(mDragFrom, to);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setTranslationX(0);
                    dragged.setTranslationY(0);
                    dragged.setTranslationZ(0);
                }
                int from = mDragFrom;
                // Cleared before onDropItem, so the drag is already over when the adapter is told.
                mDragFrom = INVALID_POSITION;
                getParent().requestDisallowInterceptTouchEvent(false);
                // If the finger never entered another item, from and to are equal.
                mListener.onDropItem(from, mDragTo);
                requestLayout();
                break;
        }
        return true;
    }

    /** The child whose laid-out bounds hold the point, or INVALID_POSITION. */
    private int positionAt(float x, float y) {
        // Checks children in index order against their laid-out bounds, which leave out
        // translation. The dragged child is therefore found at its original place, not where it
        // has been moved. Right and bottom edges are exclusive, so a point on a shared edge
        // belongs to the next child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }
}
