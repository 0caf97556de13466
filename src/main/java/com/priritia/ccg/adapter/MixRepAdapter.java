/*
 * Builds a read-only report list for the questions of one exercise, with the questions laid out
 * flat. A true/false question takes one row and any other question takes one row per choice.
 * realItems repeats a question's wrapper once per row, getPosition turns a row into a choice
 * index, and getCounter gives the question's 1-based number. Two layouts are used, tagged TF and
 * CHECK, and a recycled view is reused only when its tag matches the row's kind. No list goes to
 * super; getItem and getCount are overridden to serve realItems.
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
import com.priritia.ccg.database.ExerWrapper;
import com.priritia.ccg.wrapper.QuestionAnswers;

import java.util.ArrayList;

public class MixRepAdapter extends ArrayAdapter<ExerWrapper> {

    
    
    /**
     * View tags that mark which of the two layouts a recycled row holds.
     */
    private static final String CHECK = "chec";
    private final ArrayList<ExerWrapper> choices;
    /**
     * One entry per row. With questions [A true/false, B with 3 choices], this holds [A, B, B, B]
     * and getCount is 4.
     */
    ArrayList<ExerWrapper> realItems=new ArrayList<>();
    private static final String TF = "TF";
    public MixRepAdapter(Context context, BookExercisesWrapper exercisesWrapper) {
        super(context, R.layout.checks_repo_list_item,R.id.header_text);
        this.choices=ExerWrapper.getQuestionForExercise(exercisesWrapper.getExerId());
        // one row per true/false question, one row per choice otherwise
        for(ExerWrapper wrap:choices){
            if(wrap.isTF()){
                realItems.add(wrap);
            }
            else for(int i=0;i<wrap.getChoicesCount();i++)
                realItems.add(wrap);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ExerWrapper item = getItem(position);
        String counter = getCounter(position);
        if(item.isTF()){
            
            View view=convertView;
            // A null view or one inflated for a choice row is replaced, so the ids looked up below
            // exist in the tf layout.
            if(view==null||view.getTag().equals(CHECK)){
                view=View.inflate(getContext(), R.layout.tf_repo_list_item, null);
                view.setTag(TF);
            }
            
            ((TextView)view.findViewById(R.id.rep_check)).setText(counter);
            // A true/false question's answers are read at index 0; a null result shows the wait
            // icon.
            Boolean tf=item.getBRTF(0);
            ((ImageView)view.findViewById(R.id.rep_valid_iv)).setImageResource(tf==null?R.drawable.wait:(tf?R.drawable.thumb_up:R.drawable.thumb_down));
            // The validity icon is filled in but then hidden.
            view.findViewById(R.id.rep_valid_iv).setVisibility(View.GONE);
            Boolean tfUser =item.getBRTFUser(0);
            ((ImageView)view.findViewById(R.id.marck_desc_iv)).setImageResource(tf==null?R.drawable.info_icon:(tfUser?R.drawable.approve:R.drawable.not_approv));
            // The mark is shown only when the user gave an answer.
            if(item.getUserAnswer()==QuestionAnswers.none)
                view.findViewById(R.id.marck_desc_iv).setVisibility(View.GONE);
            else view.findViewById(R.id.marck_desc_iv).setVisibility(View.VISIBLE);
            
            ((TextView)view.findViewById(R.id.repo_desc_text)).setText(item.getUserAnswer()==QuestionAnswers.none?R.string.didnt_answer:R.string.you_answered);
            ((TextView)view.findViewById(R.id.repo_desc_text)).setTextColor(ContextCompat.getColor(getContext(),tf==null?R.color.progress_4:(tfUser?R.color.green:R.color.red)));
            ((TextView)view.findViewById(R.id.header_text)).setText(item.toString());
            return view;
        }
        else{
            // The index of this row's choice inside its question.
            int itemposition= getPosition(position);
            View view=convertView;
            if(view==null||view.getTag().equals(TF)){
                view=View.inflate(getContext(), R.layout.checks_repo_list_item, null);
               view.setTag(CHECK);
            }
            
            // Only the first choice row of a question shows the header with its number and text,
            // so each question's block starts with a heading.
            if(itemposition==0){
                ((TextView)view.findViewById(R.id.rep_check2)).setText(counter);
                view.findViewById(R.id.header_main_lay).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.header_main)).setText(item.toString());
            }
            else view.findViewById(R.id.header_main_lay).setVisibility(View.GONE);
            
            // This compares references. It is true for views tagged with this same constant object
            // here.
            if(view.getTag()==CHECK) {
              ((ImageView)view.findViewById(R.id.rep_check)).setImageResource(item.isChecked(itemposition)?R.drawable.check_box_checked:R.drawable.check_box_normal);
            }
            Boolean check=item.getBRCheck(itemposition);
            ((ImageView)view.findViewById(R.id.rep_valid_iv)).setImageResource(check==null?R.drawable.wait:(check?R.drawable.thumb_up:R.drawable.thumb_down));
            // The validity icon is filled in but then hidden, as for true/false rows.
            view.findViewById(R.id.rep_valid_iv).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.header_text)).setText(item.getChoice(itemposition));
            
            
            return view;
            
        }
    }

    private String getCounter(int itemPosition) {
        // indexOf finds the row's question in the question list, which gives a 1-based number. For
        // rows [A, B, B, B], row 2 is B at index 1, so the result is "2".
        return (choices.indexOf(realItems.get(itemPosition))+1)+"";
    }


    // maps a flat row position to the choice index inside its question
    private int getPosition(int itemPosition) {
        // A true/false question takes one position and any other takes one position per choice.
        // For [A true/false, B with 3 choices], row 2 runs A to position 1, then B's i=0 at
        // position 1, then i=1 at position 2, which matches and returns 1.
        int position=0;
        for(ExerWrapper wrap:choices){


            if(wrap.isTF()){
                
                position++;
            }
            else {

                for(int i = 0; i < wrap.getChoicesCount(); i++){
                    if(itemPosition==position)
                        return i;
                    position++;
                }
            }
           
        }
        // This is reached only when no choice row matches. getView calls this method only for
        // questions that are not true/false.
        return position;
    }

    @Override
    public int getCount() {

        // The same rule as the constructor's, so this equals realItems.size().
        int count=0;
        for(ExerWrapper wrap:choices){
            
            
            if(wrap.isTF()){
                
                count++;
            }
            else{
            count+=wrap.getChoicesCount();
            
            }
        }
        return count;
    }

    @Override
    public ExerWrapper getItem(int position) {
        return realItems.get(position);

    }
}
