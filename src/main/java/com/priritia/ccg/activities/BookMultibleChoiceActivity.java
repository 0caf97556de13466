/*
 * Presents a multiple-choice exercise as a question above a checkable list of choices, and stores
 * the choices when the screen pauses. onCreate loads the exercise by the shared EXER_ID extra and
 * sets the title. initCard fills the question text and builds a LimitedSelectListAdapter over
 * exer.getChoices(), with the selection limit taken from exer.getLimit(). The save button only
 * finishes the screen. onPause writes adapter.getChoices() back through exer.saveChoices.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.LimitedSelectListAdapter;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

import java.util.ArrayList;

public class BookMultibleChoiceActivity extends FragmentActivity {
    private BookExercisesWrapper exer;
    private LimitedSelectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of the question and choices.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        exer = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra(BookExerPlayActivity.EXER_ID));
        setContentView(R.layout.activity_book_multible_choice);
        ((TextView) findViewById(R.id.title_tv)).setText(exer.toString());
        initCard();
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Must run after setContentView, since it looks up the question, counter, list and
     * question-mark views.
     */
    private void initCard() {
        ((TextView) findViewById(R.id.test_text)).setText(exer.getQuestion());
        ((TextView) findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) findViewById(R.id.test_text)).setVerticalFadingEdgeEnabled(true);
        ((TextView) findViewById(R.id.test_text)).setFadingEdgeLength(100);
        // The counter view from the layout is hidden on this screen.
        findViewById(R.id.counter_tv).setVisibility(View.GONE);
        ArrayList<MultibleChoiceWrapper> list = getChoicesList();
        // The choice count is passed as the third argument, and setLimit then sets the limit from
        // the exercise.
        adapter = new LimitedSelectListAdapter(this, list, list.size());
        adapter.setLimit(exer.getLimit());
        adapter.setonCheckListener(new OnActionListener() {
            @Override
            public void onAction(Object data) {
                // The callback data is the choice's position as an Integer; its isChecked value is
                // read back from the adapter item at that position.
                setCheck((Integer) data, adapter.getItem((Integer) data).isChecked);
            }
        });
        ((ListView) findViewById(R.id.multible_choices_listview)).setAdapter(adapter);

        findViewById(R.id.question_mark_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    private void setCheck(Integer index, boolean checked) {

    }

    private ArrayList<MultibleChoiceWrapper> getChoicesList() {
        return exer.getChoices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including after the save button calls finish(), so the current
        // checks are written each time the screen leaves the foreground.
        exer.saveChoices(adapter.getChoices());
    }
}
