/*
 * Shows the choices of a single ExerWrapper as checkbox rows and caps how many may be checked.
 * getItem always returns that exercise, so each row is identified only by its position, which is
 * used as the choice index. Toggling a row stores the state through exer.setChecked, reports the
 * position to the listener and redraws the list; checked rows get a grey background. setLimit
 * should be called before use: the limit field starts at 0, and because selectedCount >= 0 always
 * holds, every new check would be reverted.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.views.RTLCheckBox;

public class LimitedSelectListAdapter2 extends ArrayAdapter<ExerWrapper> {

    public int theSelectedCount;
    private int count;
    private int limit;
    private OnActionListener onActionListener;
    private final ExerWrapper exer;
    
    public LimitedSelectListAdapter2(Context context,ExerWrapper exer) {
        // No list is given to super. getItem and getCount are overridden, so the rows come from
        // exer.
        super(context, R.layout.limited_select_list_item);
        
        int selectedCount = 0;
        
        for (int i = 0; i < exer.getChoicesCount(); i++)
           if( exer.isChecked(i))
             selectedCount++;
        theSelectedCount=selectedCount;
        this.exer=exer;
        // The row count is fixed when the adapter is built.
        this.count=exer.getChoicesCount();

        
    }
    
    
    // every row belongs to the same exercise; rows differ only by choice index
    @Override
    public ExerWrapper getItem(int position) {
        return exer;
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
        
        cb.setText(getItem(0).getChoice(position));
        cb.setOnCheck(null);
        cb.setChecked(getItem(0).isChecked(position));
        // Checked rows get an opaque light grey; other rows get a fully transparent background.
        result.setBackgroundColor(getItem(0).isChecked(position)?0xffe9e9e9:0x00ffffff);
        
        cb.setOnCheck(new MyActionListener() {
            
            @Override
            public void onAction(Object value) {
               
                int selectedCount = 0;
                
                // getItem(i) returns exer for any i, so this counts the checked choices of that
                // one exercise.
                for (int i = 0; i < getCount(); i++)
                   if( getItem(i).isChecked(i))
                     selectedCount++;
                
                theSelectedCount=selectedCount+((Boolean)value?1:-1);
                // This is the same rule as the other adapter: with limit 2 and two choices
                // checked, a third check is reverted and unchecking still passes.
                if(selectedCount>=limit && (Boolean) value){
                
                    // limit reached: revert the check without re-triggering this listener
                    cb.setOnCheck(null);
                    cb.setChecked(getItem(0).isChecked(position));
                    cb.setOnCheck(this);
                    Toast.makeText(getContext(),getContext().getString(R.string.cannot_select_more_than)+" "+limit, Toast.LENGTH_SHORT).show();
                }
                else{

                    // The state is stored before the listener runs, and the list is redrawn
                    // afterwards so the row backgrounds follow the new state.
                    getItem(0).setChecked(position, (Boolean) value);
                    onActionListener.onAction(position);

                    
                    LimitedSelectListAdapter2.this.notifyDataSetChanged();
                }
            }
        });
        
        
        return result;
    }

    public void setonCheckListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
    public void setLimit(int limit) {
        
        // Zero is stored as given, unlike the cap-free zero in LimitedSelectListAdapter.
        this.limit = limit;
    }

    public int getTheSelectedCount() {
        return theSelectedCount;
    }

    public boolean isAllAnswered() {
        
        int selectedCount = 0;
        
        for (int i = 0; i < getCount(); i++)
           if( getItem(0).isChecked(i))
             selectedCount++;
        
        return selectedCount>=limit;
    }

   
    public String getLimit() {
        
        return limit+"";

    }
}
