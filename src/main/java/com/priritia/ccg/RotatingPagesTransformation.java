/*
 * Rotates each page about a vertical edge by 90 degrees per page of offset.
 */
package com.priritia.ccg;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the pages of a ViewPager like the faces of a cube: a page leaving the screen rotates about
 * its inner edge while the next one rotates in beside it.
 */
public class RotatingPagesTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one away stay edge-on at ±90 degrees. At -0.5 a page turns -45 degrees
        // about its right edge.
        float clamped = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(clamped < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * clamped);
    }
}
