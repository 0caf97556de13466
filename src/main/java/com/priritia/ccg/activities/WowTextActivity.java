/*
 * Shows one exercise, looked up by the "xrid" extra, as a title and a single text cell, and stores
 * the cell through BookExercisesWrapper.saveInputs each time the screen pauses. When the "ISPREP"
 * extra is true the cell is disabled and the save button hidden; otherwise the cell can be edited.
 * Saving lives in onPause, not in the button, which only finishes the screen, so leaving by any
 * route stores the text.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class WowTextActivity extends FragmentActivity {

    private BookExercisesWrapper exer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        String exerId=getIntent().getStringExtra("xrid");
        exer=BookExercisesWrapper.getExerWithId(exerId);

        setContentView(R.layout.activity_wow_text);
        boolean isEdit=!getIntent().getBooleanExtra("ISPREP",false);

        if (!isEdit) {
            findViewById(R.id.save_button).setVisibility(View.GONE);
        }

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

        ((TextView) findViewById(R.id.wow_tit)).setText(exer.getColumnTitles().get(0));
        ((TextView) findViewById(R.id.cell_tv)).setText(exer.getInputs().get(0));
        ((TextView) findViewById(R.id.cell_tv)).setEnabled(isEdit);
        ((TextView) findViewById(R.id.cell_tv)).setFocusable(isEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ArrayList<String> inputs = new ArrayList<>();
        inputs.add(((TextView) findViewById(R.id.cell_tv)).getText().toString());
        BookExercisesWrapper.saveInputs(inputs,exer);
    }
}
