// Stand-in for the RotateLoading library, written for this app: a spinner of two opposite arcs that
// turn while started. start() shows it and starts turning; stop() stops and hides it (INVISIBLE,
// keeping its place in the layout). It reads no XML attributes and has no shrink-on-stop animation.
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A turning two-arc loading spinner. */
public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) return;
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 90, false, paint);
        canvas.drawArc(oval, angle + 180, 90, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
