/*
 * Shows the items of an ArrayAdapter in a horizontally scrolling RecyclerView. The inner
 * HoriAdapter counts and binds items by delegating to the stored ArrayAdapter's getCount and
 * getView. An observer registered on that ArrayAdapter forwards its change notices to the
 * RecyclerView adapter so the row refreshes. Until setAdapter(ArrayAdapter) is called the count is
 * zero, so no holders are created.
 */
package com.priritia.ccg.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecyclerSelectingTool extends RecyclerView {


    private ArrayAdapter mAdapter;

    public HorizontalRecyclerSelectingTool(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerSelectingTool(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerSelectingTool(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This resolves to RecyclerView's own setAdapter(Adapter), not the ArrayAdapter overload
        // below.
        setAdapter(new HoriAdapter());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

    }

    public void setAdapter(ArrayAdapter adapter) {
        mAdapter = adapter;
        // Each call adds a new observer; an ArrayAdapter passed earlier keeps the one it was
        // given.
        mAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                getAdapter().notifyDataSetChanged();
            }
        });
        mAdapter.notifyDataSetChanged();
        getAdapter().notifyDataSetChanged();
    }

    private class HoriAdapter extends Adapter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A holder's view is built as the view for position 0 with nothing to reuse; binding
            // then fills it for the real position.
            return new MyHolder(mAdapter.getView(0, null, parent));

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (mAdapter != null)
                mAdapter.getView(position, holder.itemView, null);

        }

        @Override
        public int getItemCount() {
            if (mAdapter == null) return 0;
            return mAdapter.getCount();
        }

        private class MyHolder extends ViewHolder {
            public MyHolder(View view) {
                super(view);
            }
        }
    }
}
