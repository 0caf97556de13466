/*
 * Builds the cards for a sorting exercise, where each card shows one question's text, photo and
 * counter above a list of choices that the user reorders by dragging. loadForId fills the card
 * items for an exercise. getView builds on the base card view and attaches a
 * SortChoicesListAdapter, which it stores on the question so the same adapter and its current
 * order are reused when the card is rebuilt. A drop marks the question's answer with the sort
 * style. The list adapter's refresh callback turns each slot's position into a mark stored on the
 * question.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;
import com.priritia.ccg.database.QuestionWrapper;
import com.priritia.ccg.dialog.CardInstructions;
import com.priritia.ccg.wrapper.MultibleChoiceWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

public class SortChoicesCardsAdapter extends
        BaseCardAdapter<QuestionWrapper> {

	public SortChoicesCardsAdapter(Context context) {

		super(context,R.layout.sort_choice_test_card, R.id.test_text);
	}

	@Override
	public void loadForId(String id) {

		// items is replaced by the exercise's questions, while allItems is appended to rather than
		// replaced.
		items= QuestionWrapper.getQuestionForExercise(id);

		allItems.addAll(items);
		

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent, final QuestionWrapper item) {
		// The base view fills test_text first; the lines below give it scrolling and faded edges,
		// then replace its text with HTML.
		convertView= super.getView(position, convertView, parent, item);
		((TextView)convertView.findViewById(R.id.test_text)).setMovementMethod(new ScrollingMovementMethod());
		((TextView)convertView.findViewById(R.id.test_text)).setVerticalFadingEdgeEnabled(true);
		((TextView)convertView.findViewById(R.id.test_text)).setFadingEdgeLength(100);

		((TextView)convertView.findViewById(R.id.test_text)).setText(Html.fromHtml(getItem(position).toString()+"<br/><font color=\"#3157a2\">"+getContext().getString(R.string.how_do_you_act)+ getContext().getString(R.string.pale_color_close_tag)+"<br/>"));
		// Measuring first gives the image view a measured width and height, which getPhoto
		// receives as its size arguments.
		convertView.findViewById(R.id.test_image).measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Bitmap bm = item.getPhoto(convertView.findViewById(R.id.test_image).getMeasuredWidth(), convertView.findViewById(R.id.test_image).getMeasuredHeight());
		// When getPhoto returns null the image is left untouched, so a recycled card keeps its
		// previous picture.
		if(bm!=null)
			((ImageView)convertView.findViewById(R.id.test_image)).setImageBitmap(bm);

		((TextView)convertView.findViewById(R.id.counter_tv)).setText(Html.fromHtml("<font color=\"#a5d3ea\">"+getContext().getString(R.string.situation)+ getContext().getString(R.string.pale_color_close_tag)+" "+(getTotalCount()-(getCount()-1-position))+"<font color=\"#a5d3ea\">\\"+getTotalCount()+ getContext().getString(R.string.pale_color_close_tag)+" "+item.getTitle()));


		// The adapter is created from getUserChoicesList only the first time; after that the
		// cached one is reused and keeps the user's current order.
		SortChoicesListAdapter adap=getItem(position).getListAdapter();
		if(adap==null){
			adap=new SortChoicesListAdapter(getContext(), item.getUserChoicesList(), item.getSelectionsCount());
		}
		final SortChoicesListAdapter finalAdapter=adap;
		// Both listeners are set again on every getView, replacing earlier ones so that they act
		// on this call's item.
		adap.setOnDraged(new OnActionListener() {
			@Override
			public void onAction(Object obj) {
				item.setUserAnswer(QuestionAnswers.sort);
				
			}
		});
		
		getItem(position).setListAdapter(adap);
		// For each slot i, this finds the original choice index b whose title matches the slot's
		// choice and stores getMarkForChoicePosition(i, b) with setSortValueForIndex. For example,
		// if slot 0 holds the choice at index 2, the mark for (0, 2) is stored. Titles are
		// matched, so duplicate titles resolve to the first one, and getChoicesList must have at
		// least as many entries as the adapter.
		adap.setNoRefresh(new OnActionListener() {
			
			@Override
			public void onAction(Object obj) {
				String res="\n\n";
				for(int i=0;i<finalAdapter.getCount();i++){
					MultibleChoiceWrapper slotChoice;
					slotChoice=finalAdapter.getItem(i);
					for(int b=0;b<finalAdapter.getCount();b++){
						MultibleChoiceWrapper choice;
						choice=item.getChoicesList().get(b);
						if(slotChoice.title.equals(choice.title)){
							final double mark=item.getMarkForChoicePosition(i, b);
							item.setSortValueForIndex(mark, b, i);
							res+=""+i+"\t,\t"+b+"\tmark \t"+mark+"\n";
							// Pushing b past the count ends the inner loop after the first match.
							b=finalAdapter.getCount()+1;
						}
					}
				}
				Log.d("RES SORTED", res);
			}
		});

		// The layout's list must be a TouchInterceptor, because setListViewDragable casts it to
		// one.
		ListView sortChoicesListview=(ListView)convertView.findViewById(R.id.sort_choices_listview);
		sortChoicesListview.setAdapter(adap);
		adap.setListViewDragable(sortChoicesListview);
		// The dialog shows only when the context is a FragmentActivity; otherwise the click does
		// nothing. A tag built from the current time makes each shown dialog's tag distinct.
		convertView.findViewById(R.id.question_mark_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CardInstructions cardDialog=new CardInstructions();
				cardDialog.setInstructionsFileName("sort_instructions.png");
				if(getContext() instanceof FragmentActivity)
				cardDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), System.currentTimeMillis()+"");
			}
		});

		return convertView;
	}

	/**
	 * Shows the same instructions dialog as the card's question-mark button, with the same
	 * FragmentActivity requirement.
	 */
	@Override
	public void showInstructions() {
		CardInstructions cardDialog=new CardInstructions();
		cardDialog.setInstructionsFileName("sort_instructions.png");
		if(getContext() instanceof FragmentActivity)
		cardDialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), System.currentTimeMillis()+"");


	}

}
