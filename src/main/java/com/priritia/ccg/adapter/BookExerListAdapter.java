/*
 * Lists the exercises of one book, taken from BookExercisesWrapper.getQuestionForExercise for the
 * book id given at construction, with ArrayAdapter filling each row's title from the wrapper's
 * toString. getView then adds a status icon and a type icon to the row.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;
import com.priritia.ccg.enums.BookExercisesState;

public class BookExerListAdapter extends ArrayAdapter<BookExercisesWrapper> {

    public BookExerListAdapter(Context context, String bookId) {
        super(context, R.layout.book_exer_list_item, R.id.book_exer_title, BookExercisesWrapper.getQuestionForExercise(bookId));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemLayout = super.getView(position, convertView, parent);
        // Finished and fresh states get their own icons; every other state shows the time icon.
        BookExercisesState state = getItem(position).getExerState();
        ((ImageView) itemLayout.findViewById(R.id.status_indicator)).setImageResource(state == BookExercisesState.finished
                ? R.drawable.done : state == BookExercisesState.fresh ?
                R.drawable.not_done
                : R.drawable.time_iocn);

        ((ImageView) itemLayout.findViewById(R.id.exer_ico)).setImageResource(getItem(position).isCheckBox()
                ? R.drawable.table_check
                : getItem(position).isMultibleChoice()
                ? R.drawable.check
                : getItem(position).isTrueFalse()
                ? R.drawable.true_false
                : getItem(position).isRows()
                ? R.drawable.row
                : getItem(position).isColumns()
                ? R.drawable.column
                : R.drawable.table);

        return itemLayout;
    }
}
