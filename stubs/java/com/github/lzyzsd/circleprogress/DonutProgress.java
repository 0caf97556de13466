// Stand-in for the circleprogress library's DonutProgress, written for this app: draws a ring whose
// finished arc (from the top, clockwise) is progress/100 of the circle, the rest in the unfinished
// colour, and "progress%" in the middle. It reads no XML attributes and has none of the library's
// other setters; like the library, a progress above 100 wraps round (progress % 100).
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A donut-shaped percentage view. */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int finishedStrokeColor = Color.rgb(66, 145, 241);
    private int unfinishedStrokeColor = Color.rgb(204, 204, 204);
    private int textColor = Color.rgb(66, 145, 241);
    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    /**
     * No onMeasure here, so wrap_content takes all the room offered; the library measures
     * wrap_content as 100dp, or less when the room is smaller.
     */
    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        finishedStrokeWidth = unfinishedStrokeWidth = 10 * density;
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress > MAX ? progress % MAX : progress;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public float getFinishedStrokeWidth() {
        return finishedStrokeWidth;
    }

    public void setFinishedStrokeWidth(float width) {
        finishedStrokeWidth = width;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        unfinishedStrokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(finishedStrokeWidth, unfinishedStrokeWidth) / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f * progress / MAX;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unfinishedStrokeColor);
        paint.setStrokeWidth(unfinishedStrokeWidth);
        canvas.drawArc(ring, -90 + sweep, 360 - sweep, false, paint);
        paint.setColor(finishedStrokeColor);
        paint.setStrokeWidth(finishedStrokeWidth);
        canvas.drawArc(ring, -90, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, paint);
    }
}
