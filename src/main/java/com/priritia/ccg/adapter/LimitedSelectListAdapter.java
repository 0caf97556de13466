/*
 * Shows one checkbox row per MultibleChoiceWrapper and caps how many rows may be checked at once.
 * Toggling a row writes the new state into the wrapper's isChecked flag, passes the row position
 * to the listener given through setonCheckListener, and redraws the list. A check that would pass
 * the limit is undone and a toast shows the limit. The row count comes from the constructor's
 * count argument, not from the list size, so only the first count choices are shown and counted.
 * The listener must be set before the user toggles a row.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.views.RTLCheckBox;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

import java.util.ArrayList;

public class LimitedSelectListAdapter extends ArrayAdapter<MultibleChoiceWrapper> {

    /**
     * Number of checked rows, set in the constructor and then after each toggle.
     */
    public int theSelectedCount;
    private int count;
    /**
     * Integer.MAX_VALUE means no cap until setLimit is given a non-zero value.
     */
    private int limit = Integer.MAX_VALUE;
    private OnActionListener onActionListener;
    private final ArrayList<MultibleChoiceWrapper> choices;
    public LimitedSelectListAdapter(Context context,ArrayList<MultibleChoiceWrapper> choices,int count) {
        super(context, R.layout.limited_select_list_item,choices);
        // This must be assigned before the loop below, because getCount reads this field; while it
        // is still zero the loop would count nothing.
        this.count=count;
        
        int selectedCount = 0;
        
        for (int i = 0; i < getCount(); i++)
           if( getItem(i).isChecked)
             selectedCount++;
        theSelectedCount=selectedCount;
        this.choices=choices;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
                
        View result=convertView;
    
        if (result==null)
            result = View.inflate(getContext(), R.layout.limited_select_list_item, null);
        
        final RTLCheckBox cb = (RTLCheckBox) result.findViewById(R.id.cb);
        
        cb.setText(getItem(position).title);
        // The listener is removed before the state is set from the data, so binding a recycled
        // checkbox does not fire the listener of the row it showed before and write into that
        // item.
        cb.setOnCheck(null);
        cb.setChecked(getItem(position).isChecked);
        
        cb.setOnCheck(new MyActionListener() {
            
            @Override
            public void onAction(Object value) {
               
                // The count is taken before this change is stored, so the wrappers still hold the
                // state from before the toggle.
                int selectedCount = 0;
                
                for (int i = 0; i < getCount(); i++)
                   if( getItem(i).isChecked)
                     selectedCount++;
                
                // The count is the pre-toggle count plus or minus one: with 2 checked, a check
                // gives 3 and an uncheck gives 1. It is set before the limit test below.
                theSelectedCount=selectedCount+((Boolean)value?1:-1);
                // Only a new check is refused. With limit 3 and 3 already checked, checking a
                // fourth row is reverted; unchecking is always let through.
                if(selectedCount>=limit && (Boolean) value){
                
                    // limit reached: revert the check without re-triggering this listener
                    cb.setOnCheck(null);
                    cb.setChecked(getItem(position).isChecked);
                    cb.setOnCheck(this);
                    Toast.makeText(getContext(),getContext().getString(R.string.cannot_select_more_than)+" "+limit, Toast.LENGTH_SHORT).show();
                }
                else{

                    // The new state is stored before the listener runs, so the listener can read
                    // it from the adapter's item.
                    getItem(position).isChecked=(Boolean) value;
                    onActionListener.onAction(position);

                    
                    LimitedSelectListAdapter.this.notifyDataSetChanged();
                }
            }
        });
        
        
        return result;
    }

    public void setonCheckListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
    public void setLimit(int limit) {
        // Zero means no cap.
        if(limit==0)
            this.limit=Integer.MAX_VALUE;
            else
        this.limit = limit;
    }

    public int getTheSelectedCount() {
        return theSelectedCount;
    }

    /**
     * True once the checked count reaches the limit. With no cap this stays false.
     */
    public boolean isAllAnswered() {
        
        int selectedCount = 0;
        
        for (int i = 0; i < getCount(); i++)
           if( getItem(i).isChecked)
             selectedCount++;
        
        return selectedCount>=limit;
    }

    public ArrayList<MultibleChoiceWrapper> getChoices() {
        return choices;
    }
    /**
     * The limit as a decimal string; with no cap this is "2147483647".
     */
    public String getLimit() {
        
        return limit+"";

    }
}
