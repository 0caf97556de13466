/*
 * A panel that detects horizontal swipes of more than 50 pixels and reports them as LEFT or RIGHT
 * to an OnSlideCompleteListener. Two overlay TextViews with green and red gradient backgrounds are
 * stretched to cover the view and fade in while a finger drags: green for a leftward drag and red
 * for a rightward one. ACTION_DOWN records the start point, ACTION_MOVE sets the overlay opacity
 * from the distance travelled, and ACTION_UP or ACTION_CANCEL clears both overlays and decides the
 * direction. setRed and setGreen clear the overlays and give the panel a solid background colour.
 */
package com.priritia.ccg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritia.ccg.R;
import com.priritia.ccg.enums.Direction;
import com.priritia.ccg.interfaces.OnSlideCompleteListener;

public class YesNoSwipperView extends RelativeLayout {

    /**
     * These stay NaN until the first ACTION_DOWN; every comparison with NaN is false, so no swipe
     * is reported and events go to the default handling.
     */
    float historicX = Float.NaN, historicY = Float.NaN;
    /**
     * Threshold in pixels both for starting the overlay fade and for counting a release as a
     * swipe.
     */
    static final int TRIGGER_DELTA = 50;

    private OnSlideCompleteListener onSlideCompleteListener;
    private TextView redView;
    private TextView greenView;

    public YesNoSwipperView(Context context) {
        super(context);
        init();
    }

    public YesNoSwipperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YesNoSwipperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        redView = new TextView(getContext());
        greenView = new TextView(getContext());
        greenView.setBackgroundResource(R.drawable.green_grad_rect);
        redView.setBackgroundResource(R.drawable.red_grad_rect);
        // These 100×100 pixel sizes last only until onMeasure stretches the overlays to the panel.
        greenView.setLayoutParams(new LayoutParams(100, 100));
        redView.setLayoutParams(new LayoutParams(100, 100));
        // Both overlays start fully transparent.
        greenView.setAlpha(0);
        redView.setAlpha(0);
        addView(greenView);
        // Red is added after green, so it is drawn on top of it.
        addView(redView);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.d("InterceptTOUCH", event + "");

        return super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("TOUCH", event + "");


        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            // CANCEL is handled like UP, so a cancelled gesture past the threshold is still
            // reported.
            case MotionEvent.ACTION_UP:
                greenView.setAlpha(0);
                redView.setAlpha(0);
                // A leftward release past the threshold, for example a dx of -60, reports LEFT.
                if (event.getX() - historicX < -TRIGGER_DELTA) {
                    onSlideComplete(Direction.LEFT);
                    return true;
                } else if (event.getX() - historicX > TRIGGER_DELTA) {
                    onSlideComplete(Direction.RIGHT);
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                historicX = event.getX();
                historicY = event.getY();
                // Breaking out returns true, which claims the gesture so the later MOVE and UP
                // events arrive here.
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getX() - historicX < -TRIGGER_DELTA) {
                    // For a dx of -75 this is |-75 + 50| / 50 = 0.5; at -150 it reaches 2 and is
                    // capped at 1.
                    float progress = Math.abs(event.getX() - historicX + TRIGGER_DELTA) / TRIGGER_DELTA;
                    greenView.setAlpha(progress > 1 ? 1 : progress);
                    redView.setAlpha(0);
                    return true;
                } else if (event.getX() - historicX > TRIGGER_DELTA) {
                    // For a dx of 80 this gives (80 - 50) / 50 = 0.6 on the red overlay.
                    float progress = (event.getX() - historicX - TRIGGER_DELTA) / TRIGGER_DELTA;
                    redView.setAlpha(progress > 1 ? 1 : progress);
                    greenView.setAlpha(0);
                    return true;
                }
                // Movement within 50 pixels of the start leaves the overlays as they are.
                return super.onTouchEvent(event);

            default:
                return super.onTouchEvent(event);


        }

        return true;
    }

    private void onSlideComplete(Direction direction) {
        if (onSlideCompleteListener != null)
            onSlideCompleteListener.onSlideComplete(this, direction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        {
            ViewGroup.LayoutParams params = greenView.getLayoutParams();
            // The overlays' parameters are changed in place to the panel's measured size;
            // requestLayout then applies the change.
            params.width = w;
            params.height = h;
        }
        {
            ViewGroup.LayoutParams params = redView.getLayoutParams();
            params.width = w;
            params.height = h;
        }
        requestLayout();


    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

    public void setGrey() {
        redView.setAlpha(0);
        greenView.setAlpha(0);
    }

    public void setRed() {
        setGrey();
        // The overlays are cleared first so the solid colour is not hidden behind a faded
        // gradient.
        setBackgroundColor(0xFFF04F4F);

    }

    public void setGreen() {
        setGrey();
        setBackgroundColor(0xFF04BD5A);
    }
}
