package com.priritia.ccg.CardsSwipper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the served card stack view (com.lorentzos.flingswipe), which does all the work.
 */
public class SwipeFlingAdapterView extends com.lorentzos.flingswipe.SwipeFlingAdapterView {

    public SwipeFlingAdapterView(Context context) {
        super(context);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
