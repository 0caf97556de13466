/*
 * Shows a report for one exercise. The "xrid" extra looks up a BookExercisesWrapper, and its
 * exercise ID picks the questions handed to an ExerReportFragment, which then fills rep_container.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.fragments.ExerReportFragment;

public class MixReportActivity extends SideBarActivity {

    private BookExercisesWrapper item;
    private ExerReportFragment exerReportFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_rep);
        item = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra("xrid"));
        exerReportFragment = new ExerReportFragment();
        // The fragment gets its data before the transaction adds it, so the data is in place when
        // it is attached.
        exerReportFragment.setExerWrapper(ExerWrapper.getQuestionForExercise(item.getExerId()), item.getExerId());

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.rep_container, exerReportFragment)
                .commit();
    }
}
