/*
 * Draws an exercise grid with spans columns, an optional header row and header column, and data
 * cells mapped by getRealPostion into the lists from BookExercisesWrapper. It adds tinted arrow
 * and numbered circle icons and implements HeaderAdapter. Top header cells are bound but kept
 * invisible in the grid, where they still hold their space, while getHeaderView builds the same
 * header cell as a separate view. Tints cycle through colors, by column for the top header and by
 * row for the left header. Cells react to clicks only if setEditable(true) was called before their
 * holders were created, and clicks on headers carry the tag -1 and are ignored.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.OnCellClick;
import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class ExerCheckTableAdapterStylish extends RecyclerView.Adapter<ExerCheckTableAdapterStylish.ViewHolder>
        implements View.OnClickListener, View.OnFocusChangeListener,HeaderAdapter{
    private final Context context;
    private int spans=5;
    private final int count;
    private final boolean hasRowHeaders;
    private final boolean hasColumnHeaders;
    private final ArrayList<String> exersArray;//inputs
    private final ArrayList<Boolean> exersSelected;//checks
    private final ArrayList<String> rowTitles;
    private final ArrayList<String> columnTitles;
    private OnCellClick onItemClick;
    private boolean editable;
    /**
     * Tint palette; any index is reduced modulo its length, so index 4 picks the second color.
     */
    private int[] colors=new int[]{0xffed552f,0xff1db2bf,0xffd4db4f};
    public ExerCheckTableAdapterStylish(Context context, int count, int spans, boolean hasRowHeaders, boolean hasColumnHeaders,
                                        BookExercisesWrapper bookExercisesWrapper) {
        this.context=context;
        this.count=count;
        this.spans=spans;
        this.hasRowHeaders=hasRowHeaders;
        this.hasColumnHeaders=hasColumnHeaders;
        this.exersArray = bookExercisesWrapper.getInputs();
        this.exersSelected = bookExercisesWrapper.getSelectionsArray();
        this.rowTitles = bookExercisesWrapper.getRowTitles();
        this.columnTitles = bookExercisesWrapper.getColumnTitles();

    }

    @NonNull
    @Override
    public ExerCheckTableAdapterStylish.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell=View.inflate(context, R.layout.exer_table_check_cell_stylish,null);
        // editable is read only here, so holders created before setEditable(true) never get a
        // click listener.
        if(editable)
            cell.setOnClickListener(this);
        return new  ViewHolder(cell);
    }


    // tints the drawable with the color picked cyclically by colPos
    private Drawable getColoredDrawable(int drawableRes, int colPos){
        // mutate gives this drawable its own state, so the tint below does not change other uses
        // of the same resource.
        Drawable drawable=context.getResources().getDrawable(drawableRes).mutate();
        int colorValue= colors[colPos % colors.length];
        Drawable currentDrawable=drawable;
        // For a container such as a selector, only the child that is current at this moment is
        // tinted. An InsetDrawable is unwrapped on API 19 and later; on older versions the inset
        // itself falls through to the color filter branch.
        if(drawable instanceof DrawableContainer)
            currentDrawable=((DrawableContainer)drawable).getCurrent();
        if(currentDrawable instanceof InsetDrawable){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                currentDrawable=((InsetDrawable)currentDrawable).getDrawable();
            }
        }
        if(currentDrawable instanceof ShapeDrawable){
            ((ShapeDrawable)currentDrawable).getPaint().setColor(colorValue);
        }
        else if(currentDrawable instanceof GradientDrawable){
            // someshape gets a 25dp stroke and every other gradient shape gets a 1dp border, both
            // in the chosen color.
            if(drawableRes==R.drawable.someshape){
                ((GradientDrawable)currentDrawable).setStroke(((int) PowerApp.dipToPixels(context,25.0F)), colorValue);
            }else {
                ((GradientDrawable) currentDrawable).setStroke(((int) PowerApp.dipToPixels(context, 1.0F)), colorValue);
            }
        }else{
            // SRC_IN keeps the drawable's shape and replaces its colors with the tint.
            currentDrawable.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
        }
        // Returns the outer drawable, so a container keeps its own behavior around the tinted
        // child.
        return drawable;
    }
    @Override
    public void onBindViewHolder(@NonNull final ExerCheckTableAdapterStylish.ViewHolder holder, final int position) {
        holder.itemView.setTag(new Integer(position));
        holder.itemView.findViewById(R.id.cell_tv).setTag(new Integer(position));
        holder.itemView.findViewById(R.id.check_ind).setVisibility(View.GONE);
        // Recycled holders may still show icons from an earlier bind, or be a hidden header-row
        // cell, so both icons are hidden and the cell is shown before each bind.
        holder.belowIC.setVisibility(View.GONE);
        holder.rightIC.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.VISIBLE);
        // With both header kinds, position 0 takes this branch because this check runs first.
        if(isRowHeader(position)){
            holder.itemView.setTag(new Integer(-1));
            String title="";
            if(columnTitles.size()>getRowIndex(position)){
                title=columnTitles.get(getRowIndex(position)%columnTitles.size());
            }
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff1a2952);
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(title);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            holder.itemView.findViewById(R.id.cell_frames2).setBackgroundResource(R.drawable.boreds_sharp_blue);
            holder.belowIC.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the top row's space in the grid.
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.belowIC.setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow,position%spans));

        }else if(isColumnHeader(position)){
            holder.itemView.setTag(new Integer(-1));
            String title="";
            if(rowTitles.size()>getColumnIndex(position)){
                title=rowTitles.get(getColumnIndex(position)%rowTitles.size());
            }
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff1a2952);
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(title);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            holder.rightIC.setVisibility(View.VISIBLE);
            // The circle shows the row number; with a top header row present, the first left
            // header cell reads 1.
            holder.rightIC.setText(""+position/spans);
            holder.rightIC.setBackgroundDrawable(getColoredDrawable(R.drawable.cell_circle_thin,position/spans));
            // Example with spans 5: position 15 is row 3, so the icon and the frame both use
            // colors[3 % 3], the first color.
            holder.itemView.findViewById(R.id.cell_frames2).setBackgroundDrawable(getColoredDrawable(R.drawable.someshape,position/spans));

        }else{
            int realPosition=getRealPostion(position);
            String text=exersArray.get(realPosition);
            if(exersSelected.get(realPosition)) {
                holder.itemView.findViewById(R.id.check_ind).setVisibility(View.VISIBLE);
            }else{
                holder.itemView.findViewById(R.id.check_ind).setVisibility(View.GONE);
            }
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff000000);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(true);
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(text);
            // Data cells get a fixed frame, and check_ind follows exersSelected.
            holder.itemView.findViewById(R.id.cell_frames2).setBackgroundResource(R.drawable.boreds_sharp);
        }
    }

    private int getRowIndex(int position) {
        return position;
    }

    /**
     * Example with spans 5 and both headers: position 10 gives rowTitles index 1, since the header
     * row is not counted.
     */
    private int getColumnIndex(int position) {
        return position/spans-((hasColumnHeaders&&hasRowHeaders)?1:0);
    }

    // maps an adapter position to an index in the data lists, skipping header cells
    private int getRealPostion(int position) {
        // Example with spans 5 and both headers: position 7 gives 7-5=2, then 2-1=1; position 11
        // gives 6, then 6-2=4, the first cell of the second data row.
        if(hasColumnHeaders)
            position-=spans;
        if(hasRowHeaders)
            position-=(position/spans)+1;
        return position;
    }

    @Override
    public boolean isRowHeader(int position) {
        return hasColumnHeaders && position<spans;
    }
    @Override
    public boolean isColumnHeader(int position){
        return hasRowHeaders && position%spans==0;
    }
    /**
     * Always inflates a new cell and ignores convertView. It builds the top header cell for the
     * given column as onBindViewHolder does, but the cell stays visible, gets no click listener
     * and skips the isRowHeader check, so any position reads columnTitles[position] when that
     * index exists and an empty title otherwise.
     */
    @Override
    public View getHeaderView(View convertView,int position) {
        View cell=View.inflate(context, R.layout.exer_table_check_cell_stylish,null);
        ViewHolder holder=new ViewHolder(cell);
        holder.itemView.findViewById(R.id.check_ind).setVisibility(View.GONE);
        holder.belowIC.setVisibility(View.GONE);
        holder.rightIC.setVisibility(View.GONE);
        holder.itemView.setTag(new Integer(-1));
        String title="";
        if(columnTitles.size()>getRowIndex(position)){
            title=columnTitles.get(getRowIndex(position)%columnTitles.size());
        }
        ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff1a2952);
        ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(title);
        holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
        holder.itemView.findViewById(R.id.cell_frames2).setBackgroundResource(R.drawable.boreds_sharp_blue);
        holder.belowIC.setVisibility(View.VISIBLE);
        holder.belowIC.setBackgroundDrawable(getColoredDrawable(R.drawable.d_down_arrow,position%spans));
        return holder.itemView;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onClick(View v) {
        Object tag=v.getTag();
        if(tag instanceof Integer){
            Integer clickedIndex=(Integer)tag;
            if(clickedIndex==-1)
                return;
            if(onItemClick!=null)
                onItemClick.cellClicked(clickedIndex,v);
        }
    }
    public void setOnItemClick(OnCellClick itemClick){
        onItemClick=itemClick;
    }
    /**
     * Converts an adapter position with getRealPostion and overwrites that entry of exersArray in
     * place; callers pass the position of a data cell.
     */
    public void setTextForPosition(String text,Integer position){
        int realPosition=getRealPostion(position);
        exersArray.set(realPosition,text);
    }

    public int getRealCount() {
        int n=getItemCount();
        if(hasColumnHeaders)
            n-=spans;
        // Ceiling division removes one header cell per row, including a partial last row; for
        // example, count 23 with spans 5 and both headers gives 18, then 18-4=14.
        if(hasRowHeaders)
            n-=(n+spans-1)/spans;
        return n;
    }

    public ArrayList<String> getInputs() {
        return exersArray;
    }

    /**
     * Flips the flag for an adapter position and rebinds every cell so check_ind updates.
     */
    public void toggle(int index) {
        int realPosition=getRealPostion(index);
        exersSelected.set(realPosition,!exersSelected.get(realPosition));
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, with one "1" or "0" per flag in order.
     */
    public ArrayList<String> getSelections() {
        ArrayList<String> list=new ArrayList<>();
        for(int i=0;i<exersSelected.size();i++){
            list.add(exersSelected.get(i)?"1":"0");
        }
        return list;
    }

    /**
     * Casts v to TextView and, whenever focus changes either way, stores its text at the adapter
     * position held in its tag.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        TextView view=((TextView)v);
        Object tag=view.getTag();
        if(tag instanceof Integer){
            String text=view.getText().toString();
            setTextForPosition(text,(Integer) tag);
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Caches the two icon views; the other views are looked up on each bind.
         */
        public TextView rightIC,belowIC;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rightIC=(TextView)itemView.findViewById(R.id.right_ic);
            belowIC=(TextView)itemView.findViewById(R.id.below_ic);
        }
    }

    /**
     * Has no effect on holders that already exist, so set it before the grid first builds its
     * cells.
     */
    public void setEditable(boolean editable) {
        this.editable=editable;
    }
}
