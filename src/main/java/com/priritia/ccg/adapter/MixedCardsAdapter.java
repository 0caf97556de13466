/*
 * Shows the cards of a mixed test, picking a layout per question. A true/false question gets a
 * seek-bar card whose callbacks store yes, no or no answer on that question. Any other question
 * gets a card with a nested LimitedSelectListAdapter2 that lists its choices under the question's
 * selection limit. A recycled view is reused only when its tag matches the card kind needed.
 * addAll sorts the incoming questions by order before adding them.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.interfaces.MyActionListener;
import com.priritia.ccg.views.TestingSeekBar;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MixedCardsAdapter extends ArrayAdapter<ExerWrapper> {

    /**
     * The list handed to super, returned by getitems.
     */
    private final ArrayList<ExerWrapper> items;

    public MixedCardsAdapter(Context context, ArrayList<ExerWrapper> items) {
        super(context, android.R.layout.simple_list_item_1,items);
        this.items=items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if(getItem(position).isTF()){
            
            return getTrueFalseView(position,convertView,parent);
        }
        else{
            
            return getChoicesView(position, convertView, parent);
        }
    }

    private View getChoicesView(final int position, View convertview, ViewGroup parent) {
        
        View view=convertview;
        // Card views carry TF_CARD or CHOICES_CARD; a view of the other kind, or none, means a new
        // card is inflated.
        if(view==null||!view.getTag().equals(CHOICES_CARD))
            view=View.inflate(getContext(), R.layout.limited_select_test_card, null);
        
        ((TextView)view.findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());
        // A new nested adapter is built on each bind; choice state lives in the ExerWrapper, so
        // checks survive rebinding. The counter label for course "40" shows position+1 with no
        // role text; other courses show the role text with getOrder.
        final LimitedSelectListAdapter2 adapter = new LimitedSelectListAdapter2(getContext(), getItem(position));
        ((TextView)view.findViewById(R.id.test_text)).setText(getItem(position).toString());
        
        ((TextView) view.findViewById(R.id.counter_tv)).setText(Html
                .fromHtml("<font color=\"" + "#abd9ef" + "\">"
                        +(getItem(position).course_id.equals("40")?"":getContext().getString(R.string.role)) + getContext().getString(R.string.pale_color_close_tag) + " " + (getItem(position).course_id.equals("40")?(position+1): getItem(position).getOrder())));
        // The question's own limit is passed on, which also replaces the nested adapter's default
        // of 0.
        adapter.setLimit(getItem(position).getLimit());
        // The nested adapter calls this listener on every accepted toggle, so one must be set even
        // though it does nothing.
        adapter.setonCheckListener(new OnActionListener() {
            
            @Override
            public void onAction(Object value) {
            }
        });
        
        
        
        ((TextView) view.findViewById(R.id.counter_tv)).setText(Html
                .fromHtml("<font color=\"" + "#abd9ef" + "\">"
                        + (getItem(position).course_id.equals("40")?"":getContext().getString(R.string.role)) + getContext().getString(R.string.pale_color_close_tag) + " " + (getItem(position).course_id.equals("40")?(position+1): getItem(position).getOrder())));
             ((ListView)view.findViewById(R.id.multible_choices_listview)).setAdapter(adapter);
             // The tag is set after inflating, so the next recycle check sees this card kind.
             view.setTag(CHOICES_CARD);
        return view;
    }
    /**
     * Tags are compared with equals.
     */
    private static final Object TF_CARD="TFCARD";
    private static final Object CHOICES_CARD = "CHOICESCARD";

    private View getTrueFalseView(final int position, View convertview, ViewGroup parent) {
        
        View view=convertview;
        if(view==null||!view.getTag().equals(TF_CARD))
            view=View.inflate(getContext(), R.layout.test_card, null);
        
        ((TextView)view.findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());

        ((TextView)view.findViewById(R.id.test_text)).setText(getItem(position).toString());
        
        // The image is measured with WRAP_CONTENT before the background is set.
        view.findViewById(R.id.test_image).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        ((ImageView) view.findViewById(R.id.test_image)).setImageResource(R.drawable.test_bg);
            ((TextView) view.findViewById(R.id.counter_tv)).setText(Html
                    .fromHtml("<font color=\"" + "#abd9ef" + "\">"
                            + getContext().getString(R.string.role) + getContext().getString(R.string.pale_color_close_tag) + " " + getItem(position).getOrder()));
            TestingSeekBar tseek = (TestingSeekBar) view.findViewById(R.id.testing_seek_bar);
           
            // The seek bar is set when the question already has an answer, and a recycled one
            // goes back to the middle with both marks when it has none.
            if (getItem(position).getUserAnswer()!=QuestionAnswers.none)
                tseek.setAnswer(getItem(position).getUserAnswer());
            else
                tseek.reset();
            ((TestingSeekBar) view.findViewById(R.id.testing_seek_bar)).setOnNoListener(new MyActionListener() {
                
                @Override
                public void onAction(Object value) {
                    // Each callback writes to the item at the position captured when bound; the
                    // listeners are replaced on every bind, so a recycled bar writes into its
                    // current question.
                    getItem(position).setUserAnswer(QuestionAnswers.no);
                }
            });
            ((TestingSeekBar) view.findViewById(R.id.testing_seek_bar)).setOnYesListener(new MyActionListener() {
                
                @Override
                public void onAction(Object value) {
                    getItem(position).setUserAnswer(QuestionAnswers.yes);
                }
            });
            ((TestingSeekBar) view.findViewById(R.id.testing_seek_bar)).setOnReset(new MyActionListener() {
                
                @Override
                public void onAction(Object value) {
                    getItem(position).setUserAnswer(QuestionAnswers.none);
                }
            });
        
            view.setTag(TF_CARD);
        return view;
    }

    @Override
    public void addAll(Collection<? extends ExerWrapper> collection) {
        
        // The caller's collection is sorted in place; it has to be a List, or the cast throws
        // ClassCastException.
        Collections.sort((List<ExerWrapper>)collection, new Comparator<ExerWrapper>() {

            @Override
            public int compare(ExerWrapper lhs, ExerWrapper rhs) {
                
                // Orders are cut to int before they are subtracted, so 2.1 and 2.7 compare equal
                // and keep their relative order under the stable sort.
                return NullableDouble.getDouble(lhs.order).intValue()-NullableDouble.getDouble(rhs.order).intValue();
            }
        });
        super.addAll(collection);
    }

    /**
     * The same list object that backs this adapter.
     */
    public ArrayList<ExerWrapper> getitems() {
        
        return items;
    }
}
