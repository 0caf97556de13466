// Stand-in for the AndroidSwipeLayout library, written for this app: a FrameLayout whose last child is
// the surface and whose view given to addDrag(DragEdge.Left, view) is the bottom view, hidden while
// closed. open() (or a swipe to the right) pulls the bottom view in from the left and pushes the
// surface right by the bottom view's width; close() (or a swipe to the left) puts them back. Listeners
// hear onStartOpen/onUpdate/onOpen and onStartClose/onUpdate/onClose, and onHandRelease after a swipe.
// It has only the left edge and the pull-out mode, jumps without dragging animation, and reads no XML
// attributes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A row that reveals a hidden view beside its surface. */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left }

    public enum ShowMode { PullOut }

    /**
     * The library also has a Middle status for a partly dragged surface; this stub jumps, so it
     * never reports one.
     */
    public enum Status { Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragEdges = new LinkedHashMap<>();
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private Status status = Status.Close;
    private float downX, downY;
    private long downTime;
    private boolean swiping;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    public Map<DragEdge, View> getDragEdgeMap() {
        return dragEdges;
    }

    public void addDrag(DragEdge edge, View bottomView) {
        dragEdges.put(edge, bottomView);
        place();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    /** The bottom view's width (at least 1, as callers divide by it). */
    public int getDragDistance() {
        View bottom = dragEdges.get(DragEdge.Left);
        return bottom == null ? 1 : Math.max(1, bottom.getWidth());
    }

    public void open() {
        open(true, DragEdge.Left);
    }

    public void open(boolean smooth, DragEdge edge) {
        if (status == Status.Open) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        status = Status.Open;
        place();
        for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, getDragDistance(), 0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close(boolean smooth) {
        if (status == Status.Close) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        status = Status.Close;
        place();
        for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, 0, 0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    private void place() {
        View bottom = dragEdges.get(DragEdge.Left);
        int offset = status == Status.Open ? getDragDistance() : 0;
        View surface = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        if (surface != null && surface != bottom) surface.setTranslationX(offset);
        if (bottom != null) {
            bottom.setTranslationX(offset - bottom.getWidth());
            bottom.setVisibility(status == Status.Open ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    /** Follows one gesture; true once it is a horizontal swipe. A swipe right opens, left closes. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    cancelLongPress();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // xvel and yvel here are average pixels per second over the whole gesture,
                    // while the library passes its drag helper's release velocity.
                    float seconds = Math.max(1, ev.getEventTime() - downTime) / 1000f;
                    for (SwipeListener l : new ArrayList<>(listeners))
                        l.onHandRelease(this, (ev.getX() - downX) / seconds, (ev.getY() - downY) / seconds);
                    // Only the direction decides here; the library weighs release velocity and how
                    // far the surface was dragged.
                    if (ev.getX() > downX) open();
                    else close(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean swiped = track(ev);
        return super.onTouchEvent(ev) || swiped || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
