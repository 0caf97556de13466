package com.priritia.ccg.interfaces;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages within one page of centre shrink toward MIN_SCALE and fade toward MIN_ALPHA; pages further
 * off are hidden.
 */
public class FadingZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            if (position <= 0) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1 - position);
                view.setPivotX(0.5f * view.getWidth());
                view.setScaleY(scaleFactor);

            } else if (position <= 1) { // (0,1]
                view.setAlpha(1 - position);

                view.setPivotY(0.5f * view.getHeight());

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            }
            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
