/*
 * Shows a confirmation dialog with close, back and finish buttons over a trans-coloured window
 * background. Back and finish dismiss the dialog and then pass BACK or FINISH_EXER to the
 * listener, while close only dismisses it.
 */
package com.priritia.ccg.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

public class ShowResultConfirmDialog extends DialogFragment {



    /**
     * Action values handed to the listener, which tells the two buttons apart by them.
     */
    public static final String BACK = "back";
    public static final String FINISH_EXER = "inish";
    /**
     * Must be set through setListener before back or finish is tapped, since both call it without
     * a null check.
     */
    private OnActionListener onActionListener;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_confirm_show_result, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans)));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Closes without notifying the listener.
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onActionListener.onAction(BACK);
            }
        });

        rootView.findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
                onActionListener.onAction(FINISH_EXER);
            }
        });
        return rootView;
    }

    public void setListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
