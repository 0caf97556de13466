/*
 * Lists an exercise's yes/no questions, each with its number, a status icon from getBRTF and a
 * second icon, text and colour from getBRTFUser. A null from getBRTF means the question was not
 * answered, which selects the wait icon, the info icon, the "didn't answer" text and the progress
 * colour.
 */
package com.priritia.ccg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priritia.ccg.R;
import com.priritia.ccg.database.BookExercisesWrapper;

import java.util.ArrayList;

public class TFRepAdapter extends ArrayAdapter<String> {

	private final ArrayList<String> choices;
	private final BookExercisesWrapper itemExer;

	public TFRepAdapter(Context context, BookExercisesWrapper data) {
		// ArrayAdapter writes each question string into header_text.
		super(context, R.layout.tf_repo_list_item, R.id.header_text);
		itemExer=data;
		choices=data.getYesNoQuestions();
		

		// The strings are copied into the adapter's own list, which the base getView reads.
		for(String value : choices){
			add(value);
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView =super.getView(position, convertView, parent);
		((TextView)convertView.findViewById(R.id.rep_check)).setText(""+(position+1));

		// When isValid is not null, isUserAnswered is unboxed below, so getBRTFUser must then
		// return a non-null value.
		Boolean isValid=itemExer. getBRTF(position);
		((ImageView)convertView.findViewById(R.id.rep_valid_iv)).setImageResource(isValid==null?R.drawable.wait:isValid==true?R.drawable.thumb_up:R.drawable.thumb_down);
		Boolean isUserAnswered=itemExer.getBRTFUser(position);
		((ImageView)convertView.findViewById(R.id.marck_desc_iv)).setImageResource(isValid==null?R.drawable.info_icon:(isUserAnswered)?R.drawable.approve:R.drawable.not_approv);
		
		((TextView)convertView.findViewById(R.id.repo_desc_text)).setText(isValid==null?R.string.didnt_answer:R.string.you_answered);
		((TextView)convertView.findViewById(R.id.repo_desc_text)).setTextColor(ContextCompat.getColor(getContext(), isValid==null?R.color.progress_4:(isUserAnswered==true)?R.color.green:R.color.red));
		
		return convertView;
	}
}
