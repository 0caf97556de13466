// Stand-in for the MuPDF viewer's MuPDFReaderView, written for this app: shows one page view of its
// adapter at a time. setDisplayedViewIndex (ignored when out of range) and, in Viewing mode, a
// horizontal fling (left = next page) move pages and report them to the OnPageChangedListener; a tap
// asks the ButtonsListener to show the controls and a fling asks it to hide them. The mode is only
// stored: there is no zoom, scrolling, text selection or drawing.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/** A one-page-at-a-time document view. */
public class MuPDFReaderView extends FrameLayout {

    public enum Mode { Viewing, Selecting, Drawing }

    private final GestureDetector gestures;
    private Adapter adapter;
    private View displayed;
    private int current;
    private Mode mode = Mode.Viewing;
    private OnPageChangedListener pageListener;
    private ButtonsListener buttonsListener;

    public MuPDFReaderView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (buttonsListener != null) buttonsListener.show();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                if (buttonsListener != null) buttonsListener.hide();
                setDisplayedViewIndex(current + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    /** Shows the adapter's first page (reported once setDisplayedViewIndex is called). */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        show();
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    public void setDisplayedViewIndex(int i) {
        if (adapter == null || i < 0 || i >= adapter.getCount()) return;
        if (i != current || displayed == null) {
            current = i;
            show();
        }
        if (pageListener != null) pageListener.pageChagedTo(i);
    }

    public View getDisplayedView() {
        return displayed;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageListener = listener;
    }

    public void setButtonsListener(ButtonsListener listener) {
        buttonsListener = listener;
    }

    private void show() {
        removeAllViews();
        displayed = adapter.getCount() > current ? adapter.getView(current, null, this) : null;
        if (displayed != null) addView(displayed, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In Selecting and Drawing modes, touches only reach FrameLayout here; MuPDF's reader uses
        // them to select text or draw ink.
        return mode == Mode.Viewing ? gestures.onTouchEvent(event) : super.onTouchEvent(event);
    }
}
