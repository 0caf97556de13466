/*
 * Prompts for a single text value in a title-less dialog that cannot be closed by tapping outside
 * it. The title, starting text and listener are stored by setters and read once in onCreateView.
 * Finish reports the field's text, and back reports BACK, both through the same OnActionListener.
 * The dialog does not dismiss itself, so closing is left to the listener.
 */
package com.priritia.ccg.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

public class InputDialog extends DialogFragment {


    private View rootView;
    private OnActionListener onButtonClicked;
    /**
     * Values passed to the listener. Of these, BACK is the one the back button sends.
     */
    public final static String
            CLOSE = "close",BACK =  "back" , FINISH = "finish";

    private String initText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A null root means the layout's top-level layout_* attributes are ignored during
        // inflation.
        rootView = inflater.inflate(R.layout.dialog_input, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);

        rootView.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null) {
                    EditText fieldEt = (EditText) rootView.findViewById(R.id.field_et);
                    // Passes the EditText's Editable, not a String. Since the text can keep
                    // changing while the view lives, convert it with toString to hold on to a
                    // value.
                    onButtonClicked.onAction(fieldEt.getText());
                }
            }
        });

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null) {
                    onButtonClicked.onAction(BACK);
                }
            }
        });

        // The title view is only overwritten when a non-empty title was set. The starting text, by
        // contrast, is always written, even when it is null.
        if(title!= null && title.length()>0)
            ( (TextView) rootView.findViewById(R.id.title_tv)).setText(title);

        ((EditText) rootView.findViewById(R.id.field_et)).setText(initText);

        return rootView;
    }

    public void setOnButtonClicked(OnActionListener onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }



    /**
     * Must be called before the dialog is shown. The field is filled once, in onCreateView.
     */
    public void initWithString(String text){
        this.initText = text;
    }

  private String title;
    /**
     * Must be set before showing. Null or empty keeps the layout's default title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
