package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.database.ExerPhotosWrapper;
import com.priritia.ccg.enums.Direction;
import com.priritia.ccg.interfaces.OnSlideCompleteListener;
import com.priritia.ccg.views.TestingSeekBar;
import com.priritia.ccg.views.YesNoSwipperView;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

/**
 * Answers are held as strings: "1" yes, "-1" no, "0" unanswered. Photos are decoded once, here in
 * the constructor.
 */
public class BookYesNoCardsAdapter extends ArrayAdapter<String> implements OnSlideCompleteListener {

    private final ArrayList<String> yesNoList;
    public final ArrayList<Bitmap> bitmaps;
    private OnSlideCompleteListener onSlideCompleteListener;

    public BookYesNoCardsAdapter(Context context, BookExercisesWrapper exercisesWrapper) {
        super(context, R.layout.test_card, R.id.test_text);

        yesNoList = exercisesWrapper.getYesNoAnswers();
        ArrayList<ExerPhotosWrapper> exerPhotosWrapper = ExerPhotosWrapper.getQuestionForExercise(exercisesWrapper.getExerId());
        bitmaps = new ArrayList<>();

        for (int i = 0; i < exerPhotosWrapper.size(); i++) {
            bitmaps.add(PowerApp.decodeBase64(exerPhotosWrapper.get(i).getphoto()));
        }

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        if (row instanceof YesNoSwipperView) {
            YesNoSwipperView swipper = (YesNoSwipperView) row;
            swipper.setOnSlideCompleteListener(this);
            if (yesNoList.get(position).equals("0"))
                swipper.setGrey();
            else if (yesNoList.get(position).equals("-1"))
                swipper.setRed();
            else
                swipper.setGreen();
        }

        // Photos repeat in a cycle. With 5 cards and 2 photos, card 4 uses photo 0.
        if (bitmaps.size() > 0) {
            ((ImageView) row.findViewById(R.id.test_image)).setImageBitmap(bitmaps.get(position % bitmaps.size()));
        }
        if (!yesNoList.get(position).equals("0"))
            ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).setAnswer(yesNoList.get(position).equals("-1") ? QuestionAnswers.no : QuestionAnswers.yes);
        else
            ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).reset();
        ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).setOnSlideCompleteListener(this);
        ((TestingSeekBar)row.findViewById(R.id.testing_seek_bar)).setTag(position);

        // The position tag lets onSlideComplete find which answer to change.
        row.setTag(position);
        return row;
    }

    @Override
    public void onSlideComplete(View row, Direction direction) {
        // An untagged row falls back to position 0.
        int position = 0;
        Object tagObject = row.getTag();
        if (tagObject instanceof Integer) {
            position = (int) tagObject;
        }
        // LEFT stores "1", RIGHT stores "-1", and any other direction stores "0".
        yesNoList.set(position, (direction == Direction.LEFT ? "1" : (direction == Direction.RIGHT ? "-1" : "0")));
        if (onSlideCompleteListener != null)
            onSlideCompleteListener.onSlideComplete(row, direction);
        // Redraws so the colours follow the new value.
        notifyDataSetChanged();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

    /**
     * Returns the live list that slides change, not a copy.
     */
    public ArrayList<String> getYesNoList() {
        return yesNoList;
    }
}
