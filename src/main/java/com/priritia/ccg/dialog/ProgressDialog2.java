/*
 * Runs a download in a non-cancelable progress dialog that starts the work on its own the first
 * time it is shown, with no tap needed. onCreateView builds the views and onStart calls
 * onClickListener once. Progress and status then arrive through setProgress and the two hint
 * setters. dismiss only closes the dialog after the ring is complete, by turning the download
 * button into a check mark whose tap closes it and calls onDismis. The back key and the close
 * button both ask for confirmation before closing and calling onCancel, each with a different
 * title.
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

public class ProgressDialog2 extends DialogFragment {

    private View downBtn;
    private View rootView;
    /**
     * onClickListener starts the work, onDismis fires after a completed download is closed, and
     * onCancel fires when the user confirms cancelling.
     */
    private OnActionListener onClickListener, onDismis , onCancel;
    private String hint = "";
    /**
     * Remembers whether onStart has already started the work for this instance.
     */
    private boolean started;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_progress2, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        DonutProgress mNewtonCradleLoading = ((DonutProgress) rootView.findViewById(R.id.newton_cradle_loading));
        mNewtonCradleLoading.setProgress(0);

        // getActiveNetworkInfo returns null when there is no default network. The no-internet
        // title is shown only when a network exists but is not connected.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (!activeNetwork.isConnected())
                ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.no_internet_download));
        }


        // Stops the back key from cancelling the dialog. Back presses are handled by the key
        // listener instead.
        getDialog().setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back shows a different title with EmptyDialog's default button texts; like the
                // close button's propmtDismis, confirming calls onCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    final EmptyDialog confirm = new EmptyDialog();
                    confirm.setTitle(getString(R.string.are_you_sure_you_want_cancel));
                    confirm.setOnButtonClicked(new OnActionListener() {
                        @Override
                        public void onAction(Object action) {
                            // When confirmed, onCancel runs immediately, and the dialog closes 200
                            // ms later. The close goes through getDialog().dismiss(), bypassing
                            // the overridden dismiss.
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
                    confirm.show(getChildFragmentManager(), System.currentTimeMillis() + "");

                }
                // Every key event is consumed while the dialog is shown.
                return true;
            }
        });

        // The title then always takes hint, even an empty one, so it overwrites any no-internet
        // text set above.
        getDialog().setCanceledOnTouchOutside(false);
        ((TextView) rootView.findViewById(R.id.title_tv)).setText(hint);

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                propmtDismis();
            }
        });

        // Looked up here because onStart, which runs after onCreateView, uses it.
        downBtn = rootView.findViewById(R.id.download_btn);

        return rootView;
    }


    /**
     * Confirmation for the close button. It uses fixed button texts and reports "finish" when the
     * user accepts, which triggers onCancel and a delayed close.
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
        // A timestamp tag keeps repeated confirmations from sharing a tag.
        confirm.show(getChildFragmentManager(),System.currentTimeMillis()+"");

    }


    // Starts the download as soon as the dialog is shown
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again on every restart of the fragment, for example after returning from
        // another app; the download starts only the first time.
        if (started)
            return;
        // Set before the callback, so a restart triggered during the work does not run it again.
        started = true;
        // The button stays disabled until dismiss sees a complete ring and re-enables it as the
        // close action.
        downBtn.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(downBtn.getContext(), R.anim.bounce_slowly);
        downBtn.startAnimation(animation);
        downBtn.setAlpha(0.5f);

        ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.loading));

        // Starts the work. Because onStart runs after onCreateView, the title has already been
        // replaced by the loading text at this point.
        if (onClickListener != null)
            onClickListener.onAction(null);
    }

    /**
     * Shows the loading text, a newline, then the message. For example, "part 2" produces two
     * lines. The stored hint is the bare message, and any exception is caught and ignored.
     */
    public void setHint(String message)
    {   try{
        hint = message;
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(getString(R.string.loading)+"\n"+message);

        }}catch (Exception err){

        }
    }



    /**
     * Replaces the whole title with the message and adds no loading prefix. Unlike setHint, it
     * does not catch exceptions.
     */
    public void setHintNoTitle(String message)
    {
        hint = message;
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.title_tv)).setText(message);

        }
    }

    /**
     * Uses rootView directly, so it must be called after the view is created.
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
// Hides the percentage text on the ring. Below completion nothing else changes and the dialog
// stays open.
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
                    // Closes through the base implementation, then notifies onDismis if one is
                    // set.
                    ProgressDialog2.super.dismiss();
                    if (onDismis != null)
                        onDismis.onAction(null);
                }
            });

        }}catch (Exception err){

        }
    }

    public void setOnDismis(OnActionListener onDismis) {
        this.onDismis = onDismis;
    }

    public void setOnCancel(OnActionListener onCancel) {
        this.onCancel = onCancel;
    }

}
