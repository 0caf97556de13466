/*
 * Lays out score bands as cells of a three-column span grid. Each cell shows a band's boundaries
 * and a donut whose fill and colour step down with position. The cell whose mark1 to mark2 range
 * contains myScore gets a translucent band colour and an avatar; other cells get a plain rectangle
 * background. Cell height depends on the small flag, so setSmall is called before rows are drawn.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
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

public class ResultsListingsAdapter extends ArrayAdapter<QuestionResultWrapper> implements SpanVariableGridView.CalculateChildrenPosition{
    private final ArrayList<QuestionResultWrapper> questionForExercise;
    private int []colors=new int[5];
    private final Double myScore;
    private final double max;
    private final double min;
    private boolean small;
    public ResultsListingsAdapter(Context context,Double myScore,ArrayList<QuestionResultWrapper> questionForExercise,double min,double max) {
        super(context, R.layout.list_item_result_listing, R.id.result_evaluation);
        this.questionForExercise = questionForExercise;
        this.myScore=myScore;
        this.min=min;
        this.max=max;
        colors[4]=context.getResources().getColor(R.color.progress_1);
        colors [3]=context.getResources().getColor(R.color.progress_2);
        colors[2]=context.getResources().getColor(R.color.progress_3);
        colors[1]=context.getResources().getColor(R.color.progress_4);
        colors[0]=context.getResources().getColor(R.color.progress_5);

    }
    public static int adjustAlpha(int color,float factor) {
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
    public QuestionResultWrapper getItem(int position) {
        return questionForExercise.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=super.getView(position, convertView, parent);
        ((TextView) v.findViewById(R.id.myscore_tv)).setText(getItem(position).getBoundries());

        SpanVariableGridView.LayoutParams flp = new SpanVariableGridView.LayoutParams(v.getLayoutParams());
        // Cells in the last, incomplete row of three widen to fill it. With 5 items, positions 3
        // and 4 get spans 1 and 2. With 6 items no position matches, so every span is 1.
        if(position /3 == getCount()/3) {
           flp.span=position%3+1;
        }else {
            flp.span=1;
        }
        try {
            // Both bounds are inclusive, so a score equal to mark1 or mark2 highlights this band.
            // The avatar is avatar_male when PowerApp.get returns "0" for "gndr", and
            // avatar_female otherwise.
            if (myScore >= NullableDouble.getDouble(getItem(position).getMark1()) && myScore <= NullableDouble.getDouble(getItem(position).getMark2())) {
                // The colour index works out to min(count - position - 1, 4). With 7 items,
                // position 0 takes colors[4] and position 6 takes colors[0]; the same index picks
                // the gauge colour below.
                v.setBackgroundColor(adjustAlpha(colors[(getCount() - position - 1 >= colors.length ? colors.length : getCount() - position) - 1], .35f));
                ((ImageView) v.findViewById(R.id.result_profile_iv)).setImageResource(PowerApp.get(getContext(), "gndr").equals("0") ? R.drawable.avatar_male : R.drawable.avatar_female);
            } else {
                ((ImageView) v.findViewById(R.id.result_profile_iv)).setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.rectangle);
            }
        }catch (Exception e){
            // Any exception while comparing, including unboxing a null myScore, is only logged.
            // The cell then keeps whatever background and avatar the view already had.
            e.printStackTrace();
        }

        // Fill falls evenly with position; with 4 items, positions 0 to 3 get 100, 75, 50 and 25.
        int progress = ((getCount()-position)*100)/getCount();
        ((DonutProgress) v.findViewById(R.id.result_progress)).setProgress(progress);

        ((DonutProgress) v.findViewById(R.id.result_progress)).setFinishedStrokeColor(colors[(getCount() -position-1)>=colors.length?colors.length-1:getCount() -position-1]);

        ViewGroup.LayoutParams progressIvLayoutParams =v.findViewById(R.id.exercise_progress_container).getLayoutParams();
        // The progress container is a square one fifteenth of the screen width, for example 72 px
        // on a 1080 px wide screen.
        progressIvLayoutParams.height= getContext().getResources().getDisplayMetrics().widthPixels/15;
        progressIvLayoutParams.width=getContext().getResources().getDisplayMetrics().widthPixels/15;
        // Cell height is a tenth of the screen height, or an eighth when small; a 1920 px tall
        // screen gives 192 or 240 px.
        if(!small) {
            flp.height = getContext().getResources().getDisplayMetrics().heightPixels / 10;
        }else {
            flp.height = getContext().getResources().getDisplayMetrics().heightPixels / 8;
        }
        v.setLayoutParams(flp);
        return v;
    }
    /**
     * Places the midpoint of a band between the adapter's min and max as a truncated percentage.
     * For example, min 0, max 100 and a band of 20 to 40 give 30.
     */
    private int calculateProg(QuestionResultWrapper question)
    {
        Double min = NullableDouble.getDouble(question.getMark1());
        Double max = NullableDouble.getDouble(question.getMark2());
        double average = (min + max) / 2;

        return  (int)((average - this.min)/(this.max - this.min) * 100);


    }

    @Override
    public void onCalculatePosition(View view, int position, int column, int row) {

    }
    public void setSmall(boolean b)
    {
        this.small=b;
    }

    /**
     * Returns the colour of the first band that strictly contains myScore, with mark1 and mark2 in
     * either order, using the same index rule as getView. A score on a bound or outside every band
     * gets colors[0].
     */
    public int getColorForRes(int myScore )
    {
        for(int i=0;i<questionForExercise.size();i++){
            QuestionResultWrapper question = questionForExercise.get(i);
            if( (myScore > NullableDouble.getDouble(question.getMark1()) && myScore < NullableDouble.getDouble(question.getMark2())) ||(myScore < NullableDouble.getDouble(question.getMark1()) && myScore > NullableDouble.getDouble(question.getMark2())) )
            {
                return colors[(getCount() -i-1)>=colors.length?colors.length-1:getCount() -i-1];
            }
        }
        return colors[0];
    }
}
