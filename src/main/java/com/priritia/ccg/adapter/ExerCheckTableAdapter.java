/*
 * Lays out exercise cells as a flat list of positions in a grid of spans columns, with an optional
 * top header row titled from columnTitles and an optional left header column titled from
 * rowTitles. Data cells show the text and checked state held in the lists taken from
 * BookExercisesWrapper, and getRealPostion turns an adapter position into an index in those lists,
 * skipping header cells. Header cells carry the tag -1 so onClick ignores them. Data cells pass
 * their adapter position to the OnCellClick listener, and toggle and setTextForPosition take that
 * same position and write into the lists in place.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priritia.ccg.OnCellClick;
import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class ExerCheckTableAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnFocusChangeListener{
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
    public ExerCheckTableAdapter(Context context, int count, int spans, boolean hasRowHeaders, boolean hasColumnHeaders,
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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell=View.inflate(context, R.layout.exer_table_check_cell,null);
        cell.setOnClickListener(this);
        return new  ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // onClick reads the itemView tag and onFocusChange reads the cell_tv tag; the header
        // branches below overwrite only the itemView tag.
        holder.itemView.setTag(new Integer(position));
        holder.itemView.findViewById(R.id.cell_tv).setTag(new Integer(position));
        holder.itemView.findViewById(R.id.check_ind).setVisibility(View.GONE);
        // With both header kinds, position 0 passes both tests and is drawn as a top-row header,
        // because this check runs first.
        if(isRowHeader(position)){
            holder.itemView.setTag(new Integer(-1));
            String title="";
            if(columnTitles.size()>getRowIndex(position)){
                title=columnTitles.get(getRowIndex(position)%columnTitles.size());
            }
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff1a2952);
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(title);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            // Top header cells alternate colors by column; left header cells alternate by row.
            holder.itemView.setBackgroundColor(position%2!=0?0xff5b9bd5:0xffbdd6ee);
        }else if(isColumnHeader(position)){
            holder.itemView.setTag(new Integer(-1));
            String title="";
            if(rowTitles.size()>getColumnIndex(position)){
                title=rowTitles.get(getColumnIndex(position)%rowTitles.size());
            }
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff1a2952);
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(title);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(false);
            holder.itemView.setBackgroundColor(position/spans%2!=0?0xff5b9bd5:0xffbdd6ee);
        }else{
            int realPosition=getRealPostion(position);
            String text=exersArray.get(realPosition);
            if(exersSelected.get(realPosition)) {
                holder.itemView.findViewById(R.id.check_ind).setVisibility(View.VISIBLE);
            }else{
                // Unselected data cells get a background that alternates by row; selected cells
                // only turn on check_ind.
                holder.itemView.setBackgroundResource((position/spans%2==0 ?R.drawable.light_grey_bg:R.drawable.base_color_pale_bg));
                holder.itemView.findViewById(R.id.check_ind).setVisibility(View.GONE);
            }
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setTextColor(0xff000000);
            holder.itemView.findViewById(R.id.cell_tv).setEnabled(true);
            ((TextView)holder.itemView.findViewById(R.id.cell_tv)).setText(text);
        }
    }

    private int getRowIndex(int position) {
        return position;
    }

    /**
     * Example with spans 5 and both headers: position 10 is in row 2 and gets row title index 1,
     * because the top header row is not counted.
     */
    private int getColumnIndex(int position) {
        return position/spans-((hasColumnHeaders&&hasRowHeaders)?1:0);
    }

    // maps an adapter position to an index in the data lists, skipping header cells
    private int getRealPostion(int position) {
        // Example with spans 5 and both headers: position 7 becomes 7-5=2, then 2-(0+1)=1, the
        // second data cell of the first data row; position 11 becomes 6, then 6-(1+1)=4.
        if(hasColumnHeaders)
            position-=spans;
        if(hasRowHeaders)
            position-=(position/spans)+1;
        return position;
    }

    private boolean isRowHeader(int position) {
        return hasColumnHeaders && position<spans;
    }
    private boolean isColumnHeader(int position){
        return hasRowHeaders && position%spans==0;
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
    public void setTextForPosition(String text,Integer position){
        int realPosition=getRealPostion(position);
        exersArray.set(realPosition,text);
    }

    /**
     * Gives the number of data cells, getRealPostion(getItemCount() - 1) + 1.
     */
    public int getRealCount() {
        int n=getItemCount();
        if(hasColumnHeaders)
            n-=spans;
        // Ceiling division counts every row, partial or not, because each row starts with a header
        // cell; for example, count 25 with spans 5 and both headers leaves 20, then 20-4=16.
        if(hasRowHeaders)
            n-=(n+spans-1)/spans;
        return n;
    }

    public ArrayList<String> getInputs() {
        return exersArray;
    }

    /**
     * Takes an adapter position, flips that cell's flag and rebinds all cells so check_ind follows
     * the change.
     */
    public void toggle(int index) {
        int realPosition=getRealPostion(index);
        exersSelected.set(realPosition,!exersSelected.get(realPosition));
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call, with "1" or "0" for each flag in list order.
     */
    public ArrayList<String> getSelections() {
        ArrayList<String> list=new ArrayList<>();
        for(int i=0;i<exersSelected.size();i++){
            list.add(exersSelected.get(i)?"1":"0");
        }
        return list;
    }

    /**
     * Expects v to be a TextView tagged with its adapter position, such as cell_tv, and stores its
     * current text in exersArray whether focus is gained or lost.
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
    private class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
