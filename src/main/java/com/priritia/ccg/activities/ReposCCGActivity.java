/*
 * Shows the answer report for one exercise in a list; the exercise is looked up from the "xrid"
 * intent extra. The adapter is chosen from the exercise's type, checked in the order multiple
 * choice, true/false, mix. An exercise matching none of these gets the no_repo message and the
 * list is left without an adapter.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.adapter.ChecksRepAdapter;
import com.priritia.ccg.adapter.MixRepAdapter;
import com.priritia.ccg.adapter.TFRepAdapter;
import com.priritia.ccg.database.BookExercisesWrapper;

public class ReposCCGActivity extends FragmentActivity {

    private BookExercisesWrapper item;

    private ListView repLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repos_ccg);
        repLV = (ListView) findViewById(R.id.rep_listview);
        item = BookExercisesWrapper.getExerWithId(getIntent().getStringExtra("xrid"));
        if (item.isMultibleChoice()) {
            repLV.setAdapter(new ChecksRepAdapter(this, item));
        } else if (item.isTrueFalse()) {
            repLV.setAdapter(new TFRepAdapter(this, item));
        } else if (item.isMix()) {
            repLV.setAdapter(new MixRepAdapter(this, item));
        } else {
            Toast.makeText(this, R.string.no_repo, Toast.LENGTH_SHORT).show();
        }
    }
}
