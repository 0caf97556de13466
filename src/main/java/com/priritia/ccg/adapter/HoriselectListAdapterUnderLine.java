/*
 * Lists questions, each row showing the question text above a horizontal wheel of its choices.
 * Every bind builds a new five-entry HorizontalSelectAdapterUnderLine from the question's choices.
 * It then wires the left and right arrows and the wheel's tap callback so each keeps a single
 * choice checked in both the wheel items and the QuestionWrapper. Each change marks the answer as
 * hori_select and saves the question through QuestionWrapper.update with its exercise id.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.views.HorizontalRecyclerSelectingTool;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

public class HoriselectListAdapterUnderLine extends ArrayAdapter<QuestionWrapper> {

    private OnActionListener onActionListener;


    public HoriselectListAdapterUnderLine(Context context) {
        super(context, R.layout.hori_choice_list_item_underline, R.id.question_tv);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row may be recycled, but the wheel adapter, arrow listeners and tap callback are all
        // replaced below, so nothing from a previous question stays bound.
        View view = super.getView(position, convertView, parent);
        // Even rows get a light grey background and odd rows white.
        view.setBackgroundColor(position % 2 == 0 ? 0xFFF6F6F6 : 0xFFFFFFFF);
        ((TextView) view.findViewById(R.id.question_tv)).setText(getItem(position).toString());
        ArrayList<MultibleChoiceWrapper> items = getItem(position).getChoicesList();

        // The count of 5 fixes the wheel at five entries, whatever the size of the choices list.
        final HorizontalSelectAdapterUnderLine adapter = new HorizontalSelectAdapterUnderLine(getContext(), items, 5);
        final HorizontalRecyclerSelectingTool horizontalRecyclerSelectingTool = (HorizontalRecyclerSelectingTool) view.findViewById(R.id.hori_choice_wheel);
        horizontalRecyclerSelectingTool.setAdapter(adapter);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This unchecks the first checked choice and starts from it. When none is checked
                // the start stays 0, so with five choices left moves to 1 and right moves to 4.
                int currentItem = 0;
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).isChecked) {
                        currentItem = i;
                        adapter.getItem(i).isChecked = false;
                        getItem(position).setCheck(i, false);
                        break;
                    }
                }
                // Left steps forward and right steps back, both wrapping: with five choices, 4
                // goes to 0 on left and 0 goes to 4 on right. The move is saved as a tap is.
                if (v.getId() == R.id.leftArrow) {
                    currentItem = currentItem == adapter.getCount() - 1 ? 0 : currentItem + 1;
                    adapter.getItem(currentItem).isChecked = true;
                    getItem(position).setCheck(currentItem, true);
                    horizontalRecyclerSelectingTool.scrollToPosition(currentItem);
                    adapter.notifyDataSetChanged();
                } else {
                    currentItem = currentItem == 0 ? adapter.getCount() - 1 : currentItem - 1;
                    adapter.getItem(currentItem).isChecked = true;
                    getItem(position).setCheck(currentItem, true);
                    horizontalRecyclerSelectingTool.scrollToPosition(currentItem);
                    adapter.notifyDataSetChanged();
                }
                getItem(position).setUserAnswer(QuestionAnswers.hori_select);
                QuestionWrapper.update(getItem(position), getItem(position).getExerId());
            }
        };
        
        view.findViewById(R.id.rightArrow).setOnClickListener(clickListener);
        view.findViewById(R.id.leftArrow).setOnClickListener(clickListener);

        adapter.setonCheckListener(new OnActionListener() {
            @Override
            public void onAction(Object tappedIndex) {
                // A tap clears every choice in both the wheel items and the question, then checks
                // only the tapped index. That index is the position sent by the wheel adapter's
                // click handler, which redraws the wheel after this runs.
                for (int i = 0; i < adapter.getCount(); i++) {
                    getItem(position).setCheck(i, false);
                    adapter.getItem(i).isChecked = false;
                }
                adapter.getItem((Integer) tappedIndex).isChecked = true;
                getItem(position).setCheck((Integer) tappedIndex, true);
                getItem(position).setUserAnswer(QuestionAnswers.hori_select);
                QuestionWrapper.update(getItem(position), getItem(position).getExerId());

            }
        });

        // Scroll the wheel to the checked choice.
        for (int k = 0; k < items.size(); k++) {
            // If several choices are checked, each one scrolls in turn and the last one's position
            // wins.
            MultibleChoiceWrapper mul = items.get(k);
            if (mul.isChecked) {
                ((HorizontalRecyclerSelectingTool) view.findViewById(R.id.hori_choice_wheel)).scrollToPosition(k);
            }
        }

        return view;
    }

    public void setonCheckListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
