/*
 * Shows the same exercise grid in a colored style: each column and each row takes a color from a
 * six-entry palette for its title frame and indicator icon, and exercise cells show their 1-based
 * column number in a counter. Positions map to title or exercise cells, and exercise cells to list
 * indices, with the same arithmetic as the shown getRealPostion and header tests. Through
 * HeaderAdapter it also builds a standalone top-row title view with getHeaderView, while the
 * in-grid copy of that row is kept hidden. Text is saved on focus changes, clicks on exercise
 * cells go to the OnCellClick listener, and toggle flips a selection flag and rebinds the grid.
 */
package com.priritia.ccg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.OnCellClick;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class ExerTableAdapter1 extends RecyclerView.Adapter<ExerTableAdapter1.ViewHolder> implements View.OnClickListener, View.OnFocusChangeListener, HeaderAdapter {

    private int spans = 5;
    private final Context context;
    private final int count;
    private final boolean hasRowHeaders;
    private final boolean hasColumnHeaders;
    private OnCellClick onItemClick;
    private final ArrayList<String> exersArray;
    private final ArrayList<Boolean> exersSelected;
    private final ArrayList<String> rowTitles;
    private final ArrayList<String> columnTitles;
    private boolean editable;
    /**
     * Indexed modulo its length, so index 7 picks colors[1].
     */
    private int[] colors = {0xff00befc, 0xfff75c39, 0xff435c69, 0xff1db4c2, 0xffa0b0b8, 0xff47913a};

    public ExerTableAdapter1(Context context, int numberOfCells, int collSize, boolean hasRowHeaders, boolean hasColHeaders, BookExercisesWrapper wrapedExercises) {
        this.context = context;
        count = numberOfCells;
        spans = collSize;
        this.hasRowHeaders = hasRowHeaders;
        hasColumnHeaders = hasColHeaders;
        exersArray = wrapedExercises.getInputs();
        exersSelected = wrapedExercises.getSelectionsArray();
        rowTitles = wrapedExercises.getRowTitles();
        columnTitles = wrapedExercises.getColumnTitles();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View cellLayout = View.inflate(context, R.layout.exer_table_cell_0, null);
        ((EditText) cellLayout.findViewById(R.id.cell_tv)).setOnFocusChangeListener(this);
        // editable is read only when a cell view is created, so setEditable must be called before
        // the first layout.
        if (editable)
            cellLayout.setOnClickListener(this);
        ((EditText) cellLayout.findViewById(R.id.cell_tv)).setEnabled(editable);
        ((EditText) cellLayout.findViewById(R.id.cell_tv)).setFocusable(editable);

        return new ViewHolder(cellLayout);
    }

    // tints the drawable with a color picked from the palette by index
    private Drawable getColoredDrawable(int ids, int position) {
        // mutate gives this drawable its own state, so tinting it leaves other drawables loaded
        // from the same resource unchanged.
        Drawable d = context.getResources().getDrawable(ids).mutate();
        int color = colors[position % colors.length];

        Drawable current;
        // For a container such as a state list, only the child shown now is tinted.
        if (d instanceof DrawableContainer)
            current = d.getCurrent();
        else
            current = d;

        if (current instanceof ShapeDrawable)
            ((ShapeDrawable) current).getPaint().setColor(color);
        else if (current instanceof GradientDrawable) {
            // Gradient shapes keep their fill and get a 1dp stroke in the color; any other
            // drawable is recolored wholesale with SRC_IN.
            int strokeSize = (int) PowerApp.dipToPixels(context, 1f);
            ((GradientDrawable) current).setStroke(strokeSize, color);
        } else
            current.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        return d;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Title branches replace the item tag with -1 so onClick ignores them.
        holder.itemView.setTag(new Integer(position));
        holder.itemView.findViewById(R.id.cell_tv).setTag(new Integer(position));

        // Reset first, since a recycled holder may have been a title cell with an icon shown or
        // its view hidden.
        holder.belowIC.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.VISIBLE);
        holder.rightIC.setVisibility(View.GONE);

        // Checked first, so with both title kinds the corner at position 0 is a top-row title.
        if (isRowHeader(position)) {
            holder.itemView.setTag(-1);
            int positionToGet = getRowIndex(position);
            String currentRowTitle = columnTitles.get(positionToGet % columnTitles.size());
            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            tv.setText(currentRowTitle);
            tv.setTextColor( 0xffd16334);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            // Frame and down arrow take the color of the column, position % spans.
            holder.itemView.findViewById(R.id.cell_frames).setBackgroundDrawable(getColoredDrawable(R.drawable.header_background_filled_dashed, position % spans));

            holder.belowIC.setVisibility(View.VISIBLE);
            holder.belowIC.setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow, position % spans));

            // Keeps its space in the grid but is not drawn; getHeaderView builds a visible view
            // with the same look.
            holder.itemView.setVisibility(View.INVISIBLE);
        } else if (isColumnHeader(position)) {
            holder.itemView.setTag(-1);
            int positionToGet = getColumnIndex(position);
            String currentRowTitle = rowTitles.get(positionToGet % rowTitles.size());
            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            tv.setTextColor(0xff1a2952);
            tv.setText(currentRowTitle);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            holder.rightIC.setVisibility(View.VISIBLE);
            // Left titles are colored by grid row, and the right icon shows that row number; spans
            // 5 and position 10 show "2" in colors[2].
            holder.rightIC.setBackgroundDrawable(getColoredDrawable(R.drawable.hexagonal, position/spans));

            holder.itemView.findViewById(R.id.cell_frames).setBackgroundDrawable(getColoredDrawable(R.drawable.cell_background_filled, position/spans));
            holder.rightIC.setText(""+position/spans);
        } else {
            int realPosition = getRealPostion(position);
            String currentContent = exersArray.get(realPosition);

            // Exercise cells get the same frame background in every row.
            holder.itemView.findViewById(R.id.cell_frames).setBackgroundResource(R.drawable.header_background_filled);
            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            TextView counterTV = (TextView) holder.itemView.findViewById(R.id.cell_counter);
            tv.setTextColor(0xff000000);
            tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(editable);
            // Shows the 1-based column: spans 5 and position 7 give 7 % 5 + 1 = 3.
            counterTV.setText((position % spans +1) +"");
            tv.setText(currentContent);
        }
    }

    private int getRowIndex(int position) {
        return position;
    }

    private int getColumnIndex(int position) {
        // With both title kinds, row r uses title r - 1 because row 0 holds the top titles.
        return position / spans - (hasColumnHeaders && hasRowHeaders ? 1 : 0);
    }

    // maps an adapter position to an index in the exercise list, skipping header cells
    private int getRealPostion(int position) {
        int realPosition = position;

        if (hasColumnHeaders)
            realPosition -= spans;

        // Example with spans 5 and both title kinds: position 7 gives 7 - 5 = 2, then 2 - (2 / 5 +
        // 1) = 1.
        if (hasRowHeaders)
            realPosition -= realPosition / spans + 1;

        return realPosition;
    }

    /**
     * Part of HeaderAdapter: true for every position in the first row when top-row titles are on.
     */
    @Override
    public boolean isRowHeader(int position) {
        return hasColumnHeaders && position < spans;
    }

    /**
     * True for the first column when left titles are on, which includes position 0.
     */
    @Override
    public boolean isColumnHeader(int position) {
        return hasRowHeaders && position % spans == 0;
    }

    /**
     * Inflates a new view on every call, styled like a bound top-row title but visible and without
     * the right icon; the -1 tag keeps onClick from forwarding it.
     */
    @Override
    public View getHeaderView(View convertedView, int position) {
        @SuppressLint("InflateParams") View cellLayout = View.inflate(context, R.layout.exer_table_cell_0, null);
        cellLayout.setTag(-1);
        int positionToGet = getRowIndex(position);
        String currentRowTitle = columnTitles.get(positionToGet % columnTitles.size());
        TextView tv = (TextView) cellLayout.findViewById(R.id.cell_tv);
        tv.setText(currentRowTitle);
        tv.setTextColor( 0xffd16334);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        cellLayout.findViewById(R.id.cell_tv).setEnabled(false);
        cellLayout.findViewById(R.id.cell_frames).setBackgroundDrawable(getColoredDrawable(R.drawable.header_background_filled_dashed, position % spans));

        cellLayout.findViewById(R.id.below_ic).setVisibility(View.VISIBLE);
        cellLayout.findViewById(R.id.below_ic).setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow, position % spans));
        cellLayout.findViewById(R.id.right_ic).setVisibility(View.GONE);

        return cellLayout;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            Integer position = (Integer) tag;

            // -1 marks title cells.
            if (position == -1)
                return;

            if (onItemClick != null)
                onItemClick.cellClicked(position, view);
        }
    }

    public void setOnItemClick(OnCellClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setTextForPosition(String text, Integer position) {
        // Takes an adapter position, converted here to an exercise index.
        position = getRealPostion(position);
        exersArray.set(position, text);
    }

    public int getRealCount() {
        int realCount = getItemCount();

        if (hasColumnHeaders)
            realCount -= spans;

        // Example: count 20, spans 5, both title kinds: 20 - 5 = 15, then 15 - (15 + 4) / 5 = 12.
        if (hasRowHeaders)
            realCount -= (realCount + spans - 1) / spans;

        return realCount;
    }

    public ArrayList<String> getInputs() {
        // Returns the same list that setTextForPosition writes into.
        return exersArray;
    }

    public void toggle(int position) {
        position = getRealPostion(position);
        exersSelected.set(position, !exersSelected.get(position));
        // Rebinds every position after the flag changes.
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelections() {
        ArrayList<String> selectionsInStr = new ArrayList<>();

        // One "1" or "0" per exercise, in input order.
        for (int i = 0; i < exersSelected.size(); i++)
            selectionsInStr.add(exersSelected.get(i) ? "1" : "0");

        return selectionsInStr;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        TextView tv = (TextView) view;
        // Disabled cells, which include every title cell, are skipped.
        if (!tv.isEnabled())
            return;

        Object tag = tv.getTag();
        if (tag instanceof Integer) {
            String text = tv.getText().toString();

            if (!text.isEmpty()) {
                text = text.substring(0, 1).toUpperCase() + text.substring(1);
            }

            setTextForPosition(text, (Integer) tag);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    /**
     * Looks up the two indicator views once at creation, so binding can show, hide and color them
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rightIC;
        public TextView belowIC;

        public ViewHolder(View view) {
            super(view);

            rightIC = (TextView) view.findViewById(R.id.right_ic);
            belowIC = (TextView) view.findViewById(R.id.below_ic);
        }


    }
}
