/*
 * Builds a configurable alert with a title, a description, a scroll area sized to a fraction of
 * the screen height, and finish, back and close buttons. Every setter only stores a field, and
 * onCreateView applies them all when the view is created, so configuration must happen before the
 * dialog is shown. Each button reports its string to the listener first and then dismisses the
 * dialog unless dontDismiss is set. MONO_BUTTON mode hides the back button, removeHeader hides the
 * header, and a null or empty title or description hides its text view.
 */
package com.priritia.ccg.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

public class EmptyDialog extends DialogFragment {
    public static final String FINISH = "finish";
    public static final String CLOSE = "close";
    public static final String MONO_BUTTON = "mono";
    /**
     * Private, although the back button still passes this value to the listener, so callers
     * outside the class cannot refer to it by name.
     */
    private static final String BACK = "back";
    private View rootView;
    private String title;
    private String describtion;
    private OnActionListener onButtonClicked;
    private  String mode = "";
    private String acceptButtonText = "حسنا";
    private String cancelButtonText = "إغلاق";
    private boolean dontDismiss = false;
    private boolean removeHeader = false;
    /**
     * Divides the screen height to size the scroll area; the default of 3 gives a third of the
     * screen.
     */
    private float heightDevider = 3f;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_alert, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams params = rootView.findViewById(R.id.scrolll).getLayoutParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        // Example: a display 1920 pixels tall with the default divider gives 640, and the cast
        // drops any fraction. A divider of 0 yields Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        params.height = (int)(height / heightDevider);
        // mode must not be null, because equals is called on it. Any value other than MONO_BUTTON
        // keeps both buttons.
        if(mode.equals(MONO_BUTTON)){
            rootView.findViewById(R.id.back_button).setVisibility(View.GONE);
        }
        if(removeHeader){
            rootView.findViewById(R.id.header_tit).setVisibility(View.GONE);
        }else{
            rootView.findViewById(R.id.header_tit).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener always runs before any dismiss. dontDismiss stops only the dismiss,
                // not the callback.
                if (onButtonClicked != null) {
                    onButtonClicked.onAction(CLOSE);
                }
                if(!dontDismiss) {
                    EmptyDialog.this.dismiss();
                }
            }
        });
        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null) {
                    onButtonClicked.onAction(BACK);
                }
                if(!dontDismiss) {
                    EmptyDialog.this.dismiss();
                }

            }
        });
        ((Button)rootView.findViewById(R.id.finish_button)).setText(acceptButtonText);
        ((Button)rootView.findViewById(R.id.back_button)).setText(cancelButtonText);
        rootView.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null) {
                    onButtonClicked.onAction(FINISH);
                }
                if(!dontDismiss) {
                    EmptyDialog.this.dismiss();
                }

            }
        });
        // The text is still set after the view is hidden, so a null title just leaves the hidden
        // view empty.
        if(title == null || title.isEmpty()) {
            ((TextView)rootView.findViewById(R.id.title_tv)).setVisibility(View.GONE);
        }
        ((TextView)rootView.findViewById(R.id.title_tv)).setText(this.title);
        if(describtion == null || describtion.isEmpty()) {
            ((TextView)rootView.findViewById(R.id.desc_tv)).setVisibility(View.GONE);
        }
        ((TextView)rootView.findViewById(R.id.desc_tv)).setText(this.describtion);

        return rootView;
    }



    public void setTitle(String t) {
        title = t;
    }

    public void setDisc(String d) {
        describtion = d;
    }

    public void setAcceptButtonText(String acceptButtonText) {
        this.acceptButtonText = acceptButtonText;
    }


    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
    }

    public void setOnButtonClicked(OnActionListener onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }

    public void setDontDismiss(boolean dontDismiss) {
        this.dontDismiss = dontDismiss;
    }
    public void setMode(String mode){
        this.mode = mode;
    }
    public void removeHeader(boolean r){
        removeHeader = r;
    }
    public void setHeightDevider(float r){
        heightDevider = r;
    }

}
