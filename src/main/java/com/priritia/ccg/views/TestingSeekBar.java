/*
 * A yes/no slider: a SeekBar inflated from testing_seekbar over a red view and a green view whose
 * opacity follows the thumb. Releasing the thumb sorts its position into three zones: above 85
 * counts as yes, below 15 as no, and anything between snaps back to 50. Each release reports a
 * Direction to the OnSlideCompleteListener and then runs the yes, no or reset path. setAnswer
 * drives the same path from code. When a yes or no listener is set, the opposite mark is hidden
 * and the thumb snaps to its end; reset shows both marks again.
 */
package com.priritia.ccg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.nineoldandroids.view.ViewHelper;
import com.priritia.ccg.R;
import com.priritia.ccg.enums.Direction;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.interfaces.OnSlideCompleteListener;
import com.priritia.ccg.wrapper.QuestionAnswers;

public class TestingSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar progress;
    private final View redView;
    private final View greenView;
    private OnSlideCompleteListener onSlideCompleteListener;
    private MyActionListener onYes;
    private MyActionListener onNo;
    private MyActionListener onReset;

    public TestingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(inflate(context, R.layout.testing_seekbar, null));
        progress = (SeekBar) findViewById(R.id.progress);
        redView = findViewById(R.id.red_view);
        greenView = findViewById(R.id.green_view);
        progress.setOnSeekBarChangeListener(this);
    }

    public void setOnReset(MyActionListener onReset) {
        this.onReset = onReset;
    }

    public void setOnYesListener(MyActionListener onYes) {
        this.onYes = onYes;
    }

    public void setOnNoListener(MyActionListener onNo) {
        this.onNo = onNo;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Red fades in below 50 and green above it: at 20 red gets 0.6, and at 90 green gets 0.8.
        ViewHelper.setAlpha(redView, (50 - progress) / 50.0f);
        ViewHelper.setAlpha(greenView, (progress - 50) / 50.0f);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

    private void onSlideComplete(Direction direction) {
        if (onSlideCompleteListener != null)
            onSlideCompleteListener.onSlideComplete(this, direction);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Yes is reported as Direction.LEFT and no as Direction.RIGHT.
        if (seekBar.getProgress() > 85) {
            onSlideComplete(Direction.LEFT);
            // Without a yes listener the mark stays and the thumb is left where it was released.
            if (onYes != null) {
                findViewById(R.id.no_mark).setVisibility(View.INVISIBLE);
                onYes.onAction(null);
                // The snap to 100 comes after onYes has run; on the no side the thumb snaps to 0
                // before onNo runs.
                seekBar.setProgress(100);
            }
        } else if (seekBar.getProgress() < 15) {
            onSlideComplete(Direction.RIGHT);
            if (onNo != null) {
                findViewById(R.id.yes_mark).setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
                onNo.onAction(null);
            }
        } else {
            onSlideComplete(Direction.NONE);
            // Resetting before onReset means the listener sees the neutral state.
            reset();
            if (onReset != null) {
                onReset.onAction(null);
            }
        }

    }

    /**
     * Puts the slider back to the neutral middle with both marks, calling no listener.
     */
    public void reset() {
        findViewById(R.id.yes_mark).setVisibility(View.VISIBLE);
        findViewById(R.id.no_mark).setVisibility(View.VISIBLE);
        // Moving the thumb to 50 triggers onProgressChanged, which makes both coloured views
        // transparent.
        progress.setProgress(50);
    }

    public void setAnswer(QuestionAnswers answer) {

        // Any answer other than no, including null, is treated as yes.
        progress.setProgress(answer == QuestionAnswers.no ? 0 : 100);
        // Runs the release logic so listeners fire just as they would after a user drag to that
        // end.
        onStopTrackingTouch(progress);
    }
}
