/*
 * Binds each exercise row of a list. The superclass inflates a fresh exercise_list_item and fills
 * the exercise name, then getView styles the row by whether the exercise must still be bought and
 * whether it has been tried. It colours the donut progress from a five-step palette built in the
 * constructor and wires the report button to the listener set through setOnShowReport, passing the
 * exercise id. getBookView builds a separately sized book row whose locker shows until every
 * exercise has been tried.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.exercisesDatabase;
import com.priritia.ccg.views.CircularImageView;

public class ExerciesesAdapter extends ArrayAdapter<exercisesDatabase> {
    private OnActionListener onShowReport;

    public ExerciesesAdapter(Context context) {
        super(context, R.layout.exercise_list_item, R.id.exercise_name);

        // The palette is stored in reverse: index 0 holds progress_5 and index 4 holds progress_1.
        // So getView's (percentage / 20) % 5 bucket picks progress_3 for 45% (index 2) and
        // progress_1 for 99% (index 4). For 100%, 100 / 20 is 5, which wraps to 0 and picks
        // progress_5.
        colors = new int[5];
        colors[4] = context.getResources().getColor(R.color.progress_1);
        colors[3] = context.getResources().getColor(R.color.progress_2);
        colors[2] = context.getResources().getColor(R.color.progress_3);
        colors[1] = context.getResources().getColor(R.color.progress_4);
        colors[0] = context.getResources().getColor(R.color.progress_5);
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    /**
     * Five finished-stroke colours filled by the constructor and read only by getView's progress
     * bucket.
     */
    private final int[] colors;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Passing null instead of convertView makes the superclass inflate a new row every time.
        // So the alpha, visibility and stroke-width changes below start from the layout defaults,
        // not from whatever state a recycled row was left in.
        final View view = super.getView(position, null, parent);
        final int bookProgressPercentage = getItem(position).getBookProgressPercentage();

        ((DonutProgress) view.findViewById(R.id.exercise_progress)).setProgress(bookProgressPercentage);
        ((TextView) view.findViewById(R.id.progress_label)).setText(getItem(position).getProgressText());
        ((TextView) view.findViewById(R.id.buy_button)).setText(getContext().getString(R.string.buy) + getItem(position).getPrice() + "$");
        // Owned exercises get the gv_bg background, a hidden buy button and the approve indicator.
        // Their report button shows, with a listener, only once the exercise has at least one try.
        if (!getItem(position).needToBuy()) {
            view.findViewById(R.id.main_list_item).setBackgroundResource(R.drawable.gv_bg);
            // Both branches hide the locker and show the placeholder; only a tried exercise also
            // writes its result into it.
            if (getItem(position).getTries() == 0) {
                view.findViewById(R.id.locker).setVisibility(View.GONE);
                view.findViewById(R.id.progress_place_holder).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.locker).setVisibility(View.GONE);
                view.findViewById(R.id.progress_place_holder).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.progress_place_holder)).setText(getItem(position).getResult() + "");
            }
            view.findViewById(R.id.buy_button).setVisibility(View.GONE);
            if (getItem(position).getTries() > 0) {
                view.findViewById(R.id.report_button).setVisibility(View.VISIBLE);

                view.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShowReport.onAction(getItem(position).getId());
                    }
                });
            } else {
                view.findViewById(R.id.report_button).setVisibility(View.GONE);

            }
            view.findViewById(R.id.exercise_date).setVisibility(View.GONE);
            ((DonutProgress) view.findViewById(R.id.exercise_progress)).setTextColor(getContext().getResources().getColor(R.color.text_selector));
            ((TextView) view.findViewById(R.id.exercise_name)).setTextColor(getContext().getResources().getColor(R.color.text_selector));
            ((ImageView) view.findViewById(R.id.buy_indicator)).setImageResource(R.drawable.approve);


        } else {
            ((TextView) view.findViewById(R.id.exercise_name)).setTextColor(getContext().getResources().getColor(R.color.grey_text));
            view.findViewById(R.id.main_list_item).setBackgroundResource(R.drawable.gv_bg2);
            // Unowned exercises show their result like owned ones once tried; otherwise they show
            // the locker instead of the placeholder.
            if (getItem(position).getTries() > 0) {
                view.findViewById(R.id.locker).setVisibility(View.GONE);
                view.findViewById(R.id.progress_place_holder).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.progress_place_holder)).setText(getItem(position).getResult() + "");


            } else {
                view.findViewById(R.id.locker).setVisibility(View.VISIBLE);
                view.findViewById(R.id.progress_place_holder).setVisibility(View.GONE);
            }
            if (getItem(position).getTries() > 0) {
                view.findViewById(R.id.report_button).setVisibility(View.VISIBLE);
            } else {
                // An untried report button is made transparent rather than gone, so it keeps its
                // space in the row, and the listener below is still attached to it.
                view.findViewById(R.id.report_button).setAlpha(0);
            }
            view.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShowReport.onAction(getItem(position).getId());
                }
            });

            view.findViewById(R.id.exercise_date).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.buy_indicator)).setImageResource(R.drawable.not_approv);
        }
        ((DonutProgress) view.findViewById(R.id.exercise_progress)).setTextColor(getContext().getResources().getColor(R.color.trans));
        ((DonutProgress) view.findViewById(R.id.exercise_progress)).setFinishedStrokeColor(colors[(bookProgressPercentage / 20) % 5]);


        // The float stroke width is multiplied before dividing by the layout height. For a 120x100
        // layout and a stroke of 10 this gives 1.1 * 10 * 120 / 100 = 13.2, used for both strokes.
        // Because the row is freshly inflated, the scaling does not compound across binds.
        ViewGroup.LayoutParams cipLp = view.findViewById(R.id.exercise_progress).getLayoutParams();
        // Scale the stroke width by the progress view's aspect ratio
        float finishedLineWidth = (float) (1.1 * (((DonutProgress) view.findViewById(R.id.exercise_progress)).getFinishedStrokeWidth() * cipLp.width / cipLp.height));
        ((DonutProgress) view.findViewById(R.id.exercise_progress)).setFinishedStrokeWidth(finishedLineWidth);
        ((DonutProgress) view.findViewById(R.id.exercise_progress)).setUnfinishedStrokeWidth(finishedLineWidth);

        view.findViewById(R.id.exercise_progress).setLayoutParams(cipLp);

        // The label and indicator are hidden only when the buy and report buttons are both
        // visible. The owned branch hides the buy button, so this can hold only for unowned rows.
        if (view.findViewById(R.id.buy_button).getVisibility() == View.VISIBLE && view.findViewById(R.id.report_button).getVisibility() == View.VISIBLE) {
            ((TextView) view.findViewById(R.id.progress_label)).setVisibility(View.INVISIBLE);
            ((ImageView) view.findViewById(R.id.buy_indicator)).setVisibility(View.INVISIBLE);
        }

        ((CircularImageView) view.findViewById(R.id.locker)).setImageBitmap((getItem(position).getPhoto()));
        ((CircularImageView) view.findViewById(R.id.locker)).setVisibility(View.VISIBLE);
        // This line and the two before it run for every row. Whatever the branches chose, the
        // locker ends up visible showing the item's photo, and the placeholder ends up hidden.
        view.findViewById(R.id.progress_place_holder).setVisibility(View.GONE);
        return view;
    }

    /**
     * The row height is the screen height minus 70dp, divided by 5.8, and the progress container
     * and locker are squares of half that. For a 1920px screen at density 3, 1920 - 210 = 1710,
     * and 1710 / 5.8 gives 294px per row and 147px squares.
     */
    private View getBookView() {

        View view = View.inflate(getContext(), R.layout.book_list_item, null);
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        float density = getContext().getResources().getDisplayMetrics().density;

        int itemsHeight = (int) (screenHeight - density * 70);

        double devideFactor=5.8;

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(itemsHeight/ devideFactor)));
        ViewGroup.LayoutParams params=view.findViewById(R.id.exercise_progress_container).getLayoutParams();
        params.height=(int) (view.getLayoutParams().height*0.5);
        params.width=(int) (view.getLayoutParams().height*0.5);
        view.findViewById(R.id.exercise_progress_container).setLayoutParams(params);
        // The same params object goes to the locker, so the container and locker share one square
        // size.
        view.findViewById(R.id.locker).setLayoutParams(params);
        // The locker is hidden only when every exercise from getExercises() has at least one try;
        // the loop stops at the first untried one. An empty list leaves done true and hides it.
        boolean done = true;
        for (exercisesDatabase exer : exercisesDatabase.getExercises()) {
            if (exer.getTries() == 0) {
                done = false;
                break;
            }
        }

        if (done) {
            view.findViewById(R.id.locker).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.locker).setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * getView's report click handlers call this listener directly, so it must be set before any
     * report button is tapped.
     */
    public void setOnShowReport(OnActionListener onShowReport) {
        this.onShowReport = onShowReport;
    }

    /**
     * Both paths return the superclass item, so position 0 gets no special treatment.
     */
    @Override
    public exercisesDatabase getItem(int position) {
        if (position == 0)
            return super.getItem(position);
        return super.getItem(position);
    }
}
