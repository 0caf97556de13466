/*
 * Draws a ring and a check mark sized to the smaller side of the view and centred in it.
 * startTickAnim() animates progress from 0 to 1 over 600 ms, and each update redraws the view. On
 * each draw, onDraw copies a growing share of the tick's length into drawn. progress starts at 1,
 * so the whole tick shows before any animation runs.
 */
package com.priritia.ccg.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a green tick in a circle; startTickAnim() draws the tick again from its start to its end.
 */
public class SuccessTickView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final Path drawn = new Path();
    /**
     * Fraction of the tick's length to draw, from 0 to 1. The animator writes it on every frame,
     * and onDraw reads it.
     */
    private float progress = 1f;

    public SuccessTickView(Context context) {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xFFA5DC86);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void startTickAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // The ring's stroke is a sixteenth of size. The radius is pulled in by half that width
        // (size/32) so the stroke stays inside the square: for size 160 the stroke is 10 and the
        // radius 75.
        paint.setStrokeWidth(size / 16f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f - size / 32f, paint);
        paint.setStrokeWidth(size / 10f);
        // The tick is rebuilt on every draw from the current size, so a resize needs no other
        // update.
        tick.reset();
        tick.moveTo(left + size * 0.27f, top + size * 0.52f);
        tick.lineTo(left + size * 0.44f, top + size * 0.68f);
        tick.lineTo(left + size * 0.74f, top + size * 0.36f);
        PathMeasure measure = new PathMeasure(tick, false);
        drawn.reset();
        // getSegment copies the first length × progress of the path into drawn. Passing true
        // starts drawn with a move, so no line runs from the origin. At progress 0.5, half of the
        // two strokes' total length shows.
        measure.getSegment(0, measure.getLength() * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }
}
