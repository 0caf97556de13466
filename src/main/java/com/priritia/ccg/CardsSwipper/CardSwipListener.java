package com.priritia.ccg.CardsSwipper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lorentzos.flingswipe.FlingCardListener;
import com.nineoldandroids.view.ViewHelper;
import com.priritia.ccg.interfaces.MyActionListener;

public class CardSwipListener implements View.OnTouchListener {

    private static final String TAG = FlingCardListener.class.getSimpleName();
    private final int TOUCH_ABOVE = 0;
    private final int TOUCH_BELOW = 1;
    private final Object lock = new Object();
    private static final int INVALID_POINTER_ID = -1;
    private float objectX;
    private float objectY;
    private int objectH;
    private int objectW;
    private int parentHeight;
    private float halfWidth;
    private float posX;
    private float posY;
    private float MAX_COS = (float) Math.cos(Math.toRadians(45));
    private int touchPosition;
    private int mActivePointerId = INVALID_POINTER_ID;
    private boolean isAnimationRunning = false;
    private float downTouchX;
    private float downTouchY;
    private View view;
    private View frame = null;
    private float BASE_ROTATION_DEGREES;

    private MyActionListener onSwipAway;

    /**
     * The frame must already have a ViewGroup parent. Sizes read before layout may be 0; they are
     * read again on every ACTION_DOWN.
     */
    public CardSwipListener(View frame){
        this.frame = frame;
        objectX = frame.getX();
        objectY = frame.getY();
        objectH = frame.getHeight();
        objectW = frame.getWidth();
        halfWidth = objectW / 2f;
        parentHeight = ((ViewGroup) frame.getParent()).getHeight();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.view = view;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                objectX = frame.getX();
                objectY = frame.getY();
                objectH = frame.getHeight();
                objectW = frame.getWidth();
                halfWidth = objectW / 2f;
                parentHeight = ((ViewGroup) frame.getParent()).getHeight();

                mActivePointerId = event.getPointerId(0);
                float x = 0;
                float y = 0;
                boolean success = false;
                try {
                    x = event.getX(mActivePointerId);
                    y = event.getY(mActivePointerId);
                    success = true;
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Exception in onTouch(view, event) : " + mActivePointerId, e);
                }
                if (success) {
                    downTouchX = x;
                    downTouchY = y;
                    //to prevent an initial jump of the magnitude of touchPositionX and touchPositionY
                    if (posX == 0) {
                        posX = frame.getX();
                    }
                    if (posY == 0) {
                        posY = frame.getY();
                    }

                    // The integer half height splits the card into an upper and a lower touch
                    // zone.
                    if (y < objectH / 2) {
                        touchPosition = TOUCH_ABOVE;
                    } else {
                        touchPosition = TOUCH_BELOW;
                    }
                }
                // Keeps the parent from intercepting the drag. UP and CANCEL give control back.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                {
                    //Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = (event.getAction() &
                            MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == mActivePointerId) {
                        //This was our active pointer going up. Choose a new
                        //active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }

                    break;
                }
            case MotionEvent.ACTION_MOVE:
                //mActivePointerId may not be set if initial event.ACTION_DOWN was outside listened bounds
                int pointerIndex = event.findPointerIndex(mActivePointerId);

                float xMove = event.getX(pointerIndex);
                float yMove = event.getY(pointerIndex);

                //calculate the vertical distance moved
                float dy = yMove - downTouchY;

                // fade card
                ViewHelper.setAlpha(this.view, 1 - Math.abs((event.getRawY() - this.view.getResources().getDisplayMetrics().heightPixels / 2)) / (this.view.getResources().getDisplayMetrics().heightPixels / 2));

                posX += 0;
                posY += dy;

                int parentCheck = touchPosition;

                frame.setX(posX);
                frame.setY(posY);

                break;

            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                resetCardViewOnStack();
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Every event is consumed, so this listener receives the whole gesture after ACTION_DOWN.
        return true;
    }

    /**
     * A card counts as swiped away when its vertical position plus half its width leaves the
     * middle three fifths of parentHeight, the parent's height, so a parent 1000
     * high gives borders at 200 and 800.
     */
    private boolean movedBeyondLeftBorder() {
        return posY + halfWidth < leftBorder();
    }

    private boolean movedBeyondRightBorder() {
        return posY + halfWidth > rightBorder();
    }

    public float leftBorder() {
        return parentHeight / 5f;
    }

    public float rightBorder() {
        return 4 * parentHeight / 5f;
    }

    /**
     * Animates the card out vertically, upwards when isLeft is true, otherwise downwards.
     */
    void onSelected(final boolean isLeft, float exitY, long duration) {
        // The card's top moves to minus its height when isLeft is true and to the parent's bottom
        // otherwise, so objectH 300 in a parent 1000 high ends at -300 or 1000. exitY does not
        // affect the target.
        frame.animate()
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .y(isLeft ? -objectH : parentHeight)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation's end is the only place the running flag is cleared.
                        isAnimationRunning = false;
                    }
                });
    }

    /**
     * Reads the frame's size again at release, so the border tests use the current size; the
     * start position read at ACTION_DOWN stays, for the card to return to. It always returns false.
     */
    private boolean resetCardViewOnStack() {
        objectH = frame.getHeight();
        objectW = frame.getWidth();
        halfWidth = objectW / 2f;
        parentHeight = ((ViewGroup) frame.getParent()).getHeight();

        if (movedBeyondLeftBorder()) {
            onSelected(true, getExitPoint(-objectW), 500);
            if (onSwipAway != null)
                onSwipAway.onAction(null);
        } else if (movedBeyondRightBorder()) {
            onSelected(false, getExitPoint(parentHeight), 500);
            if (onSwipAway != null)
                onSwipAway.onAction(null);
        } else {
            // Zeroing posX and posY lets the next ACTION_DOWN take them again from the frame's
            // position rather than a stale offset.
            posX = 0;
            posY = 0;
            downTouchX = 0;
            downTouchY = 0;
            frame.animate().setDuration(500)
                    .setInterpolator(new OvershootInterpolator(1.5f))
                    .x(objectX)
                    .y(objectY)
                    .alpha(1);
        }

        return false;
    }

    private float getExitPoint(int exitXPoint) {
        // Fits a line through the start and current points and evaluates it at the given exit
        // coordinate.
        float[] x = {objectX, posX};
        float[] y = {objectY, posY};
        LinearRegression regression = new LinearRegression(x, y);

        //linear equation y = mx + b through the start and current positions
        return (float) regression.slope() * exitXPoint + (float) regression.intercept();
    }

    public void setOnSwipAway(MyActionListener onSwipAway){
        this.onSwipAway = onSwipAway;
    }
}
