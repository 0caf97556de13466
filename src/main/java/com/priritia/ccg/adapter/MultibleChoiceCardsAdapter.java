/*
 * Binds the multiple-choice question cards of one exercise on top of the card view from
 * BaseCardAdapter. loadForId loads the questions and must run before binding. getView makes the
 * question text scroll, can add a "how do you act" prompt, asks the question for a photo sized to
 * the measured image view, writes a "situation N\total" counter, and fills a nested
 * LimitedSelectListAdapter. The nested adapter's checks are copied back to the question with
 * setCheck. The question-mark button opens an instructions dialog.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.NullableDouble;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;

public class MultibleChoiceCardsAdapter extends BaseCardAdapter<QuestionWrapper> {

    private String exerId;
    
    public MultibleChoiceCardsAdapter(Context context) {
        super(context, R.layout.multible_choice_test_card, R.id.test_text);
    }
    
    
    @Override
    public void loadForId(String exerId) {
        this.exerId=exerId;
        // items is replaced, while allItems is added to, so repeated calls pile up in allItems.
        this.items=QuestionWrapper.getQuestionForExercise(exerId);
        allItems.addAll(items);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent ,final QuestionWrapper item ) {
        
        View result = super.getView(position, convertView, parent,item);
        
        
        ((TextView)result.findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView)result.findViewById(R.id.test_text)).setVerticalFadingEdgeEnabled(true);
        ((TextView)result.findViewById(R.id.test_text)).setFadingEdgeLength(100);
        // When this is false, the text is left as the base view set it.
        if(showHowToAct)
        ((TextView)result.findViewById(R.id.test_text)).setText(Html.fromHtml(""+getItem(position).toString() +
        		   "<br/><font color=\""+"#11eed9"+"\">"+getContext().getString(R.string.how_do_you_act)+getContext().getString(R.string.pale_color_close_tag)+"<br/>"));
        
        
        
        
        // The view is measured so getMeasuredWidth and getMeasuredHeight hold values before
        // getPhoto reads them.
        result.findViewById(R.id.test_image).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // The counter below numbers the cards from the end. With a total of 10 and 4 cards left,
        // position 0 shows 10-(4-1-0)=7 and position 3 shows 10.
        item.getPhoto(result.findViewById(R.id.test_image).getMeasuredWidth(), result.findViewById(R.id.test_image).getMeasuredHeight());
        
        ((TextView) result.findViewById(R.id.counter_tv)).setText(Html
                .fromHtml("<font color=\"" + "#abd9ef" + "\">"
                        + getContext().getString(R.string.situation) + getContext().getString(R.string.pale_color_close_tag) + " " + (getTotalCount() - (getCount() - 1 - position)) + "<font color=\""
                        + "#abd9ef" + "\">" + "\\" + getTotalCount() + getContext().getString(R.string.pale_color_close_tag)+" "+item.getTitle()));
        
        // The question's selection count is used as the nested adapter's row count, and its limit
        // is left uncapped.
        final LimitedSelectListAdapter adapter = new LimitedSelectListAdapter(getContext(), item.getChoicesList(), item.getSelectionsCount());
        adapter.setonCheckListener(new OnActionListener() {
            
            @Override
            public void onAction(Object value) {
                // value is the row position. The nested adapter has already stored isChecked on
                // that choice before calling this, so the stored state is copied to the question.
                item.setCheck((Integer)value, adapter.getItem((Integer)value).isChecked);
            }
        });
        ((ListView)result.findViewById(R.id.multible_choices_listview)).setAdapter(adapter);
        
        result.findViewById(R.id.question_mark_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInstructions();
            }
        });
        
        // For exercise id 4, parsed through NullableDouble, the image is replaced with a plain
        // color.
        if(NullableDouble.getDouble(exerId).intValue()==4)
        	((ImageView) result.findViewById(R.id.test_image)).setImageResource(R.color.hffColor); 
        return result;
    }

    @Override
    public void showInstructions() {
        // The current time is used as the fragment tag, so each show gets its own tag. The dialog
        // opens only when the context is a FragmentActivity; otherwise nothing happens.
        CardInstructions ci= new CardInstructions();
        ci.setInstructionsFileName("multi_choice_instructions.png");
        if(getContext() instanceof FragmentActivity)
        ci.show(((FragmentActivity)getContext()).getSupportFragmentManager(), System.currentTimeMillis()+"");
        
    }

    /**
     * Off by default, so the prompt is added only after setShowHowToAct(true).
     */
    private boolean showHowToAct=false;

	public void setShowHowToAct(boolean b) {
		showHowToAct=b;
		
	}

	
	
}
