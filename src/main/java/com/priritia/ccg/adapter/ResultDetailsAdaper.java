/*
 * Renders a question-by-question result list for a sticky-header list view. It shows either the
 * user's own answers (isMine true) or the answer key. getItem builds a fresh ResultWrapper from
 * the QuestionWrapper at that position on every call. getView calls getItem repeatedly to choose
 * icons, texts and colours, then applies a shared padding. Every header gets the same id and is
 * drawn with all its children hidden, so no section headers are visible.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;
import com.priritia.ccg.wrapper.ResultWrapper;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ResultDetailsAdaper extends ArrayAdapter<ResultWrapper> implements StickyListHeadersAdapter
{
    /**
     * Source list for every row; getCount and getItem read it instead of ArrayAdapter's own list,
     * which starts empty.
     */
    protected final ArrayList<QuestionWrapper> myAnswers;
    protected int textColor;
    /**
     * Chooses between the user-answer view and the answer-key view, in both getItem and getView.
     */
    protected final boolean isMine;
    public ResultDetailsAdaper(Context context, ArrayList<QuestionWrapper> myAnswers,boolean isMine) {
        super(context, R.layout.result_det_list_item, R.id.answer_desc_tv);
        this.myAnswers = myAnswers;
        this.isMine=isMine;
    }

    @Override
    public int getCount() {
        return myAnswers.size();
    }

    @Override
    public ResultWrapper getItem(int position) {
        // A new object is built on each call, so nothing written to it survives to the next call.
        ResultWrapper result =new ResultWrapper();
        result.right_desctibtion=myAnswers.get(position).getBestResult();
        result.question_text=myAnswers.get(position).getQuestion();
        // Question numbers are 1-based, so position 0 shows "1".
        result.counting=(position+1)+"";
        // Every item gets the yes answer style here.
        result.isYourAnswerStyle= QuestionAnswers.yes;
        if(isMine)
        {

            // isAnswerCorrect records whether the user's answer matched the stored yes/no key.
            // isCorrect and correct_ico record whether the user answered yes. For example, key no
            // with answer yes gives isAnswerCorrect false and isCorrect true.
            result.isAnswerCorrect=myAnswers.get(position).getUserAnswer()==myAnswers.get(position).getYesOrNo();
            result.isCorrect=myAnswers.get(position).getUserAnswer()==QuestionAnswers.yes;
            result.correct_ico=result.isCorrect;

        }else {
            // Without the user's answers, isCorrect instead reflects whether the key itself is
            // yes.
            result.isCorrect=myAnswers.get(position).getYesOrNo()==QuestionAnswers.yes;
        }
        return result;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // ArrayAdapter inflates or recycles result_det_list_item and writes the item's text into
        // answer_desc_tv before the changes below.
        View v=super.getView(position, convertView, parent);
        ((TextView) v.findViewById(R.id.counting_tv)).setText(getItem(position).counting);
        ((TextView) v.findViewById(R.id.question_tv)).setText(getItem(position).question_text);
        ((TextView) v.findViewById(R.id.question_tv)).setTextColor(getTextColor());
        // In the user-answer view, yes-style rows hide answer_desc_tv and give mark_iv a tick or
        // cross from correct_ico, that is, from whether the user said yes.
        if(isMine)
        {
            if(getItem(position).isYourAnswerStyle!= QuestionAnswers.yes)
            {
                v.findViewById(R.id.mark_iv).setVisibility(View.INVISIBLE);
            }else
            {
                v.findViewById(R.id.answer_desc_tv).setVisibility(View.GONE);
            }
            ((TextView) v.findViewById(R.id.counting_tv)).setVisibility(View.VISIBLE);
            if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes)
            {
                if(getItem(position).correct_ico)
                {
                    ((ImageView) v.findViewById(R.id.mark_iv)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.correct));
                }else
                {
                    ((ImageView) v.findViewById(R.id.mark_iv)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.incorrect));
                }
            }else
            {
                ((ImageView) v.findViewById(R.id.mark_iv)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.circle));
            }

            // Colours mark_desc_tv green or red and sets the approve or not_approv icon, both from
            // isCorrect. For yes-style rows the text set here is replaced a few lines below, so
            // only the colour and icon remain.
            if(getItem(position).isCorrect) {

                ((TextView) v.findViewById(R.id.mark_desc_tv)).setTextColor(getContext().getResources().getColor(R.color.green));
                ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.correct));
                if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.correct));
                }else if(getItem(position).isYourAnswerStyle== QuestionAnswers.mutlible_choice) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.correct_choice));
                }else if(getItem(position).isYourAnswerStyle== QuestionAnswers.sort) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.correct_sort));
                }
                ((ImageView) v.findViewById(R.id.marck_desc_iv)).setImageResource(R.drawable.approve);
            }else {

                ((TextView) v.findViewById(R.id.mark_desc_tv)).setTextColor(getContext().getResources().getColor(R.color.red));
                if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.incorrect));
                }else if(getItem(position).isYourAnswerStyle== QuestionAnswers.mutlible_choice) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.incorrect_choice));
                }else if(getItem(position).isYourAnswerStyle== QuestionAnswers.sort) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.incorrect_sort));
                }
                ((ImageView) v.findViewById(R.id.marck_desc_iv)).setImageResource(R.drawable.not_approv);
            }
            // Replaces the correct/incorrect wording with the you_answered label and makes its
            // icon visible.
            if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes) {

                ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.you_answered));
                ((ImageView) v.findViewById(R.id.marck_desc_iv)).setVisibility(View.VISIBLE);
            }

        }else {
            // In the answer-key view, a yes-style row moves counting_tv below mark_iv by adding a
            // rule to the row's existing RelativeLayout params.
            if(getItem(position).isYourAnswerStyle ==QuestionAnswers.yes){
                RelativeLayout.LayoutParams countingLayoutParams  =(RelativeLayout.LayoutParams) v.findViewById(R.id.counting_tv).getLayoutParams();
                countingLayoutParams.addRule(RelativeLayout.BELOW, R.id.mark_iv);
            }
            ((TextView) v.findViewById(R.id.counting_tv)).setVisibility(View.VISIBLE);
            if(getItem(position).isYourAnswerStyle!= QuestionAnswers.yes){
                v.findViewById(R.id.answer_desc_tv).setVisibility(View.GONE);
            }
            // Here the tick or cross follows isCorrect, which in this view means the key is yes.
            if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes)
            {
                if(getItem(position).isCorrect)
                {
                    ((ImageView) v.findViewById(R.id.mark_iv)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.correct));
                }else
                {
                    ((ImageView) v.findViewById(R.id.mark_iv)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.incorrect));
                }
            }else
            {
                ((ImageView) v.findViewById(R.id.mark_iv)).setVisibility(View.INVISIBLE);
            }
            // Yes-style rows get green with context_correct or red with context_incorrect;
            // multiple-choice rows use the choice texts instead.
            if(getItem(position).isCorrect) {

                ((TextView) v.findViewById(R.id.mark_desc_tv)).setTextColor(getContext().getResources().getColor(R.color.green));

                if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes) {

                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.context_correct));
                }else if(getItem(position).isYourAnswerStyle== QuestionAnswers.mutlible_choice) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.the_correct_choice));
                }

            }else {
                ((TextView) v.findViewById(R.id.mark_desc_tv)).setTextColor(getContext().getResources().getColor(R.color.red));
                if(getItem(position).isYourAnswerStyle== QuestionAnswers.yes) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.context_incorrect));
                }else if(getItem(position).isYourAnswerStyle== QuestionAnswers.mutlible_choice) {
                    ((TextView) v.findViewById(R.id.mark_desc_tv)).setText(getContext().getResources().getString(R.string.the_incorrect_choice));
                }

            }
        }
        // Runs after both branches. For the user's yes-style rows it hides mark_iv again and shows
        // a thumb indicator for whether the answer matched the key (isAnswerCorrect).
        if(isMine && getItem(position).isYourAnswerStyle== QuestionAnswers.yes)
        {
            v.findViewById(R.id.mark_iv).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.myansindicator).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.myansindicator)).setImageResource(getItem(position).isAnswerCorrect? R.drawable.thumb_up:R.drawable.thumb_down);
        }

        // Multiple-choice rows turn counting_tv into an empty checkbox whose checked state follows
        // isCorrect. They also hide the mark and description views and show the thumb indicator
        // above the question.
        if(getItem(position).isYourAnswerStyle== QuestionAnswers.mutlible_choice)
        {
            ((TextView) v.findViewById(R.id.question_tv)).setTypeface(Typeface.DEFAULT);
            v.findViewById(R.id.myansindicatorabove).setVisibility(View.VISIBLE);
            v.findViewById(R.id.mark_iv).setVisibility(View.INVISIBLE);
            ((TextView) v.findViewById(R.id.counting_tv)).setBackgroundResource(getItem(position).isCorrect ? R.drawable.check_box_checked : R.drawable.check_box_normal);
            ((TextView) v.findViewById(R.id.counting_tv)).setText("");
            v.findViewById(R.id.answer_desc_tv).setVisibility(View.GONE);
            v.findViewById(R.id.marck_desc_iv).setVisibility(View.GONE);
            // The thumb image is set from isAnswerCorrect only in the user-answer view.
            if(isMine) {
                ((ImageView) v.findViewById(R.id.myansindicatorabove)).setImageResource(getItem(position).isAnswerCorrect ? R.drawable.thumb_up : R.drawable.thumb_down);
            }
            ((TextView) v.findViewById(R.id.mark_desc_tv)).setText("");
        }
        // Top and bottom padding are 20 dp and 50 dp converted to pixels; at density 2.0 that is
        // 40 px and 100 px.
        v.setPadding(0,(int)(20*getContext().getResources().getDisplayMetrics().density),0,(int)(50*getContext().getResources().getDisplayMetrics().density));

        return v;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        // A header view is inflated only when there is none to reuse.
        if(convertView== null)
        {
            convertView= View.inflate(getContext(), R.layout.header_result_list_item,null);
        }

        ((TextView) convertView.findViewById(R.id.header_text)).setText("");
        // Hides every child of the header layout, so the header shows no content.
        for(int i=0;i<((ViewGroup)convertView).getChildCount();i++)
            ((ViewGroup)convertView).getChildAt(i).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Returning the same id for all positions puts every row under one header.
        return -1;
    }
    public int getTextColor(){
        // Reads the colour from resources on each call and also stores it in textColor.
        textColor=getContext().getResources().getColor(R.color.text_selector);
        return textColor;
    }
}
