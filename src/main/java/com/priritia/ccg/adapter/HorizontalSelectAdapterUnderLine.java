/*
 * Supplies the choice cells of a horizontal wheel, both as an ArrayAdapter and as a
 * WheelViewAdapter whose methods delegate to getCount and getView. Each cell shows the choice
 * title, or the built-in caption at its position when the title is empty, and is drawn underlined
 * in blue when checked. A tap only forwards its position to the listener set through
 * setonCheckListener and then redraws, so that listener is what changes the checked state.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.views.HorizontalRecyclerSelectingTool;
import com.priritia.ccg.views.spinnerwheel.adapters.WheelViewAdapter;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

import java.util.ArrayList;

public class HorizontalSelectAdapterUnderLine extends ArrayAdapter<MultibleChoiceWrapper> implements WheelViewAdapter {
    private OnActionListener onActionListener;


    private int count;
    /**
     * These five fallback captions are indexed by position, so any untitled choice must sit at a
     * position below five.
     */
    private String[] captions = {"ممتاز", "جيد جداً", "جيد", "متوسط", " ضعيف"};
    private HorizontalRecyclerSelectingTool wheel;

    public HorizontalSelectAdapterUnderLine(Context context, ArrayList<MultibleChoiceWrapper> items, int count) {
        super(context, R.layout.multible_choice_list_item, items);
        // count replaces the list size in both getCount and getItemsCount.
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.horizontal_select_list_item_ul, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.cb);
        // Any non-empty title wins; only an empty one falls back to the caption at this position.
        textView.setText(getItem(position).title.equals("") ? captions[position] : getItem(position).title);


        // Either branch below replaces this background: the underline drawable when checked, and a
        // transparent colour otherwise.
        view.setBackgroundColor(position % 2 == 0 ? 0xFFECECEC : 0xFFFFFFFF);



        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("CLICKED", "pos #" + position);
                if (onActionListener != null)
                    onActionListener.onAction(position);
                // This redraws after the listener has run, so a checked state it changed shows at
                // once.
                notifyDataSetChanged();
            }
        });
        if (getItem(position).isChecked) {
            textView.setTextColor(getContext().getResources().getColor(R.color.base_blue));
            view.setBackgroundResource(R.drawable.underline);


        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.grey_text));
            view.setBackgroundColor(0x00FFFFFF);


        }
        // The check mark is hidden in every cell; the underline and text colour alone mark the
        // checked choice.
        view.findViewById(R.id.check_mark).setVisibility(View.GONE);

        return view;
    }

    public void setonCheckListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }


    @Override
    public int getItemsCount() {
        return getCount();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return getView(index, convertView, parent);
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Empty wheel slots are plain blank views with no content.
        return new View(getContext());
    }

    public void setWheel(HorizontalRecyclerSelectingTool wheel) {
        this.wheel = wheel;
    }
}
