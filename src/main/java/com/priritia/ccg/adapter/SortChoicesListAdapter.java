/*
 * Backs the reorderable list of choices inside a sort card, showing each choice's title in one
 * row. The real reordering happens through setListViewDragable: the TouchInterceptor's drop
 * callback moves the item within the backing list, fires the onDraged callback and then notifies
 * the list's adapter. The noRefresh callback runs only when the owner calls refresh(). The
 * CoolDragAndDropGridView callbacks only start a drag on long click or log the move.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.TouchInterceptor;
import com.priritia.ccg.views.draggable_listview.CoolDragAndDropGridView;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

import java.util.ArrayList;

public class SortChoicesListAdapter extends ArrayAdapter<MultibleChoiceWrapper> implements CoolDragAndDropGridView.DragAndDropListener, AdapterView.OnItemLongClickListener{

	private final int count;
	/**
	 * This is the same list that is handed to ArrayAdapter, so remove and insert on the adapter
	 * change it too, and getCount follows those changes.
	 */
	private final ArrayList<MultibleChoiceWrapper> arrayList;
	
	public SortChoicesListAdapter(Context context,
			ArrayList<MultibleChoiceWrapper> list, int count) {
		super(context, R.layout.sort_choice_list_item,list);
		this.arrayList=list;
		this.count=count;
		// With notify-on-change on, each remove and insert in a drop also triggers a data change
		// notification.
		this.setNotifyOnChange(true);
	}

	
    /**
     * Set in setListViewDragable. The drop callback reads it, so a drop can only arrive after it
     * has been set.
     */
    private TouchInterceptor mList;
	private boolean mSortable = false;
	private int mPosition = -1;
	private String mDragString;
	private ListView mListView;
	private OnActionListener onDraged;
	@Override
	public int getCount() {
		return arrayList.size();
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		if(convertView==null){
			// Inflating with a null parent means the root's layout params are not applied from a
			// parent.
			view=LayoutInflater.from(getContext()).inflate(R.layout.sort_choice_list_item,null);
		}
		// Every handler is a no-op that returns false, so the detector observes touches but never
		// claims a gesture.
		final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
		      @Override
		      public boolean onDown(MotionEvent e) {
		        return false;
		      }

		      @Override
		      public void onShowPress(MotionEvent e) {
		     }

		      @Override
		      public boolean onSingleTapUp(MotionEvent e) {
		        return false;
		      }

		      @Override
		      public boolean onScroll(MotionEvent e1, MotionEvent e2,
		          float distanceX, float distanceY) {
		        return false;
		      }

		      @Override
		      public void onLongPress(MotionEvent e) {
		    	 
		    	  
		      }

		      @Override
		      public boolean onFling(MotionEvent e1, MotionEvent e2,
		          float velocityX, float velocityY) {
		        return false;
		      }

				
			});

		// Returning false leaves each touch unconsumed, so the list's own drag handling still
		// receives it.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				gestureDetector.onTouchEvent(event);

				return false;
			}
		});
		
		
		
		((TextView)view.findViewById(R.id.tv)).setText(getItem(position).title);
		
		return view;
	}
	
	
	
	
	
	 /**
	  * The parent must be a CoolDragAndDropGridView or the cast fails. Returning false leaves the
	  * long click unconsumed.
	  */
	 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
	        CoolDragAndDropGridView dndlist = (CoolDragAndDropGridView) parent;
	        dndlist.startDragAndDrop();
	        return false;
	    }


		@Override
		public void onDragItem(int position) {
			
		}


		@Override
		public void onDraggingItem(int from, int to) {
			
		}


		@Override
		public boolean isDragAndDropEnabled(int position) {
			return true;
		}


		/**
		 * Only logs a real move; the list order itself changes in the TouchInterceptor drop
		 * callback.
		 */
		@Override
		public void onDropItem(int from_position, int to_position) {
			   if (from_position != to_position) {
	        	   Log.d("will move", from_position+","+to_position);
	           }
				
			
		}
		
		
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		
		}
	
	    /**
	     * On a drop the item is removed, then inserted at the target. For example, with [A,B,C],
	     * drop(0,2) removes A to give [B,C], then inserts it at 2 to give [B,C,A]. onDraged then
	     * fires before the list's adapter is notified. The listView must be a TouchInterceptor.
	     */
	    public void setListViewDragable(ListView listView){
		TouchInterceptor.DropListener onDrop = new TouchInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				System.out.println("Droplisten from:"+from+" to:"+to);
				MultibleChoiceWrapper item;
				item=getItem(from);
				remove(item);
				insert(item, to);
				
				if(onDraged!=null)
					onDraged.onAction(null);
				((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();
			}
		};
		mList=((TouchInterceptor)listView);
		mList.setDropListener(onDrop);
		
		
	}


	public void setNoRefresh(OnActionListener onActionListener) {
		noRefresh=onActionListener;
		
	}
	private OnActionListener  noRefresh;
	
	/**
	 * Runs the callback set by setNoRefresh, if any; nothing in this adapter calls it.
	 */
	public void refresh() {
		if(noRefresh!=null)
			noRefresh.onAction(null);
	}


	public void setOnDraged(OnActionListener onActionListener) {
		onDraged=onActionListener;
		
	}

	
	
}
