/*
 * A TextView that turns on a vertical fading edge 100 pixels long and always draws the bottom edge
 * at full strength.
 */
package com.priritia.ccg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadingEdgeTextView extends TextView {
    public FadingEdgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FadingEdgeTextView(Context context) {
        super(context);
        init();
    }

    /**
     * All three constructors call this after the superclass has applied the XML attributes.
     */
    private void init() {
        setFadingEdgeLength(100);
        setVerticalFadingEdgeEnabled(true);
    }

    public FadingEdgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A fixed 1.0 draws the bottom fade even when no text runs past the bottom.
     */
    protected float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
