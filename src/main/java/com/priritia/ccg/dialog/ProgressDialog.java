/*
 * Shows download progress in a non-cancelable dialog with a donut ring, a title line, a download
 * button and a close button. Work starts only when the user taps the download button, which
 * disables itself and calls onClickListener. The caller then pushes values through setProgress and
 * setHint, and calls dismiss when finished. dismiss does not close the dialog; once the ring is
 * complete, it turns the button into a check mark whose tap closes the dialog and calls onDismis.
 * The back key and the close button open a confirmation, and confirming closes the dialog and
 * calls onCancel.
 */
package com.priritia.ccg.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

public class ProgressDialog extends DialogFragment {

    private View downBtn;
    private View rootView;
    /**
     * onClickListener starts the work, onDismis runs after the user closes a finished download,
     * and onCancel runs when the user confirms cancelling.
     */
    private OnActionListener onClickListener, onDismis , onCancel;
    /**
     * Kept so that a hint set before the view exists is applied in onCreateView.
     */
    private String hint = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_progress, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        DonutProgress mNewtonCradleLoading = ((DonutProgress) rootView.findViewById(R.id.newton_cradle_loading));
        mNewtonCradleLoading.setProgress(0);

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. In that case the
        // title is left unchanged. The no-internet text appears only when a network is reported
        // but not connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (!activeNetwork.isConnected())
                ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.no_internet_download));
        }

        getDialog().setCanceledOnTouchOutside(false);
        downBtn = rootView.findViewById(R.id.download_btn);
        // Not cancelable, so the back key does not close the dialog. Back presses reach the key
        // listener below instead.
        getDialog().setCancelable(false);
        downBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled right away, so a second tap cannot start the work twice.
                downBtn.setEnabled(false);
                Animation animation = AnimationUtils.loadAnimation(downBtn.getContext(), R.anim.bounce_slowly);
                downBtn.startAnimation(animation);
                downBtn.setAlpha(0.5f);
                ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.loading));

                if (onClickListener != null)
                    onClickListener.onAction(null);
            }
        });


        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP opens one confirmation per press instead of one for
                // key down and another for key up.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP) {
                    propmtDismis();
                }
                // Returning true for every key consumes all key events while the dialog is shown.
                return true;
            }
        });

        // A non-empty hint replaces the no-internet text set above.
        if(hint!= null && hint.length()>0)
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(hint);

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                propmtDismis();
            }
        });

 return rootView;
    }


    /**
     * Opens an EmptyDialog as a child fragment. When it reports "finish", onCancel runs at once,
     * and the dialog itself closes 200 ms later. The delay goes through getDialog().dismiss(),
     * which skips this class's overridden dismiss and its progress check.
     */
    private void propmtDismis(){
        EmptyDialog confirm = new EmptyDialog();
        confirm.setTitle(getString(R.string.are_you_sure_you_want_cancel_download));
        confirm.setCancelButtonText("استمرار");
        confirm.setAcceptButtonText("انهاء");
        confirm.setOnButtonClicked(new OnActionListener() {
            @Override
            public void onAction(Object action) {
                if (action == "finish") {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDialog().dismiss();
                        }
                    }, 200);
                        if (onCancel != null)
                            onCancel.onAction(null);
                }
            }
        });
        // A timestamp tag gives each confirmation its own fragment tag.
        confirm.show(getChildFragmentManager(),System.currentTimeMillis()+"");

    }

    /**
     * Safe to call before the view exists: the text is stored and shown later in onCreateView. Any
     * exception while updating the view is caught and ignored.
     */
    public void setHint(String message)
    {   try{
        hint = message;
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(message);

        }}catch (Exception err){

        }
    }

    /**
     * Reads rootView directly, so it must only be called after onCreateView has run.
     */
    public void setProgress(int progress) {
        DonutProgress mNewtonCradleLoading = ((DonutProgress) rootView.findViewById(R.id.newton_cradle_loading));
        mNewtonCradleLoading.setProgress(progress);

    }


    public void setOnClickListener(OnActionListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    // Does not close right away; once progress is complete the button becomes the close action
    @Override
    public void dismiss() {
// Hides the ring's percentage text. If progress is not above 0.99, nothing else happens and the
// dialog stays open. Otherwise the button is re-enabled as a close action.
try{
        DonutProgress mNewtonCradleLoading = ((DonutProgress) rootView.findViewById(R.id.newton_cradle_loading));
        mNewtonCradleLoading.setTextColor(getResources().getColor(R.color.trans));

        if (mNewtonCradleLoading.getProgress() > 0.99) {
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.done_loading));
            ((ImageView) downBtn).setImageResource(R.drawable.yes_mark);
            downBtn.setEnabled(true);
            downBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Calls the base dismiss to actually close the dialog, then notifies
                        // onDismis. Any exception, including one from an unset onDismis, is
                        // caught.
                        ProgressDialog.super.dismiss();
                        onDismis.onAction(null);
                    } catch (Exception err) {
                    }
                }
            });

        }}catch (Exception err){

        }
    }

    public void setOnDismis(OnActionListener onDismis) {
        this.onDismis = onDismis;
    }

    /**
     * Called after a confirmed cancel, before the delayed close.
     */
    public void setOnCancel(OnActionListener onCancel) {
        this.onCancel = onCancel;
    }

    public OnActionListener getOnCancel() {
        return onCancel;
    }
}
