/*
 * Vertical mode works by translation. swapXY turns vertical drags into horizontal ones for
 * ViewPager's own logic, and the page transformer set in setOrientation undoes each page's
 * horizontal offset and applies it on the y axis instead.
 */
package com.priritia.ccg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages horizontally (orientation 0, the default) or vertically (1). Vertically,
 * touches reach the pager with x and y swapped, so an up or down swipe turns the page, and each
 * page is moved from its horizontal slot to the vertical one.
 */
public class DirectionalViewPager extends ViewPager {

    private boolean vertical;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        // Any value other than 1 means horizontal, which also removes the transformer.
        vertical = orientation == 1;
        setOverScrollMode(vertical ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
        setPageTransformer(false, vertical ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
                // At position 0.5 a page is moved back left by half its width and down by half its
                // height; pages a whole page or more away are hidden.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        } : null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!vertical) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping back restores the event, which goes on to the pages when it is not intercepted.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(vertical ? swapXY(ev) : ev);
    }

    /** Swaps the axes, scaled to the view's size; doing it twice gives the event back. */
    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth();
        float h = getHeight();
        if (w > 0 && h > 0) {
            // On a 1000 by 2000 view, a touch at (250, 1500) becomes (750, 500), and swapping
            // again gives (250, 1500). A zero-sized view leaves the event unchanged.
            ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        }
        return ev;
    }
}
