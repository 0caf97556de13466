/*
 * Shows exercises as grid cards using the same layout and sizing as the question grid, but never
 * with an image. Each card shows its text, a 1-based number and an overlay once the exercise is
 * answered.
 */
package com.priritia.ccg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

public class QuestionsGridAdapterTrainers extends ArrayAdapter<ExerWrapper> {
    public QuestionsGridAdapterTrainers(FragmentActivity context, ArrayList<ExerWrapper> questions) {
        super(context, R.layout.questions_list_item, R.id.card_text, questions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = super.getView(position, convertView, parent);
        root.findViewById(R.id.card_image).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image view is always hidden here, so the card shows only its text.
        root.findViewById(R.id.card_image).setVisibility(View.GONE);
        ((TextView)root.findViewById(R.id.card_count)).setText((1+position)+"");
        // The overlay shows once the exercise's user answer is anything other than none.
        root.findViewById(R.id.cart_overlay).setVisibility(getItem(position).getUserAnswer() != QuestionAnswers.none?View.VISIBLE:View.GONE);
        // The card is half the screen wide and 1.25 times that tall, e.g. 540 × 675px on a 1080px
        // screen.
        float px = getContext().getResources().getDisplayMetrics().widthPixels/2.0f;
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = (int)px;
        lp.height = (int)(1.25*px);
        root.setLayoutParams(lp);
        return root;
    }
}
