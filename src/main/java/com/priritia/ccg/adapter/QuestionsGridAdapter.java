/*
 * Shows questions as grid cards. Each card has the question's text, an optional photo sized to the
 * image view, a 1-based number and an overlay once the question has been answered. Each card is
 * half the screen wide and 1.25 times that tall.
 */
package com.priritia.ccg.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

public class QuestionsGridAdapter extends ArrayAdapter<QuestionWrapper> {
    public QuestionsGridAdapter(FragmentActivity context, ArrayList<QuestionWrapper> questions) {
        super(context, R.layout.questions_list_item, R.id.card_text, questions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = super.getView(position, convertView, parent);
        // The measured size is passed to getPhoto so the bitmap is requested at the image view's
        // size.
        root.findViewById(R.id.card_image).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = root.findViewById(R.id.card_image).getMeasuredWidth();
        int height = root.findViewById(R.id.card_image).getMeasuredHeight();
        Bitmap photo = getItem(position).getPhoto(width, height);
        ((ImageView)root.findViewById(R.id.card_image)).setImageBitmap(photo);
        // Without a photo the image view is removed from the layout, so the card shows only text.
        if (photo==null)root.findViewById(R.id.card_image).setVisibility(View.GONE);
        else root.findViewById(R.id.card_image).setVisibility(View.VISIBLE);
        ((TextView)root.findViewById(R.id.card_count)).setText((1+position)+"");
        // The overlay appears once the user answer is anything other than none.
        root.findViewById(R.id.cart_overlay).setVisibility(getItem(position).getUserAnswer() != QuestionAnswers.none?View.VISIBLE:View.GONE);
        // E.g. a 1080px wide screen gives 540 × 675px cards.
        float px = getContext().getResources().getDisplayMetrics().widthPixels/2.0f;
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = (int)px;
        lp.height = (int)(1.25*px);
        root.setLayoutParams(lp);
        return root;
    }
}
