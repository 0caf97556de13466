/*
 * Flattens a list of multiple-choice questions into one result row per selection, grouped under
 * one header per question. Every question is assumed to have as many selections as the first one,
 * so a row position splits into a question index (position / n) and a selection index (position %
 * n). getItem turns each selection into a ResultWrapper that records whether it was picked and
 * whether it matches the best result. getView reuses the inherited row and adds extra bottom
 * padding after each group.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;
import com.priritia.ccg.wrapper.ResultWrapper;

import java.util.ArrayList;

public class MultibleChoiceResultDetailsAdapter extends ResultDetailsAdaper {
    public MultibleChoiceResultDetailsAdapter(Context context, ArrayList<QuestionWrapper> myAnswers, boolean isMine) {
        super(context, myAnswers, isMine);
    }

    @Override
    public int getCount() {
        // Row count is questions times the first question's selections, e.g. 3 questions with 4
        // selections give 12 rows.
        return super.getCount() * getSelectionsCount(0);
    }

    /**
     * The position is ignored and the first question always decides the count; an empty list gives
     * 0, which also makes getCount 0.
     */
    public int getSelectionsCount(int position) {
        if (myAnswers.size()>0)
            return myAnswers.get(0).getSelectionsCount();
        else return  0;
    }

    @Override
    public ResultWrapper getItem(int position) {
        ResultWrapper item = new ResultWrapper();
        // With 4 selections, position 6 maps to question 1 and selection 2, shown as "3" because
        // counting is 1-based.
        item.counting = (position%getSelectionsCount(position)+1)+"";
        item.right_desctibtion  = "";
        item.isYourAnswerStyle = QuestionAnswers.mutlible_choice;
        item.question_text = myAnswers.get(position/getSelectionsCount(position)).getQuestion(position%getSelectionsCount(position));
        // For the user's own results, isCorrect and correct_ico mean the user picked this
        // selection ("1"), and isAnswerCorrect means the user's value equals the best result;
        // otherwise only whether the best result is "1" is shown.
        if (isMine) {
            item.isCorrect = myAnswers.get(position / getSelectionsCount(position)).getUserAnswer(position % getSelectionsCount(position)).equals("1");
            item.isAnswerCorrect = myAnswers.get(position/getSelectionsCount(position)).getUserAnswer(position%getSelectionsCount(position)).equals(myAnswers.get(position/getSelectionsCount(position)).getBestResult(position%getSelectionsCount(position)));
            item.correct_ico = myAnswers.get(position/getSelectionsCount(position)).getUserAnswer(position%getSelectionsCount(position)).equals("1");
        }
        else item.isCorrect  = myAnswers.get(position / getSelectionsCount(position)).getBestResult(position % getSelectionsCount(position)).equals("1");
        return item;
    }

    @Override
    public long getHeaderId(int position) {
        // All selections of one question share a header id, so they group under a single header.
        return position / getSelectionsCount(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.header_result_list_item,null);
        TextView title = (TextView) convertView.findViewById(R.id.header_text);
        // The header shows the question's own text and its 1-based question number.
        title.setText(myAnswers.get(position/getSelectionsCount(0)).getQuestion());
        ((TextView)convertView.findViewById(R.id.counting_tv_head)).setText((position/getSelectionsCount(0)+1)+"");
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Converts 50dp and 20dp into pixels with the screen density.
        int px50 = (int) (50.0f * getContext().getResources().getDisplayMetrics().density);
        int px20 = (int) (20.0f * getContext().getResources().getDisplayMetrics().density);
        int selectionsCount = getSelectionsCount(0);
        // Only the last selection of each question gets the extra 50dp bottom padding, which opens
        // a gap before the next header.
        if (position%selectionsCount==selectionsCount-1)view.setPadding(0,px20,0,px50);
        else view.setPadding(0,px20,0,0);
        return  view;
    }

    @Override
    public int getTextColor() {
        // The colour is read again on each call and stored in the inherited textColor field.
        textColor = getContext().getResources().getColor(R.color.grey_text);
        return textColor;
    }
}
