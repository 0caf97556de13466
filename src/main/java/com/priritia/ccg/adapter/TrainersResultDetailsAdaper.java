/*
 * Shows exercise results with one row per ExerWrapper and no visible headers. getItem builds a
 * fresh ResultWrapper on each call from the question text and an HTML description. For the user's
 * own results, each choice shows whether it was checked and carries an image tag for whether that
 * was correct; a true/false question shows the user's answer. For other results, it shows which
 * choices should be checked, or the correct true/false answer. getView renders the HTML with an
 * image getter that maps "yes" and "no" to thumb icons. Course id "40" has special handling:
 * checked choices are left out of the description and rows whose answer is correct are hidden.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;
import com.priritia.ccg.wrapper.ResultWrapper;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TrainersResultDetailsAdaper extends ArrayAdapter<ResultWrapper>
        implements StickyListHeadersAdapter {

    protected final boolean isMine;
    protected final ArrayList<ExerWrapper> myAnswers;
    /**
     * Filled only when getTextColor is called.
     */
    protected int textColor;

    public TrainersResultDetailsAdaper(Context context,
                                       ArrayList<ExerWrapper> items, boolean isMine) {
        super(context, R.layout.result_det_list_item_trainers,
                R.id.answer_desc_tv);
        this.myAnswers = items;
        this.isMine = isMine;
    }

    @Override
    public int getCount() {
        // The count comes from myAnswers, not from ArrayAdapter's own list, which stays empty.
        return myAnswers.size();
    }

    @Override
    public ResultWrapper getItem(final int position) {
        // A new wrapper is built on every call, so each getItem in getView rebuilds the whole HTML
        // string.
        ResultWrapper item = new ResultWrapper();

        if (isMine) {
            item.isAnswerCorrect = (myAnswers.get(position).isCorrect());

            item.question_text = myAnswers.get(position).toString();
            if (!myAnswers.get(position).isTF()) {
                for (int i = 0; i < myAnswers.get(position).getChoicesCount(); i++) {
                    boolean checked = myAnswers.get(position).isChecked(i);
                    boolean isCorrect = myAnswers.get(position).isCheckCorrect(
                            i);
                    // For course "40", checked choices are skipped, so only the unchecked ones are
                    // listed.
                    if (myAnswers.get(position).course_id.equals("40")
							&& checked
                            )
                        continue;
                    // The colour and symbol follow whether the user checked the choice, and the
                    // trailing image follows isCheckCorrect. For example, a checked but wrong
                    // choice shows a green ✓ followed by thumb_down.
                    item.right_desctibtion += "<br/>(<font align=right color=\""
                            + (checked ? "#8abf58" : "#f55875")
                            + "\">"
                            + (checked ? "✓" : "✗")
                            + getContext().getString(
                            R.string.pale_color_close_tag) + ")\t"
                            + myAnswers.get(position).getChoice(i)
                            + "\t <img src=\"" + (isCorrect ? "yes" : "no")
                            + "\"/>";

                }
            } else {
                // The tick or cross shows whether the user answered yes, while the trailing thumb
                // shows whether that answer matched the correct one.
                boolean answeredYes = (myAnswers.get(position).getUserAnswer() == QuestionAnswers.yes);
                boolean answeredCorrectly = (myAnswers.get(position).getUserAnswer() == myAnswers
                        .get(position).getCorrectAnswer());
                item.right_desctibtion += "<br/>"
                        + getContext().getString(R.string.you_answered)
                        + "(<font align=right color=\""
                        + (!answeredYes ? "#f55875" : "#8abf58")
                        + "\">"
                        + (!answeredYes ? "✗" : "✓")
                        + getContext().getString(
                        R.string.pale_color_close_tag) + ")"
                        + "\t\t";
                        item.right_desctibtion += "<img src=\""
                        + (answeredCorrectly ? "yes" : "no") + "\"/>";
            }
        } else {
            item.question_text = myAnswers.get(position).toString();
            if (!myAnswers.get(position).isTF()) {
                for (int i = 0; i < myAnswers.get(position).getChoicesCount(); i++) {
                    // needCheck decides whether each choice is shown as one to check (green ✓) or
                    // to leave (red ✗).
                    if (myAnswers.get(position).needCheck(i)) {
                        item.right_desctibtion += "<br/>(<font align=right color=\"#8abf58\">✓"
                                + getContext().getString(
                                R.string.pale_color_close_tag)
                                + ")\t"
                                + myAnswers.get(position).getChoice(i);
                    } else {
                        item.right_desctibtion += "<br/>(<font align=right color=\"#f55875\">✗"
                                + getContext().getString(
                                R.string.pale_color_close_tag)
                                + ")\t"
                                + myAnswers.get(position).getChoice(i);
                    }
                }
            } else {
                // A green ✓ means the correct answer is yes; a red ✗ means it is not.
                boolean right_answer = (myAnswers.get(position)
                        .getCorrectAnswer() == QuestionAnswers.yes);
                item.right_desctibtion += "<br/>"
                        + getContext().getString(R.string.correct_answer)
                        + " (<font align=right color=\""
                        + (!right_answer ? "#f55875" : "#8abf58")
                        + "\">"
                        + (!right_answer ? "✗" : "✓") +
                        getContext().getString(R.string.pale_color_close_tag)
                        + ")";

            }
            if (myAnswers.get(position).course_id.equals("40")
					&& item.isAnswerCorrect){
                item.question_text = "";
                item.right_desctibtion = "";
            }
        }


        return item;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same id, so all rows fall under a single header group.
        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.header_result_list_item, null);
        }

        ((TextView) convertView.findViewById(R.id.header_text)).setText("");
        // Every child of the header is hidden, so the header shows no content.
        for (int i = 0; i < ((ViewGroup) convertView).getChildCount(); i++) {
            ((ViewGroup) convertView).getChildAt(i).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The base view writes the item's toString into answer_desc_tv; that text is replaced by
        // the HTML below.
        convertView = super.getView(position, convertView, parent);
        ((TextView) convertView.findViewById(R.id.question_tv))
                .setText(getItem(position).question_text);
        if (isMine) {
            if (getItem(position).isAnswerCorrect)
                ((ImageView) convertView.findViewById(R.id.mark_iv))
                        .setImageDrawable(getContext().getResources()
                                .getDrawable(R.drawable.correct));
            else
                ((ImageView) convertView.findViewById(R.id.mark_iv))
                        .setImageDrawable(getContext().getResources()
                                .getDrawable(R.drawable.incorrect));

            // For course "40" the visibility is set both ways, so a recycled row hidden for a
            // correct answer becomes visible again for a wrong one.
            if(myAnswers.get(position).course_id.equals("40")){
                convertView.setVisibility(getItem(position).isAnswerCorrect?View.GONE:View.VISIBLE);

            }
        } else {
            convertView.setBackgroundColor(0xff00ff);
            ((ImageView) convertView.findViewById(R.id.mark_iv))
                    .setVisibility(View.INVISIBLE);
        }

        ((TextView) convertView.findViewById(R.id.question_tv))
                .setText(getItem(position).question_text);
        ((TextView) convertView.findViewById(R.id.answer_desc_tv))
                .setText(Html.fromHtml(getItem(position).right_desctibtion,
                        new Html.ImageGetter() {
                            // Html calls this for each img tag: "yes" gives thumb_up and any other
                            // source gives thumb_down. Bounds are set to a square of
                            // indicator_pic, because a drawable without bounds is not drawn.
                            @Override
                            public Drawable getDrawable(String source) {
                                int res_id = source.equals("yes") ? R.drawable.thumb_up
                                        : R.drawable.thumb_down;
                                Drawable d = getContext().getResources()
                                        .getDrawable(res_id);
                                d.setBounds(0, 0, (int) getContext()
                                                .getResources().getDimension(
                                                        R.dimen.indicator_pic),
                                        (int) getContext().getResources()
                                                .getDimension(
                                                        R.dimen.indicator_pic));
                                return d;
                            }
                        }, null));
        return convertView;
    }

    /**
     * Stores the resolved colour in textColor and also returns it.
     */
    public int getTextColor() {
        return textColor = getContext().getResources().getColor(
                R.color.text_selector);
    }
}
