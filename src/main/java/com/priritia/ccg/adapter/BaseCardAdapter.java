/*
 * Base for card-stack adapters that keep two lists: allItems holds the whole deck and items the
 * stack still on screen, from which swiped cards are removed. Counts and getItem read items, so
 * allItems.size() - items.size() is the number of cards swiped away, and every move method works
 * from that number by way of swipToIndex. Subclasses supply loadForId to load the cards for an id.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardAdapter<T> extends ArrayAdapter<T> {


    /**
     * items is never created in this class, so a subclass must assign it before any count, item or
     * swipe method is called.
     */
    protected ArrayList<T> items;
    protected ArrayList<T> allItems = new ArrayList<T>();
    private int mTextId;
    private int mRes;
    private LayoutInflater mInflater;


    public BaseCardAdapter(Context context, int resource) {
        super(context, resource);

    }

    public BaseCardAdapter(Context context, int res, int textId) {
        super(context, res, textId);
        mTextId = textId;
        mRes = res;
    }

    public BaseCardAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);

    }

    public abstract void loadForId(String _id);//Load the collection of T for specific id

    public BaseCardAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public BaseCardAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public BaseCardAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    /**
     * Returns the whole deck, while getItems below returns only the stack still shown.
     */
    public ArrayList<T> getitems() {
        return allItems;
    }

    /**
     * Brings the stack to the point where index deck cards are gone. If more are already gone, the
     * stack is rebuilt as a placeholder followed by allItems from index on, and the adapter is set
     * on the view again; then the top card is swiped left once per card still missing. Example: a
     * deck of 10 with 2 left and index 5 gives a placeholder plus cards 5 to 9, so removedCards
     * becomes 4 and one left swipe drops the placeholder. The work runs after 1000 ms when animate
     * is true, else on the next message-loop pass.
     */
    public void swipToIndex(final AdapterView<?> parent, final int index, boolean animate) {
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {

                T placeholder=null;
                try {
                    // If creating an instance of the first deck item's class fails, or the deck is
                    // empty, null goes onto the stack instead.
                    if (allItems.size() > 0) placeholder = (T) allItems.get(0).getClass().newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int removedCards = allItems.size() - items.size();

                if (removedCards > index) {
                    items.clear();
                    items.add(placeholder);
                    notifyDataSetChanged();
                    for (int i = index; i < allItems.size(); ) {
                        items.add(allItems.get(i));
                        i++;
                    }
                    notifyDataSetChanged();
                    ((SwipeFlingAdapterView) parent).setAdapter(BaseCardAdapter.this);
                    removedCards = allItems.size() - items.size();
                }

                for (int i = removedCards; i < index; ) {
                    if (parent instanceof SwipeFlingAdapterView) {
                        ((SwipeFlingAdapterView) parent).getTopCardListener().selectLeft();
                    }
                    i++;
                }
            }
        }, animate ? 1000 : 0);
    }


    public void swipToUnSolvedQuest(final AdapterView<?> parent) {


        int index = 0;

        for (index = 0; index < items.size(); ) {

            if (items.get(index) instanceof QuestionWrapper &&
                    ((QuestionWrapper) items.get(index)).getUserAnswer() == QuestionAnswers.none)
                break;

            index++;
        }


        // Nothing moves when no unanswered card exists or it is already on top. Example: a deck of
        // 10, a stack of 7 and the first unanswered card at stack position 2 give deck index 10 -
        // 7 + 2 = 5.
        if (index < items.size() && index > 0) {
            // swipToIndex takes a deck index: the cards already swiped away come before the stack.
            swipToIndex(parent, allItems.size() - items.size() + index, true);

            Log.d("swipping to index ", "#" + index);
        }
    }

    public int getFirstUnsolvedCardIndex() {

        for (int index = 0; index < items.size(); ) {

            if (items.get(index) instanceof QuestionWrapper &&
                    ((QuestionWrapper) items.get(index)).getUserAnswer() == QuestionAnswers.none)
                return index;

            index++;
        }

        return 0;
    }


    public int getCount() {
        return items.size();
    }

    public int getTotalCount() {
        return allItems.size();
    }

    /**
     * Positions past the end wrap around by modulo; an empty stack makes the modulo throw
     * ArithmeticException.
     */
    @Override
    public T getItem(int position) {
        return items.get(position % items.size());
    }

    /**
     * Removes from items only, so allItems keeps the card and the swiped count grows by one; no
     * change notification is sent here.
     */
    @Override
    public void remove(T object) {
        items.remove(object);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, getItem(position));
    }

    /**
     * Inflates mRes only when no view is passed in to reuse; items that are not CharSequence are
     * shown by toString, which throws on a null item.
     */
    public View getView(int i, View view, ViewGroup parent, T item) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (view == null) {
            // There is no one to recycle.
            view = mInflater.inflate(mRes, parent, false);
        }

        TextView textView;

        try {
            if (mTextId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                textView = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                textView = (TextView) view.findViewById(mTextId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }


        if (item instanceof CharSequence) {
            textView.setText((CharSequence) item);
        } else {
            textView.setText(item.toString());
        }

        return view;

    }

    /**
     * Steps back one card without animation and does nothing when no card has been swiped; a deck
     * of 10 with a stack of 7 asks for index 2.
     */
    public void undoSwip(final AdapterView parent) {

        if (allItems.size() == items.size()) return;

        swipToIndex(parent, allItems.size() - items.size() - 1, false);
    }

    /**
     * Steps back two cards and returns when fewer than two have been swiped; a deck of 10 with a
     * stack of 7 asks for index 1.
     */
    public void undoTwoSwip(final AdapterView parent) {
        if ((allItems.size() - 1) <= items.size()) return;
        swipToIndex(parent, allItems.size() - items.size() - 2, false);
    }

    /**
     * The dialog appears only when the context is a FragmentActivity, whose fragment manager it
     * needs; otherwise the call does nothing.
     */
    public void showInstructions() {

        CardInstructions hintsView = new CardInstructions();
        hintsView.setInstructionsFileName("true_instructions.png");

        if (getContext() instanceof FragmentActivity) {
            hintsView.show(((FragmentActivity) getContext()).getSupportFragmentManager(), System.currentTimeMillis() + "");
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }
}
