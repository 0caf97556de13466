/*
 * Shows choices as checkbox rows, each labelled with its choice's title. Toggling a box writes the
 * new state back into that choice and passes the row position to the registered listener, so the
 * shared choices list always holds the current selection.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.views.RTLCheckBox;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

import java.util.ArrayList;

public class MultibleChoicesListAdapter extends ArrayAdapter<MultibleChoiceWrapper> {


    /**
     * Fixed at construction and returned by getCount, so the list shows this many rows whatever
     * the size of choices.
     */
    private int count;
    private final ArrayList<MultibleChoiceWrapper> choices;
    private OnActionListener onActionListener;

    public MultibleChoicesListAdapter(Context context, ArrayList<MultibleChoiceWrapper> choices,int count) {
        super(context, R.layout.multible_choice_list_item, choices);
        this.count = count;
        this.choices = choices;
    }

    public int getCount() {
        return count;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view

        if (convertView == null) {
            convertView = View.inflate(getContext(),R.layout.multible_choice_list_item,null);
        }


        RTLCheckBox box = (RTLCheckBox) convertView.findViewById(R.id.cb);
        box.setText(getItem(position).title);
        // The callback is replaced on every bind, so a recycled row reports the position it
        // currently shows.
        box.setOnCheck(new MyActionListener() {
            @Override
            public void onAction(Object obj) {
                getItem(position).isChecked = (Boolean) obj;
                // setonCheckListener must be called before any box is toggled, because the
                // listener is used without a null check.
                onActionListener.onAction(position);
            }
        });
        box.setChecked(getItem(position).isChecked);


        // Return the completed view to render on screen
        return convertView;
    }

    public void setonCheckListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * This is the same list the rows write into, so callers read the checked states from it.
     */
    public ArrayList<MultibleChoiceWrapper> getChoices() {
        return choices;
    }
}
