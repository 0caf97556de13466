/*
 * Fills a list of courseDatabase items from the course_list_item row. ArrayAdapter inflates or
 * reuses each row and writes the item's toString() into course_title_tv, and this code then sets
 * the buy button, photo, update text and counts on top. A photo that is not ready shows a loading
 * image. The callback handed to getPhoto later posts the real bitmap into the row, but only if the
 * row still shows the same position.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.courseDatabase;

public class CoursesAdapter extends ArrayAdapter<courseDatabase> {
    /**
     * When true, every row is shown as bought, whatever needToBuy returns.
     */
    private final boolean isMine;

    public CoursesAdapter(Context context, boolean isMine) {
        super(context, R.layout.course_list_item, R.id.course_title_tv);
        this.isMine=isMine;
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view= super.getView(position, convertView, parent);
        // The position tag lets the late photo callback see that this reused row now shows another
        // item.
        view.setTag(position);
        // For example, a course that is not owned and needs buying, with getPrice() giving 5,
        // shows the buy text followed by "5$" on the red background; every other course gets the
        // green bought style.
        if(isMine || !getItem(position).needToBuy()){
            ((TextView)view.findViewById(R.id.buy_button)).setText(R.string.bought);
            ((TextView)view.findViewById(R.id.buy_button)).setBackgroundResource(R.drawable.green_button2);
        }else{
            ((TextView)view.findViewById(R.id.buy_button)).setText(getContext().getString(R.string.buy)+getItem(position).getPrice()+"$");
            ((TextView)view.findViewById(R.id.buy_button)).setBackgroundResource(R.drawable.red_button);
        }
        Bitmap pic=getItem(position).getPhoto(new Runnable() {
            @Override
            public void run() {
                if(getItem(position).getPhoto(null,getContext())!=null){
                    // view.post runs the update on the thread that draws the view; any exception
                    // thrown there is caught and dropped.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // the row view may have been recycled for another position meanwhile
                                if((Integer)view.getTag()==position)
                                    ((ImageView)view.findViewById(R.id.course_pic)).setImageBitmap(getItem(position).getPhoto(null,getContext()));
                            }catch (Exception e){}
                        }
                    });
                }
            }
        },getContext());
        if(pic!=null)
            ((ImageView)view.findViewById(R.id.course_pic)).setImageBitmap(pic);
        else
            ((ImageView)view.findViewById(R.id.course_pic)).setImageResource(R.drawable.loading_indc);

        ((TextView)view.findViewById(R.id.latest_update)).setText(getItem(position).getLatestUodate());
        ((TextView)view.findViewById(R.id.books_tv)).setText(getItem(position).getBooksCount());
        ((TextView)view.findViewById(R.id.exers_tv)).setText(getItem(position).getExersCount());
        return view;
    }
}
