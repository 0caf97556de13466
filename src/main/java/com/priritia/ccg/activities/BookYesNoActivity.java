/*
 * Lists the yes/no questions of the book exercise named by the "xrid" intent extra and writes the
 * answers back whenever the screen pauses.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.adapter.BookYesNoAdapter;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class BookYesNoActivity extends FragmentActivity {

    public ListView yesNoListview;
    public BookYesNoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The exercise has to be found for that id, since its toString is used at once as the
        // title.
        exer = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra("xrid"));
        setContentView(R.layout.activity_yes_no_book);
        ((TextView) findViewById(R.id.title_tv)).setText(exer.toString());
        yesNoListview = (ListView) findViewById(R.id.yes_no_lost);
        adapter = new BookYesNoAdapter(this, exer);
        yesNoListview.setAdapter(adapter);
        ArrayList<String> yesNoQuestions = exer.getYesNoQuestions();
        adapter.addAll(yesNoQuestions);

        // The save button only finishes; the answers are written by onPause, which runs as the
        // activity closes.
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private BookExercisesWrapper exer;

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the adapter's current answers on every pause, not only when the save button is
        // used.
        BookExercisesWrapper.saveYesNoAnswers(adapter.getYesNoList(), exer);
    }
}
