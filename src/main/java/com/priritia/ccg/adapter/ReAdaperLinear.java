/*
 * Lists result ranges as rows. Each row shows the range's boundaries and a donut whose progress
 * and colour depend only on the row's place in the list. A row whose inclusive mark1..mark2 range
 * contains myScore is highlighted with a translucent tint of its colour and the user's avatar. The
 * rows come from questionForExercise through the overridden getCount and getItem. getColorForRes
 * maps a progress value to the colour of the range holding it, using the same index rule.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionResultWrapper;
import com.priritia.ccg.views.draggable_listview.SpanVariableGridView;

import java.util.ArrayList;

public class ReAdaperLinear extends ArrayAdapter<QuestionResultWrapper> implements SpanVariableGridView.CalculateChildrenPosition  {

    private final ArrayList<QuestionResultWrapper> questionForExercise;
    private final Double myScore;
    private final double min;
    private final double max;
    /**
     * Filled in reverse: index 0 holds progress_5 and index 4 holds progress_1.
     */
    private int[] colors = new int[5];
    private boolean small;

    public ReAdaperLinear(Context context, Double myScore, ArrayList<QuestionResultWrapper> questionForExercise, double min, double max) {
        // No list goes to the superclass; the overridden getCount and getItem supply the rows
        // instead.
        super(context, R.layout.list_item_result_listing_linear, R.id.result_evaluation);
        this.questionForExercise = questionForExercise;
        this.myScore = myScore;
        this.min = min;
        this.max = max;

        colors[4]=(context.getResources().getColor(R.color.progress_1));
        colors[3]=(context.getResources().getColor(R.color.progress_2));
        colors[2]=(context.getResources().getColor(R.color.progress_3));
        colors[1]=(context.getResources().getColor(R.color.progress_4));
        colors[0]=(context.getResources().getColor(R.color.progress_5));
    }

    /**
     * Only the alpha is scaled, e.g. alpha 255 with factor 0.35 becomes 89.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public int getCount() {
        return questionForExercise.size() ;
    }

    @Override
    public QuestionResultWrapper getItem(int position) {
        return questionForExercise.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = super.getView(position, convertView, parent);
        root.findViewById(R.id.top_view).setRotationY(0);
        TextView myscore_tv = (TextView) root.findViewById(R.id.myscore_tv);
        myscore_tv.setText(getItem(position).getBoundries());

        // decide background and avatar depending on whether myScore lies within the item's boundries
        try {
            // Both ends are inclusive. Any exception here, including unboxing a null myScore, is
            // caught below and leaves the row's background and avatar as they were.
            if (myScore >= NullableDouble.getDouble(getItem(position).getMark1()) && myScore <= NullableDouble.getDouble(getItem(position).getMark2())) {
                //top bg color

                root.setBackgroundColor(adjustAlpha(colors[getCount()-position-1>=colors.length? colors.length -1 : getCount() -position-1],0.35f));
                Bitmap avatar = PowerApp.getAvatar(getContext());
                ((ImageView)root.findViewById(R.id.result_profile_iv)).setVisibility(View.VISIBLE);
                if (avatar !=null)
                    ((ImageView)root.findViewById(R.id.result_profile_iv)).setImageBitmap(avatar);
                else{
                    ((ImageView)root.findViewById(R.id.result_profile_iv)).setImageResource(PowerApp.get(getContext(), "gndr").equals("0") ?R.drawable.avatar_male: R.drawable.avatar_female);

                }
            } else {
                ((ImageView)root.findViewById(R.id.result_profile_iv)).setVisibility(View.GONE);
                // Non-matching rows are reset explicitly, so a recycled highlighted row does not
                // keep its tint or avatar.
                root.setBackgroundColor(Color.WHITE);
            }
        }catch (Exception e){e.printStackTrace();}

        // Progress falls with position, e.g. 4 rows give 100, 75, 50 and 25 in integer division.
        int prog = (getCount()-position) * 100 / getCount();
        ((DonutProgress) root.findViewById(R.id.result_progress)).setProgress(prog);
        ((DonutProgress) root.findViewById(R.id.result_progress)).setFinishedStrokeColor(colors[getCount()-position-1>=colors.length? colors.length -1 : getCount() -position-1]);
        ((DonutProgress) root.findViewById(R.id.result_progress)).setFinishedStrokeWidth((float) (getContext().getResources().getDimension(R.dimen.progress_thikness)*1.5));
        ((DonutProgress) root.findViewById(R.id.result_progress)).setUnfinishedStrokeWidth((float) (getContext().getResources().getDimension(R.dimen.progress_thikness)*1.5));

        return root;
    }

    /**
     * Returns the midpoint of the range as a percentage of min..max, e.g. marks 40 and 60 with min
     * 0 and max 100 give 50.
     */
    private int calculateProg(QuestionResultWrapper item) {
        Double mark1 = NullableDouble.getDouble(item.getMark1());
        Double mark2 = NullableDouble.getDouble(item.getMark2());
        double mid = (mark1 + mark2)/2;
        return (int) ((mid-min)/(max-min)*100);
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public void onCalculatePosition(View childView, int position, int col, int row) {
    }

    /**
     * Returns the colour of the first range whose bounds strictly enclose progress, in either
     * order, using the same capped reversed index as getView. A value equal to a bound matches
     * nothing there, and no match falls back to colors[0].
     */
    public int getColorForRes(int progress) {
        for (int i = 0; i < questionForExercise.size(); i++) {
            QuestionResultWrapper wrapper = questionForExercise.get(i);
            if (progress>NullableDouble.getDouble(wrapper.getMark1())&& progress<NullableDouble.getDouble(wrapper.getMark2()) || (progress<NullableDouble.getDouble(wrapper.getMark1())&& progress>NullableDouble.getDouble(wrapper.getMark2())))
                return colors[getCount()-i-1>colors.length-1? colors.length-1 : getCount() -i-1];
        }
        return colors[0];

    }
}
