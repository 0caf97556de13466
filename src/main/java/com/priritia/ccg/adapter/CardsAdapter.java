package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.views.TestingSeekBar;
import com.priritia.ccg.wrapper.QuestionAnswers;

/**
 * Yes/no question cards. Answers from the slider are written straight into each QuestionWrapper.
 */
public class CardsAdapter extends BaseCardAdapter<QuestionWrapper> {


    public CardsAdapter(Context context) {
        super(context, R.layout.test_card, R.id.test_text);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent, final QuestionWrapper item) {
        View row = super.getView(position, convertView, parent, item);


        ((TextView) row.findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());

        row.findViewById(R.id.test_image).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = item.getPhoto(row.findViewById(R.id.test_image).getMeasuredWidth(), row.findViewById(R.id.test_image).getMeasuredHeight());
        // Falls back to the default background when there is no photo. The counter then shows the
        // total and this card's number counted from the end: total 10, 4 loaded items and position
        // 1 give 10 - (4 - 1 - 1) = 8.
        if (bitmap != null) {
            ((ImageView) row.findViewById(R.id.test_image)).setImageBitmap(bitmap);
        } else {
            ((ImageView) row.findViewById(R.id.test_image)).setImageResource(R.drawable.test_bg);
        }
        ((TextView) row.findViewById(R.id.counter_tv)).setText(Html.fromHtml("<font color=\"#00FF00\n\">" + getTotalCount() + getContext().getString(R.string.pale_color_close_tag)
                + "\\<font color=\"#FF00FF\n\">" + (getTotalCount() - (getCount() - 1 - position)) + getContext().getString(R.string.pale_color_close_tag)));
        // An existing answer is applied, and a recycled slider goes back to neutral without one.
        if (item.getUserAnswer() != QuestionAnswers.none)
            ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).setAnswer(item.getUserAnswer());
        else
            ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).reset();
        ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).setOnNoListener(new MyActionListener() {
            @Override
            public void onAction(Object data) {
                item.setUserAnswer(QuestionAnswers.no);
            }
        });

        ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).setOnYesListener(new MyActionListener() {
            @Override
            public void onAction(Object data) {
                item.setUserAnswer(QuestionAnswers.yes);
            }
        });

        return row;
    }


    @Override
    public void loadForId(String id) {
        // items is replaced while allItems is appended to, so repeated loads accumulate in
        // allItems.
        items = QuestionWrapper.getQuestionForExercise(id);
        allItems.addAll(items);
        notifyDataSetChanged();
    }
}
