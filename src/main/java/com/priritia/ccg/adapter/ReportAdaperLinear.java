/*
 * Shows each report as a list row with a donut gauge. Each ReportWrapper's user result is placed
 * between its two marks as a percentage. That percentage sets both the gauge fill and a colour
 * taken from five progress colours. The adapter keeps its own list, so getCount and getItem are
 * overridden to read it. ArrayAdapter's getView supplies the inflated or recycled row and fills
 * its result_evaluation text.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class ReportAdaperLinear extends ArrayAdapter<ReportWrapper> implements SpanVariableGridView.CalculateChildrenPosition{
    private final ArrayList<ReportWrapper> questionForExercise;
    /**
     * Index 0 holds progress_5 and index 4 holds progress_1, so a higher percentage picks a
     * lower-numbered progress colour.
     */
    private int []colors=new int[5];
    public  ReportAdaperLinear (Context context, ArrayList<ReportWrapper> questionForExercise) {
        super(context, R.layout.list_item_result_listing_linear, R.id.result_evaluation);
        this.questionForExercise = questionForExercise;

        colors[4]=context.getResources().getColor(R.color.progress_1);
        colors [3]=context.getResources().getColor(R.color.progress_2);
        colors[2]=context.getResources().getColor(R.color.progress_3);
        colors[1]=context.getResources().getColor(R.color.progress_4);
        colors[0]=context.getResources().getColor(R.color.progress_5);

    }
    /**
     * Scales only the alpha channel by factor and rounds it, leaving RGB unchanged. For example,
     * an opaque colour (alpha 255) with factor 0.35 gets alpha 89.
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
        return questionForExercise.size();
    }

    @Override
    public ReportWrapper getItem(int position) {
        // The modulo wraps a position past the end back to the start of the list.
        return questionForExercise.get(position % questionForExercise.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Resets any Y rotation a recycled row carries before it is reused.
        v.findViewById(R.id.top_view).setRotationY(0);
        v.findViewById(R.id.result_profile_iv).setVisibility(View.GONE);
        // The percentage drives the gauge below and picks the colour as colors[5*progress/101]. So
        // 0 to 20 map to index 0, 21 to 40 map to 1, and 100 maps to 4, because dividing by 101
        // keeps 100 inside the five slots.
        int progress =calculateProg(getItem(position));
        ((TextView) v.findViewById(R.id.from)).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.myscore_tv)).setText(getItem(position).getUser_result());
        ((TextView) v.findViewById(R.id.total_tv)).setText(getItem(position).getMax() + "");
        ((DonutProgress) v.findViewById(R.id.result_progress)).setProgress(progress);
        ((TextView) v.findViewById(R.id.myscore_tv)).setTextColor(colors[5*progress/101]);
        ((DonutProgress) v.findViewById(R.id.result_progress)).setFinishedStrokeColor(colors[5*progress/101]);
        ((DonutProgress) v.findViewById(R.id.result_progress)).setFinishedStrokeWidth((float) (getContext().getResources().getDimension(R.dimen.progress_thikness) * 1.5));
        ((DonutProgress) v.findViewById(R.id.result_progress)).setUnfinishedStrokeWidth((float) (getContext().getResources().getDimension(R.dimen.progress_thikness)*1.5));


        return v;
    }

    @Override
    public void onCalculatePosition(View view, int position, int column, int row) {

    }
    /**
     * Returns how far the user result lies between mark1 and mark2, as a truncated percentage. For
     * example, marks 10 and 20 with a result of 15 give (15-10)/(20-10)*100 = 50.
     */
    public static int calculateProg(ReportWrapper question)
    {
        Double min = NullableDouble.getDouble(question.getMark1());
        Double max = NullableDouble.getDouble(question.getMark2());
        double myScore = NullableDouble.getDouble(question.getUser_result());

        return  (int)((myScore - min)/(max-min) * 100);


    }
}
