// Stand-in for the SlidingMenu library, written for this app: attachToActivity(activity, SLIDING_CONTENT)
// wraps the activity's content; the menu layout (setMenu) lies behind it, hidden until toggle/showMenu,
// which slides the content left so the menu shows from the right, leaving behindOffset pixels of
// content visible (a tap there closes the menu). It does not open by dragging, animate, draw a
// shadow or fade: those settings are only stored.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame holding the menu (first child, so findViewById finds menu views first) and the
 * activity's content above it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean menuShowing;
    private int behindOffset;
    private int mode = RIGHT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchmodeMarginThreshold;
    private int shadowWidthRes;
    private int shadowDrawableRes;
    private float fadeDegree;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content view into this menu and puts this menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and every call attaches again; the library rejects styles other
        // than SLIDING_WINDOW or SLIDING_CONTENT and throws if the menu is already attached.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            above.addView(content);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout behind the content. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) showContent();
        else showMenu();
    }

    public void showMenu() {
        menuShowing = true;
        place();
    }

    public void showContent() {
        menuShowing = false;
        place();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Only stored: the menu always opens from the right here, while the library opens it from the
     * left for LEFT and from both sides for LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setTouchmodeMarginThreshold(int threshold) {
        touchmodeMarginThreshold = threshold;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidthRes = resId;
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    /** The width of content left visible beside the open menu. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        place();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** The menu spans the width less behindOffset on the right; the content moves left by that much. */
    private void place() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        if (lp.leftMargin != behindOffset) {
            lp.leftMargin = behindOffset;
            behind.setLayoutParams(lp);
        }
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        above.setTranslationX(menuShowing ? -(width - behindOffset) : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) place();
    }

    /** While the menu shows, a touch on the visible strip of content closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() < behindOffset) {
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
