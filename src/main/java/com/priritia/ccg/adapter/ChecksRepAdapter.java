/*
 * Lists the multiple-choice entries of one exercise, adding them to the adapter when it is built.
 * Each row gets its header text from the superclass, a check box image from the entry's isChecked
 * flag, and a validity icon from the exercise's result at the same position.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

import java.util.ArrayList;

public class ChecksRepAdapter  extends ArrayAdapter<MultibleChoiceWrapper> {

    private final ArrayList<MultibleChoiceWrapper> choices;
    private final BookExercisesWrapper itemExer;

    public ChecksRepAdapter(Context context, BookExercisesWrapper exer) {
        // The superclass fills header_text with each item's toString.
        super(context, R.layout.checks_repo_list_item, R.id.header_text);
        itemExer=exer;
        choices=exer.getChoices();
        for (MultibleChoiceWrapper choice:choices) {
            this.add(choice);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView=super.getView(position, convertView, parent);

        MultibleChoiceWrapper curr = getItem(position);

        ImageView check = (ImageView) theView.findViewById(R.id.rep_check);
        int imgRes=curr.isChecked? R.drawable.check_box_checked:R.drawable.check_box_normal;
        check.setImageResource(imgRes);

        ImageView rep_valid_iv = (ImageView) theView.findViewById(R.id.rep_valid_iv);
        // The row position doubles as the index into the exercise's results, so results are
        // matched to choices by the order of getChoices; true shows thumb up and false shows thumb
        // down.
        Boolean isValid=itemExer.getBRCheck(position);
        // no result yet shows the wait icon
        imgRes=isValid==null?R.drawable.wait:(isValid? R.drawable.thumb_up:R.drawable.thumb_down);
        rep_valid_iv.setImageResource(imgRes);

        return theView;
    }
}
