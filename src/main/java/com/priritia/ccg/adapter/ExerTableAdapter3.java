/*
 * Shows a grid of exercise inputs in a RecyclerView with the same cell layout, header rules and
 * index mapping as a sibling adapter: count cells, spans to a row, an optional header row and an
 * optional leading header cell in each row. Header-row cells stay visible with a coloured arrow
 * below them, and row-leading cells show a 1-based row number in a coloured circle plus a side
 * arrow. onBindViewHolder picks the cell kind by position, getRealPostion maps input cells into
 * the wrapper's lists, and onFocusChange, setTextForPosition and toggle write edits and selections
 * back into them.
 */
package com.priritia.ccg.adapter;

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

/**
 * Header cells are found only by position arithmetic, so count, spans and the two flags must agree
 * with the wrapper's lists: the inputs and selections lists need at least getRealCount() entries.
 */
public class ExerTableAdapter3 extends RecyclerView.Adapter<ExerTableAdapter3.ViewHolder> implements View.OnClickListener, View.OnFocusChangeListener, HeaderAdapter {

    private final ArrayList<String> exersArray;
    private final ArrayList<Boolean> exersSelected;
    /**
     * Total cell count, header cells included; getItemCount returns it unchanged.
     */
    private final int count;
    private final boolean hasRowHeaders, hasColumnHeaders;
    private final ArrayList<String> rowTitles, columnTitles;
    private final Context context;
    private OnCellClick onItemClick;
    /**
     * Cells per row. The constructor always replaces this default, and it must not be zero because
     * every index step divides or takes a modulo by it.
     */
    private int spans = 5;
    private boolean editable;
    /**
     * Palette for getColoredDrawable, which picks colors[index % 6]; index 8 wraps to the third
     * entry.
     */
    private int[] colors = new int[]{0xFF00BEFC, 0xFFF75C39, 0xFF435C69, 0xFF1DB4C2, 0xFFA0B0B8, 0xFF47913A};

