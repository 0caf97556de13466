/*
 * Lists previous report attempts. Each row shows the item's text in desc_tv, an underlined link
 * label and its date. Both the row and the link carry the row position as a tag, and a click on
 * either passes that position to the optional listener.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.wrapper.ReportsTriesWrapper;

public class PreviousReportsAdapter extends ArrayAdapter<ReportsTriesWrapper> implements View.OnClickListener {
    private OnActionListener onActionListener;

    public PreviousReportsAdapter(Context context) {
        // No list is given, so items must be added to the adapter afterwards.
        super(context, R.layout.report_try_list_item,R.id.desc_tv);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root = super.getView(position, convertView, parent);
        ((TextView)root.findViewById(R.id.repo_tv)).setText(Html.fromHtml("<u>"+getContext().getString(R.string.show_rep_tafsil)+"</u>"));
        ((TextView)root.findViewById(R.id.date_tv)).setText(getItem(position).date);
        // onClick reads this tag back as the clicked position.
        root.setTag(position);
        // supp_plate is visible only on the first row; INVISIBLE keeps its space on the other
        // rows.
        root.findViewById(R.id.supp_plate).setVisibility(position==0?View.VISIBLE:View.INVISIBLE);
        root.findViewById(R.id.repo_tv).setTag(position);
        root.findViewById(R.id.repo_tv).setOnClickListener(this);
        root.setOnClickListener(this);
        return root;
    }

    public void setOnClick(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is always an Integer set in getView; with no listener the click is ignored.
        int tag = (int) v.getTag();
        if (onActionListener!=null)
            onActionListener.onAction(tag);
    }
}
