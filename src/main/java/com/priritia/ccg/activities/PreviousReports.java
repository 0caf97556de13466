/*
 * Lists the saved reports of one exercise, looked up from the intent's "id" extra, and shows its
 * name and how many tries remain. Tapping a report puts a ResultFragment in report_holder, whose
 * "SHOW_DEt" action opens a DetailedResultFragment in det_report_holder. The correct-answers
 * button puts a DetailedResultListFragment in correct_holder and shows footer2 as a back control.
 * The field fragment records the overlay on screen, so onBackPressed removes that overlay before
 * it leaves the activity.
 */
package com.priritia.ccg.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.adapter.PreviousReportsAdapter;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.fragments.DetailedResultFragment;
import com.priritia.ccg.fragments.DetailedResultListFragment;
import com.priritia.ccg.fragments.ResultFragment;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.wrapper.CourseWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

public class PreviousReports extends SideBarActivity {

	private PreviousReportsAdapter listAdapter;
	private ListView reportsListView;
	private ResultFragment resultFragment;
	private Fragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_prev_reports);
		
		reportsListView = (ListView) findViewById(R.id.reports_lv);
		listAdapter = new PreviousReportsAdapter(this);
		reportsListView.setAdapter(listAdapter);
		final CourseWrapper exerciseWithId = CourseWrapper.getExerciseWithId(getIntent().getStringExtra("id"));
		listAdapter.addAll(exerciseWithId.getReportsList());
		
		// Both counts are truncated to int before subtracting, so times 5 and tries 2 give 3
		// remaining tries; the message still shows the raw getTimes value as the total.
		final Integer numOfTries = NullableDouble.getDouble(exerciseWithId.getTimes()).intValue();
		final Integer numberOfDoneTries = NullableDouble.getDouble(exerciseWithId.getTries()).intValue();
		((TextView) findViewById(R.id.tries)).setText(
				"لديك " + (numOfTries - numberOfDoneTries) + " محاولة متبقية لحل التمرين، من أصل " + exerciseWithId.getTimes() + " محاولة قمت بشرائها.");
		((TextView) findViewById(R.id.exercise_name)).setText(exerciseWithId.toString());
		findViewById(R.id.back_home).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.correct_answers).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DetailedResultListFragment detailedFragment = new DetailedResultListFragment();
				detailedFragment.setUp(QuestionWrapper.getQuestionForExercise(exerciseWithId.getId()), exerciseWithId.getId(), false);
				((TextView) findViewById(R.id.title_tv)).setText(R.string.exer_answers);
				// Recorded so that the next back press removes this list instead of finishing the
				// activity.
				fragment = detailedFragment;
				getSupportFragmentManager().beginTransaction().replace(R.id.correct_holder, detailedFragment).commit();
				
				findViewById(R.id.footer2).setVisibility(View.VISIBLE);
				// footer2 goes back through onBackPressed, which hides footer2 again and restores
				// the title.
				findViewById(R.id.footer2).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				
			}
		});
		
		listAdapter.setOnClick(new OnActionListener() {
			public void onAction(Object sender) {
				resultFragment = new ResultFragment();
				
				// The adapter passes the tapped row position as an Integer.
				int position = ((Integer) sender).intValue();
				final String exer_result = listAdapter.getItem(position).exer_result;
				
				double maxScore = exerciseWithId.getMax();
				// The report stores its score as a string, which is converted to a double here.
				double score = NullableDouble.getDouble(exer_result);
				resultFragment.setNeedSync(false);
				// The maximum is truncated to an int, so a max of 9.5 is passed as 9.
				resultFragment.setExerID(exerciseWithId.getId(), score, (new Double(maxScore)).intValue());
				resultFragment.setOnActionListener(new MyActionListener() {
					@Override
					public void onAction(Object sender2) {
						// Any action from the result fragment clears the recorded overlay, so a
						// later back press goes to the default handling.
						fragment = null;
						// Every action other than "SHOW_DEt" just removes the result fragment.
						if (sender2.equals("SHOW_DEt"))
							showDet(exerciseWithId.getId());
						else {
							getSupportFragmentManager().beginTransaction()
									.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).remove(resultFragment)
									.commit();
						}
					}
				});
				// Details are only available when every question has been answered
				for (QuestionWrapper questionWrapper : QuestionWrapper.getQuestionForExercise(exerciseWithId.getId())) {
					// The first unanswered question is enough to hide the button, so the loop
					// stops there.
					if (questionWrapper.getUserAnswer() == QuestionAnswers.none) {
						resultFragment.removeDetButton();
						break;
					}
				}
				fragment = resultFragment;
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top)
						.replace(R.id.report_holder, resultFragment).commit();
			}
		});
	}
	
	/**
	 * Opens the per-question answers of the exercise above the result fragment, which stays in
	 * report_holder.
	 */
	private void showDet(String exerciseId) {
		ArrayList<QuestionWrapper> questionForExercise = QuestionWrapper.getQuestionForExercise(exerciseId);
		
		final DetailedResultFragment detailedFragment = new DetailedResultFragment();
		
		detailedFragment.setMyAnswers(questionForExercise, exerciseId);
		
		detailedFragment.setOnActionListener(new MyActionListener() {
			@Override
			public void onAction(Object sender) {
				// "DISMIS" closes both the result and the detail fragments, each in its own
				// transaction.
				if ("DISMIS".equals(sender)) {
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).remove(resultFragment).commit();
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).remove(detailedFragment).commit();
				}
				
				// "BACK" removes only the detail fragment, so the result fragment underneath shows
				// again.
				if ("BACK".equals(sender))
					getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top).remove(detailedFragment).commit();
			}
		});
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_slide_out_top)
				.replace(R.id.det_report_holder, detailedFragment).commit();
	}

	@Override
	public void onBackPressed() {
		// footer2 is hidden on every back press, whether or not an overlay is open.
		findViewById(R.id.footer2).setVisibility(View.GONE);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			fragment = null;
			((TextView) findViewById(R.id.title_tv)).setText(R.string.app_name);
		} else
			super.onBackPressed();
	}
}
