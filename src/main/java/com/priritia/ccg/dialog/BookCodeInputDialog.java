/*
 * Shows a text field with finish and back buttons and reports the pressed button to one
 * OnActionListener. The caller sets the listener and the starting text before the view is built,
 * and onCreateView then fills the field and wires both buttons. Finish passes the field's current
 * contents to the listener and back passes the BACK constant. Neither click dismisses the dialog,
 * so closing it is left to the listener.
 */
package com.priritia.ccg.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

public class BookCodeInputDialog extends DialogFragment {
    public static final String BACK = "back";
    public static final String CLOSE = "close";
    public static final String FINISH = "finish";
    private View rootView;
    private OnActionListener onButtonClicked;
    /**
     * Read only in onCreateView, so initWithString must run before the dialog's view is created to
     * have any effect.
     */
    private String initText;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_input, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        rootView.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing. The text is read at click time, so
                // edits made after the dialog opened are included.
                if (onButtonClicked != null) {
                    EditText et = ((EditText) rootView.findViewById(R.id.field_et));
                    onButtonClicked.onAction(et.getText());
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
        ((EditText) rootView.findViewById(R.id.field_et)).setText(initText);

        return rootView;
    }

    public void setOnButtonClicked(OnActionListener onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }

    public void initWithString(String str) {
        initText = str;
    }
}
