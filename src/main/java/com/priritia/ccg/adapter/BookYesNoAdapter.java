/*
 * Shows one swipe row per yes/no answer of an exercise and records the answer when a row is slid.
 * getView colours each row by its stored value and tags it with its position; onSlideComplete
 * reads that tag back, stores the new value, passes the event on to any outer listener and redraws
 * the list.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.enums.Direction;
import com.priritia.ccg.interfaces.OnSlideCompleteListener;
import com.priritia.ccg.views.YesNoSwipperView;

import java.util.ArrayList;

public class BookYesNoAdapter extends ArrayAdapter<String> implements OnSlideCompleteListener {

    /**
     * Holds the list returned by getYesNoAnswers itself, so values set here change that list and
     * getYesNoList hands out the same object.
     */
    private final ArrayList<String> yesNoList;
    private OnSlideCompleteListener onSlideCompleteListener;

    public BookYesNoAdapter(Context context, BookExercisesWrapper wrapper) {
        super(context, R.layout.yes_no_swiper, R.id.quest_tv);
        this.yesNoList = wrapper.getYesNoAnswers();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof YesNoSwipperView) {
            YesNoSwipperView yesNoSwipperView = ((YesNoSwipperView) view);

            yesNoSwipperView.setOnSlideCompleteListener(this);
            // A value of "0" shows grey, "-1" red, and anything else green, including the "1" a
            // left slide stores.
            if (yesNoList.get(position).equals("0")) {
                yesNoSwipperView.setGrey();
            } else if (yesNoList.get(position).equals("-1")) {
                yesNoSwipperView.setRed();
            } else {
                yesNoSwipperView.setGreen();
            }

        }
        view.setTag(position);
        return view;
    }

    @Override
    public void onSlideComplete(View view, Direction direction) {

        Object tag = view.getTag();
        // A view with no Integer tag is treated as position 0; a left slide stores "1" and any
        // other direction "-1".
        int position = tag instanceof Integer ? ((int) tag) : 0;
        yesNoList.set(position, direction == Direction.LEFT ? "1" : "-1");

        if (onSlideCompleteListener != null) {
            onSlideCompleteListener.onSlideComplete(view, direction);
        }

        notifyDataSetChanged();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener onSlideCompleteListener) {
        this.onSlideCompleteListener = onSlideCompleteListener;
    }

    public ArrayList<String> getYesNoList() {
        return yesNoList;
    }
}
