/*
 * Shows a book's exercises as a grid in a RecyclerView with spans columns, laid out row by row,
 * with an optional first row and first column of titles from the BookExercisesWrapper. Each
 * adapter position is either a top-row title, a left-column title or an exercise cell, and
 * getRealPostion maps exercise cells to an index in the shared input and selection lists. Text
 * typed into a cell's EditText is saved into the input list whenever its focus changes. Clicks on
 * exercise cells go to the OnCellClick listener with the adapter position. toggle flips a
 * selection flag and rebinds the grid so the selected background shows.
 */
package com.priritia.ccg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.OnCellClick;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class ExerTableAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Column count: position / spans is the grid row and position % spans the column.
     */
    private int spans = 5;
    private final Context context;
    /**
     * Total positions including title cells, returned as the item count.
     */
    private final int count;
    private final boolean hasRowHeaders;
    private final boolean hasColumnHeaders;
    private OnCellClick onItemClick;
    private final ArrayList<String> exersArray;
    /**
     * One selection flag per exercise, at the same index as its text in exersArray.
     */
    private final ArrayList<Boolean> exersSelected;
    private final ArrayList<String> rowTitles;
    private final ArrayList<String> columnTitles;
    private boolean editable;

    public ExerTableAdapter(Context context, int numberOfCells, int collSize, boolean hasRowHeaders, boolean hasColHeaders, BookExercisesWrapper wrapedExercises) {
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View cellLayout = View.inflate(context, R.layout.exer_table_cell, null);
        ((EditText) cellLayout.findViewById(R.id.cell_tv)).setOnFocusChangeListener(this);
        // editable is read only here, when a cell view is created, so setEditable must come before
        // the first layout for clicks and focusability to apply to those cells.
        if (editable)
            cellLayout.setOnClickListener(this);
        ((EditText) cellLayout.findViewById(R.id.cell_tv)).setEnabled(editable);
        ((EditText) cellLayout.findViewById(R.id.cell_tv)).setFocusable(editable);

        return new ViewHolder(cellLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // onClick reads the item's tag and onFocusChange reads the text view's tag to learn which
        // cell fired; title branches overwrite the item tag with -1 so clicks on them are ignored.
        holder.itemView.setTag(new Integer(position));
        holder.itemView.findViewById(R.id.cell_tv).setTag(new Integer(position));

        // The first-row test runs first, so with both title kinds the corner at position 0 shows
        // columnTitles[0].
        if (isRowHeader(position)) {
            holder.itemView.setTag(-1);
            int positionToGet = getRowIndex(position);
            // The modulo wraps around when there are more title cells than titles.
            String currentRowTitle = columnTitles.get(positionToGet % columnTitles.size());
            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            tv.setTextColor(0xff1a2952);
            tv.setText(currentRowTitle);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            holder.itemView.setBackgroundColor(position % 2 != 0 ? 0xff5b9bd5 : 0xffbdd6ee);
        } else if (isColumnHeader(position)) {
            holder.itemView.setTag(-1);
            // With both title kinds the top row is row 0, so grid row r uses title r - 1; spans 5
            // and position 10 give 10 / 5 - 1 = 1.
            int positionToGet = getColumnIndex(position);
            String currentRowTitle = rowTitles.get(positionToGet % rowTitles.size());
            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            tv.setTextColor(0xff1a2952);
            tv.setText(currentRowTitle);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            holder.itemView.setBackgroundColor(((position / spans) % 2 != 0 ? 0xff5b9bd5 : 0xffbdd6ee));
        } else {
            int realPosition = getRealPostion(position);
            String currentContent = exersArray.get(realPosition);

            // Unselected cells alternate background by grid row, so even rows get the light grey
            // one.
            if (exersSelected.get(realPosition))
                holder.itemView.setBackgroundResource(R.drawable.selected_bg);
            else
                holder.itemView.setBackgroundResource(((position / spans) % 2 == 0 ? R.drawable.light_grey_bg : R.drawable.base_color_pale_bg));

            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            tv.setTextColor(0xff000000);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(editable);
            tv.setText(currentContent);
        }
    }

    private int getRowIndex(int position) {
        return position;
    }

    private int getColumnIndex(int position) {
        return position / spans - (hasColumnHeaders && hasRowHeaders ? 1 : 0);
    }

    // maps an adapter position to an index in the exercise list, skipping header cells
    private int getRealPostion(int position) {
        int realPosition = position;

        if (hasColumnHeaders)
            realPosition -= spans;

        // Example with spans 5 and both title kinds: position 11 gives 11 - 5 = 6, then 6 - (6 / 5
        // + 1) = 4, the first cell of the second exercise row after cells 0 to 3.
        if (hasRowHeaders)
            realPosition -= realPosition / spans + 1;

        return realPosition;
    }

    private boolean isRowHeader(int position) {
        // True for every position in the first row when top-row titles are on.
        return hasColumnHeaders && position < spans;
    }

    private boolean isColumnHeader(int position) {
        // True for the first column when left titles are on, which includes position 0.
        return hasRowHeaders && position % spans == 0;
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
        // Takes an adapter position, not an exercise index; the conversion happens here.
        position = getRealPostion(position);
        exersArray.set(position, text);
    }

    /**
     * Counts the exercise cells: the total item count less the header row and one row header for
     * each row begun.
     */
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
        // Rebinds every position so the changed background appears.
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

    private class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }
    }
}
