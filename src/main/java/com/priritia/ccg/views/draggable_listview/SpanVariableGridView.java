/*
 * Lays out one child per adapter item in a grid with a fixed number of columns, where each child
 * takes a span of them. fillChildren rebuilds the children whenever the adapter is set or reports
 * a change, handing back the old child at each position. onMeasure then walks the children in
 * order, wrapping to a new row when a span no longer fits, and records each child's column, row
 * and row top in arrays that onLayout reads. Measure must run before layout for those arrays to
 * match the children, and onLayout stops at the shorter of the two. Right-to-left layout mirrors
 * the columns.
 */
package com.priritia.ccg.views.draggable_listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A grid that shows every item of its adapter, row by row, where each child takes LayoutParams.span
 * columns (1 by default) of android:numColumns columns (2 by default). A child that does not fit in
 * what is left of a row starts the next one. Rows are as tall as their tallest child; the grid is as
 * tall as its rows, so a long grid belongs in a ScrollView. An adapter that implements
 * CalculateChildrenPosition is told each child's column and row at layout.
 */
public class SpanVariableGridView extends AdapterView<ListAdapter> {

    public interface CalculateChildrenPosition {
        void onCalculatePosition(View childView, int position, int col, int row);
    }

    /** Width and height of the source, and a span of 1 (the adapters set span on each bind). */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Columns this child takes. spanOf clamps it to 1..mColumnCount, so 0 counts as 1, and 5
         * in a 2-column grid counts as 2.
         */
        public int span = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ListAdapter mAdapter;
    /**
     * At least 1, so working out colWidth never divides by zero.
     */
    private final int mColumnCount;
    /**
     * Column and row of each child, filled by onMeasure and read by onLayout.
     */
    private int[] mCols = new int[0];
    private int[] mRows = new int[0];
    /**
     * Top pixel of each row. A grid has at most as many rows as children, so count + 1 entries
     * always suffice.
     */
    private int[] mRowTops = new int[0];

    /**
     * Any data change or invalidation rebuilds all the children.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public SpanVariableGridView(Context context) {
        this(context, null);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int columns = attrs == null ? 2
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2);
        mColumnCount = Math.max(1, columns);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the previous adapter so its changes stop rebuilding this grid.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Drops the old children before fillChildren runs, so none of them is handed to the new
        // adapter as convertView.
        removeAllViewsInLayout();
        fillChildren();
    }

    /** Builds one child per item, giving the old child at the same position back as convertView. */
    private void fillChildren() {
        // The children are copied out first, because removeAllViewsInLayout clears them before the
        // adapter is asked for new ones.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The old child at the same index goes back as convertView; items beyond the old count
            // get null.
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Params of another type are wrapped, which keeps width and height and resets span to
            // 1. A child with no params gets MATCH_PARENT by WRAP_CONTENT.
            addViewInLayout(child, i, lp instanceof LayoutParams ? lp : generateLayoutParams(lp), true);
        }
        // addViewInLayout was told not to request layout, so layout and redraw are asked for once
        // here.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width left after padding is split evenly, and integer division drops the remainder:
        // 305 px over 2 columns gives 152 each.
        int colWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int count = getChildCount();
        mCols = new int[count];
        mRows = new int[count];
        mRowTops = new int[count + 1];
        int col = 0;
        int row = 0;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int span = spanOf(child);
            // A span that would overrun the row wraps to the next. With 2 columns, spans 1, 2, 1
            // land on rows 0, 1 and 2, because the span-2 item cannot join the first.
            if (col + span > mColumnCount) {
                top += rowHeight;
                rowHeight = 0;
                col = 0;
                row++;
            }
            // Written for every child, so a row's top is set by its first child and repeated for
            // the rest.
            mRowTops[row] = top;
            // A fixed layout height is used exactly. MATCH_PARENT or WRAP_CONTENT, which are
            // negative, let the child choose its height with no limit.
            int h = child.getLayoutParams().height;
            child.measure(MeasureSpec.makeMeasureSpec(colWidth * span, MeasureSpec.EXACTLY),
                    h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            mCols[i] = col;
            mRows[i] = row;
            col += span;
        }
        // top is the last row's top, so adding that row's height gives the bottom of the content.
        // With no children, the height is just the padding.
        int height = top + rowHeight + getPaddingBottom();
        // resolveSize keeps the content height unless the parent's spec caps or fixes it.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int colWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < getChildCount() && i < mCols.length; i++) {
            View child = getChildAt(i);
            int w = colWidth * spanOf(child);
            // In RTL, column 0 sits at the right edge. With width 300, no padding and colWidth
            // 150, a span-1 child in column 0 gets left 150.
            int left = rtl ? getWidth() - getPaddingRight() - mCols[i] * colWidth - w
                    : getPaddingLeft() + mCols[i] * colWidth;
            // Every child in a row shares that row's top. Shorter children keep their measured
            // height, leaving a gap below them.
            int top = mRowTops[mRows[i]];
            child.layout(left, top, left + w, top + child.getMeasuredHeight());
            // The adapter hears each child's place on every layout pass, not only when the place
            // changes.
            if (mAdapter instanceof CalculateChildrenPosition) {
                ((CalculateChildrenPosition) mAdapter).onCalculatePosition(child, i, mCols[i], mRows[i]);
            }
        }
    }

    private int spanOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int span = lp instanceof LayoutParams ? ((LayoutParams) lp).span : 1;
        return Math.max(1, Math.min(span, mColumnCount));
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p == null ? generateDefaultLayoutParams() : new LayoutParams(p);
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is never a selected view.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
