/*
 * Builds side menu rows: ArrayAdapter fills each title, each item's drawable supplies the icon,
 * and the row at selectedIndex gets the pressed background.
 */
package com.priritia.ccg.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.priritia.ccg.R;
import com.priritia.ccg.activities.SideBarActivity;
import com.priritia.ccg.wrapper.SideMenuWrapper;

public class SideMenuAdapter  extends ArrayAdapter<SideMenuWrapper> {
    private int selectedIndex;
    public SideMenuAdapter(SideBarActivity context, int selectedIndex) {
        super(context, R.layout.side_menu_list_item, R.id.title);
        this.selectedIndex=selectedIndex;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=super.getView(position, convertView, parent);
        ((ImageView)v.findViewById(R.id.icon)).setImageResource(getItem(position).drawable);
        if(selectedIndex == position) {
            v.setBackgroundResource(R.drawable.side_menu_bg_pressed);
        }else {
            v.setBackgroundResource(R.drawable.side_menu_bg);
        }

        return v;
    }
    /**
     * Only stores the index. Backgrounds change when rows are next drawn, so the list has to be
     * redrawn for the new selection to show.
     */
    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex=selectedIndex;
    }

}
