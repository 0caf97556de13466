/*
 * Collects one line of text in a title-less dialog that stays open when the user taps outside it.
 * Callers set the title, starting text and listener before the view is created, and onCreateView
 * applies them. The finish button hands the field's current text to the listener, and the back
 * button hands it the BACK constant. The listener tells the two apart by value and decides whether
 * to close the dialog.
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

public class ForgotPasswordDialog extends DialogFragment {


    private View rootView;
    private OnActionListener onButtonClicked;
    /**
     * Action values for the listener. The back button sends BACK.
     */
    public final static String
            CLOSE = "close",BACK =  "back" , FINISH = "finish";

    private String initText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout_* attributes on the layout's root view are not
        // applied by this call.
        rootView = inflater.inflate(R.layout.dialog_forgot_pass, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);

        rootView.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null) {
                    EditText fieldEt = (EditText) rootView.findViewById(R.id.field_et);
                    // The listener gets the field's Editable, a CharSequence, rather than a
                    // String. Call toString on it to keep a fixed copy of the text.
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

        // A null or empty title leaves the layout's own title text in place.
        if(title!= null && title.length()>0)
            ( (TextView) rootView.findViewById(R.id.title_tv)).setText(title);

        ((EditText) rootView.findViewById(R.id.field_et)).setText(initText);

        return rootView;
    }

    public void setOnButtonClicked(OnActionListener onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }



    /**
     * Read only in onCreateView, so calling it after the view exists does not change the visible
     * field.
     */
    public void initWithString(String text){
        this.initText = text;
    }

  private String title;
    /**
     * Like initWithString, this only takes effect if it is set before onCreateView runs.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
