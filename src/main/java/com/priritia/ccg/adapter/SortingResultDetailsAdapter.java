/*
 * Expands a list of sorted questions into one row per selection slot, grouped under a sticky
 * header per question. With n taken from the first question's selection count, row p belongs to
 * question p / n and slot p % n, so every question is assumed to have n slots. For the user's own
 * results, a row shows the user's choice at that slot and whether it is correct. Otherwise a row
 * shows the choice named by the best result's order.
 */
package com.priritia.ccg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;
import com.priritia.ccg.wrapper.ResultWrapper;

import java.util.ArrayList;

public class SortingResultDetailsAdapter extends ResultDetailsAdaper {


	public SortingResultDetailsAdapter(FragmentActivity context,
			ArrayList<QuestionWrapper> answers, boolean isMine) {
		super(context, answers, isMine);
	}

	public int getCount() {
		// For example, 3 questions with 4 selections each give 12 rows; with no questions the
		// count is 0.
		return super.getCount() * getSelectionsCount(0);
	}
	
	/**
	 * return selection count, taken from the first question
	 */
	public int getSelectionsCount(final int position){
		if(myAnswers.size()>0)
			return myAnswers.get(0).getSelectionsCount();
		else
			return 0;
	}

	@Override
	public ResultWrapper getItem(final int position) {
		ResultWrapper item = new ResultWrapper();
		item.right_desctibtion = "";
		// The row number runs 1 to 4 and repeats every four positions, independent of the
		// selection count.
		item.counting = "" + (position % 4 + 1);
		item.isYourAnswerStyle = QuestionAnswers.sort;
		if (isMine) {
			// For example, with n = 4, position 9 maps to question 2 and slot 1.
			item.question_text = myAnswers.get(position/ getSelectionsCount(position)).getUserQuestion(
							position % getSelectionsCount(position));
			item.isCorrect = myAnswers.get(position/ getSelectionsCount(position)).isPositionCorrect(position % getSelectionsCount(position), item.question_text);
			item.correct_ico = myAnswers.get(position/ getSelectionsCount(position)).getUserAnswer(position % getSelectionsCount(position)).equals("1");
		} else {
			// The best result string loses its first and last character and is split on commas;
			// each entry is a 1-based choice number. For example, "[3,1,2]" at slot 0 gives "3",
			// which selects the question text at index 2.
			String[] choicesNumbers=myAnswers.get(position/ getSelectionsCount(position)).getBestResult().substring(1, myAnswers.get(position/ getSelectionsCount(position)).getBestResult().length()-1).split(",");
			item.question_text = myAnswers.get(position/ getSelectionsCount(position)).getQuestion(NullableDouble.getDouble(choicesNumbers[position % getSelectionsCount(position)]).intValue()-1);
			item.isCorrect = myAnswers.get(position/ getSelectionsCount(position)).getBestResult(position % getSelectionsCount(position)).equals("1");


		}
		return item;
	}

	@Override
	public long getHeaderId(int position) {
		// Every row of one question shares a header id, so its slots group under one header.
		return position/getSelectionsCount(0);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.header_result_list_item, null);
		}
		((TextView)convertView.findViewById(R.id.header_text)).setText(myAnswers.get(position/getSelectionsCount(0)).getQuestion());
		((TextView)convertView.findViewById(R.id.counting_tv_head)).setText(""+((position/getSelectionsCount(0))+1));
		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView=super.getView(position, convertView, parent);
		// Both paddings are converted from dp to pixels using the screen density.
		final int padding_last=(int)(50*getContext().getResources().getDisplayMetrics().density);
		final int padding_top=(int)(20*getContext().getResources().getDisplayMetrics().density);

		// The last slot of each question gets extra bottom padding to separate it from the next
		// group; with n = 4 that is positions 3, 7 and 11.
		if(position%getSelectionsCount(0)==getSelectionsCount(0)-1){
			convertView.setPadding(0, padding_top, 0, padding_last);
		}
		else
			convertView.setPadding(0, padding_top, 0, 0);

		return convertView;
	}

	@Override
	public int getTextColor() {

		textColor = getContext().getResources().getColor(R.color.grey_text);

		return textColor;
	}


}
