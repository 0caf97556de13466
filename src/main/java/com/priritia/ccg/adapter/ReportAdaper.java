/*
 * Shows one grid tile per report. Each tile shows the user's result against the maximum and a
 * donut whose progress is the result's percentage between mark1 and mark2. The tile text and donut
 * take one of five colours by that percentage. When the count is odd, the last tile spans two
 * columns so the grid ends on a full row.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.R;
import com.priritia.ccg.views.draggable_listview.SpanVariableGridView;
import com.priritia.ccg.wrapper.ReportWrapper;

import java.util.ArrayList;

public class ReportAdaper extends ArrayAdapter<ReportWrapper> implements SpanVariableGridView.CalculateChildrenPosition  {

    private final ArrayList<ReportWrapper> questionForExercise;
    /**
     * Filled in reverse: index 0 holds progress_5 and index 4 holds progress_1.
     */
    private int[] colors = new int[5];

    public ReportAdaper(Context context,  ArrayList<ReportWrapper> questionForExercise) {
        super(context, R.layout.list_item_result_listing, R.id.result_evaluation);
        this.questionForExercise = questionForExercise;

        colors[4]=(context.getResources().getColor(R.color.progress_1));
        colors[3]=(context.getResources().getColor(R.color.progress_2));
        colors[2]=(context.getResources().getColor(R.color.progress_3));
        colors[1]=(context.getResources().getColor(R.color.progress_4));
        colors[0]=(context.getResources().getColor(R.color.progress_5));


    }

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
    public ReportWrapper getItem(int position) {
        // Positions wrap around with the modulo; with an empty list getCount is 0, so no item is
        // requested.
        return questionForExercise.get(position%questionForExercise.size());
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = super.getView(position, convertView, parent);

        // The row's current params are copied so that a span can be set on them.
        SpanVariableGridView.LayoutParams lp = new SpanVariableGridView.LayoutParams(root.getLayoutParams());
        // E.g. 5 tiles give span 1 to positions 0–3 and span 2 to position 4; with an even count
        // the copied default is kept.
        if (getCount()%2==1)lp.span=position!=getCount()-1? 1 : 2;

        root.findViewById(R.id.result_profile_iv).setVisibility(View.GONE);

        // The colour index progress*5/101 maps 0–20, 21–40, 41–60, 61–80 and 81–100 to indexes 0
        // to 4. It stays inside the array only for progress from 0 to 100.
        int progress = calculateProg(getItem(position));
        ((TextView)root.findViewById(R.id.from)).setVisibility(View.VISIBLE);
        TextView myscore_tv = (TextView) root.findViewById(R.id.myscore_tv);
        myscore_tv.setText(getItem(position).getUser_result());
        // The pixel unit keeps the dimension, already in pixels, from being scaled again.
        myscore_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_12));
        ((TextView) root.findViewById(R.id.total_tv)).setText(""+getItem(position).getMax());
        ((DonutProgress) root.findViewById(R.id.result_progress)).setProgress(progress);
        ((TextView) root.findViewById(R.id.myscore_tv)).setTextColor(colors[progress*5/101]);
        ((DonutProgress) root.findViewById(R.id.result_progress)).setFinishedStrokeColor(colors[progress*5/101]);
        ((DonutProgress) root.findViewById(R.id.result_progress)).setFinishedStrokeWidth(getContext().getResources().getDimension(R.dimen.progress_thikness));
        ((DonutProgress) root.findViewById(R.id.result_progress)).setUnfinishedStrokeWidth(getContext().getResources().getDimension(R.dimen.progress_thikness));

        // The params are applied last so the span set above takes effect.
        root.setLayoutParams(lp);
        return root;
    }

    /**
     * E.g. mark1 10, mark2 30 and result 25 give (15 / 20) * 100 = 75. Equal marks divide by zero
     * in double arithmetic, and the int cast then yields 0 for NaN or the int limits for infinity.
     */
    public static int calculateProg(ReportWrapper item) {
        Double min = NullableDouble.getDouble(item.getMark1());
        Double max = NullableDouble.getDouble(item.getMark2());
        return (int) ((NullableDouble.getDouble(item.getUser_result())-min)/(max-min)*100);
    }

    @Override
    public void onCalculatePosition(View childView, int position, int col, int row) {
    }

}