    public ExerTableAdapter3(Context context, int count, int span, boolean hasRowHeaders, boolean hasColumnHeaders, BookExercisesWrapper input) {

        this.context = context;
        this.count = count;
        this.spans = span;
        this.hasRowHeaders = hasRowHeaders;
        this.hasColumnHeaders = hasColumnHeaders;
        // The lists the wrapper returns are kept, and setTextForPosition and toggle later write
        // into them in place.
        this.exersArray = input.getInputs();
        this.exersSelected = input.getSelectionsArray();
        this.rowTitles = input.getRowTitles();
        this.columnTitles = input.getColumnTitles();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View v = View.inflate(context, R.layout.exer_table_cell_0, null);
        ((EditText) v.findViewById(R.id.cell_tv)).setOnFocusChangeListener(this);
        // The listener and focusability are fixed when the holder is created. setEditable
        // therefore has to be called before holders exist, because binding only re-applies
        // setEnabled.
        if (editable)
            v.setOnClickListener(this);
        ((EditText) v.findViewById(R.id.cell_tv)).setEnabled(editable);
        ((EditText) v.findViewById(R.id.cell_tv)).setFocusable(editable);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both tags carry the raw adapter position: onClick reads the item view's tag and
        // onFocusChange reads the text field's.
        holder.itemView.setTag(new Integer(position));
        holder.itemView.findViewById(R.id.cell_tv).setTag(new Integer(position));
        // Recycled holders may still show side views from a different cell kind, so all four are
        // hidden before the branch.
        holder.belowIC.setVisibility(View.GONE);

        holder.rightIC.setVisibility(View.GONE);
        holder.counterRight.setVisibility(View.GONE);
        holder.leftIC.setVisibility(View.GONE);

        if (isRowHeader(position)) {

            // -1 makes onClick skip the cell. The disabled text field makes onFocusChange skip it
            // too.
            holder.itemView.setTag(-1);
            // Header cell k shows columnTitles[k % size]. An empty list would make the modulo
            // throw ArithmeticException.
            String title = columnTitles.get(getRowIndex(position) % columnTitles.size());
            final TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            tv.setText(title);
            tv.setTextColor(0xFFD16334);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            // Header-row cells are coloured by column, position % spans.
            holder.itemView.findViewById(R.id.cell_frames).setBackgroundDrawable(getColoredDrawable(R.drawable.dial_pop, (position % spans)));

            holder.belowIC.setVisibility(View.VISIBLE);
            holder.belowIC.setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow, (position % spans)));
        } else if (isColumnHeader(position)) {
            holder.itemView.setTag(-1);
            // With spans 5 and both header kinds on, position 15 is row 3, getColumnIndex gives 2,
            // and the cell shows rowTitles[2].
            String title = rowTitles.get(getColumnIndex(position) % rowTitles.size());
            final TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);

            tv.setTextColor(0xFF1A2952);
            tv.setText(title);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);

            holder.leftIC.setVisibility(View.VISIBLE);
            holder.counterRight.setVisibility(View.VISIBLE);
            // 1-based row number: position 15 with spans 5 shows "4" on a circle in colors[3].
            holder.counterRight.setText((position / spans + 1) + "");
            holder.counterRight.setBackgroundDrawable(getColoredDrawable(R.drawable.circle, (position / spans)));
            holder.itemView.findViewById(R.id.cell_frames).setBackgroundDrawable(getColoredDrawable(R.drawable.idk_new_super, (position / spans)));
            holder.leftIC.setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow, (position / spans)));
        } else {
            // With spans 5 and a header row only, position 7 maps to input 2. With both header
            // kinds on, it maps to input 1.
            final int currentItemIndex = getRealPostion(position);
            final String content = exersArray.get(currentItemIndex);
            holder.itemView.findViewById(R.id.cell_frames).setBackgroundResource(R.drawable.header_background_filled);
            TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
            TextView counter = (TextView) holder.itemView.findViewById(R.id.cell_counter);
            tv.setTextColor(0xFF000000);
            tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(editable);

            // 1-based column number: position 12 with spans 5 shows "3".
            counter.setText((position % spans + 1) + "");
            tv.setText(content);
        }
    }

    private Drawable getColoredDrawable(int id, int index) {
        // mutate() keeps the tint off other users of the same drawable resource.
        Drawable drawable = context.getResources().getDrawable(id).mutate();
        int color = colors[index % colors.length];
        // For containers such as state lists, only the child currently shown is recoloured, and
        // the container is returned.
        Drawable shapeDrawable = (drawable instanceof DrawableContainer) ? drawable.getCurrent() : drawable;
        if (shapeDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable) shapeDrawable).getPaint().setColor(color);
        } else if (shapeDrawable instanceof GradientDrawable) {
            // For a GradientDrawable, only the border changes, as a 1dp stroke in the chosen
            // colour.
            int strokeWidth = (int) PowerApp.dipToPixels(context, 1f);
            ((GradientDrawable) shapeDrawable).setStroke(strokeWidth, color);
        } else {
            // Any other drawable has all its non-transparent pixels painted in the colour.
            shapeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    private int getColumnIndex(int position) {
        // Row number of the position, minus one only when both header kinds are on.
        return (position / spans) - (hasColumnHeaders && hasRowHeaders ? 1 : 0);
    }

    // Maps an adapter position to an index in the inputs list, skipping header cells
    private int getRealPostion(int position) {
        int index = position;
        if (hasColumnHeaders)
            index -= spans;
        // After the header row is removed, index / spans is the row number, so that many earlier
        // row headers plus this row's own are dropped. For example, 11 with spans 5 becomes 6 and
        // then 4.
        if (hasRowHeaders)
            index -= index / spans + 1;

        return index;
    }

    @Override
    public boolean isRowHeader(int position) {
        // The header row is the first spans positions.
        return hasColumnHeaders && position < spans;
    }

    @Override
    public boolean isColumnHeader(int position) {
        // Also true for position 0, which isRowHeader claims first in onBindViewHolder.
        return hasRowHeaders && position % spans == 0;
    }

    @Override
    public View getHeaderView(View convertView, int position) {

        // Always builds a new view and ignores convertView, styled like the header-row cell at
        // that position. Its other side views stay as the layout inflates them.
        final View v = View.inflate(context, R.layout.exer_table_cell_0, null);
        ViewHolder holder = new ViewHolder(v);

        holder.itemView.setTag(-1);

        String title = columnTitles.get(getRowIndex(position) % columnTitles.size());
        final TextView tv = (TextView) holder.itemView.findViewById(R.id.cell_tv);
        tv.setText(title);
        tv.setTextColor(0xFFD16334);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
        holder.itemView.findViewById(R.id.cell_frames).setBackgroundDrawable(getColoredDrawable(R.drawable.dial_pop, (position % spans)));

        holder.belowIC.setVisibility(View.VISIBLE);
        holder.belowIC.setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow, (position % spans)));

        return holder.itemView;
    }

    @Override
    public int getItemCount() {

        return count;
    }

    public void onClick(View v) {

        Object tagObj = v.getTag();
        if (tagObj instanceof Integer) {
            Integer clickedIndex = (Integer) tagObj;
            // Header cells carry -1 and give no callback.
            if (clickedIndex == -1)
                return;
            // The listener gets the adapter position; callers map it themselves or use toggle and
            // setTextForPosition.
            if (onItemClick != null)
                onItemClick.cellClicked(clickedIndex, v);
        }
    }

    public void setOnItemClick(OnCellClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setTextForPosition(String text, Integer position) {

        // Callers pass an adapter position, which is mapped to the input index before the write.
        position = getRealPostion(position);
        exersArray.set(position, text);
    }

    public int getRealCount() {

        // Counts the input cells: the header row, then one row header for each row begun.
        int actualCount = getItemCount();
        if (hasColumnHeaders)
            actualCount -= spans;

        // With count 20, spans 5 and both header kinds on, 20 - 5 = 15, then (15 + 4) / 5 = 3 is
        // removed, giving 12.
        if (hasRowHeaders)
            actualCount -= (actualCount + spans - 1) / spans;

        return actualCount;
    }

    public ArrayList<String> getInputs() {

        // Returns the held list itself, edits included.
        return exersArray;
    }

    public void toggle(int position) {

        position = getRealPostion(position);
        // Flips the flag at the mapped index and rebinds every visible cell.
        exersSelected.set(position, !exersSelected.get(position));
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelections() {

        ArrayList<String> retVal = new ArrayList<>();

        // Produces one string per flag, "1" for selected and "0" otherwise, in input order.
        for (int i = 0; i < exersSelected.size(); i++) {
            retVal.add(exersSelected.get(i) ? "1" : "0");
        }

        return retVal;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        TextView et = (TextView) v;
        // Disabled fields, meaning headers or a non-editable table, never write back.
        if (!et.isEnabled())
            return;
        Object tagObj = et.getTag();
        if (tagObj instanceof Integer) {
            String text = et.getText().toString();
            // Runs on both focus gain and loss. "xyz" is stored as "Xyz", and empty text is stored
            // unchanged.
            if (!text.isEmpty())
                text = text.substring(0, 1).toUpperCase() + text.substring(1);
            setTextForPosition(text, (Integer) tagObj);
        }
    }


    /**
     * Caches the four side views; cell_tv and cell_frames are looked up on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView rightIC;
        public TextView belowIC;
        public TextView counterRight;
        public TextView leftIC;

        public ViewHolder(View itemView) {
            super(itemView);
            rightIC = (TextView) itemView.findViewById(R.id.right_ic);
            belowIC = (TextView) itemView.findViewById(R.id.below_ic);
            counterRight = (TextView) itemView.findViewById(R.id.cell_counterright);
            leftIC = (TextView) itemView.findViewById(R.id.left_ic);
        }
    }

    /**
     * Affects holders created after the call; see onCreateViewHolder.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private int getRowIndex(int position) {

        // Returns the position unchanged, so header titles are picked directly by position.
        return position;
    }

}
