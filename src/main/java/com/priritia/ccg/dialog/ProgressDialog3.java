/*
 * Shows a non-cancelable download-progress dialog with a donut ring, a title line and a download
 * button that stays disabled until the work is done. The host sets listeners, begins its work when
 * onStart fires the click listener, then pushes values through setProgress and setHint. Calling
 * dismiss does not close the dialog: once progress is above 0.99 it turns the button into a tick,
 * and tapping that tick closes the fragment and fires the dismiss listener. The back key and the
 * close button open a child EmptyDialog and, on the answer "finish", close the underlying Dialog
 * 200 ms later.
 */
package com.priritia.ccg.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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

import androidx.fragment.app.DialogFragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.priritia.ccg.OnActionListener;
import com.priritia.ccg.R;

public class ProgressDialog3 extends DialogFragment {



    /**
     * Called with null from onStart each time the fragment starts, so the host can begin its work.
     */
    private OnActionListener onClickListener;
    /**
     * Called with null after the tick button closes the fragment; closing through a cancel prompt
     * does not call it.
     */
    private OnActionListener onDismis;
    private View rootView;
    /**
     * Title text applied when the view is built; setHint also refreshes a view that already
     * exists.
     */
    private String hint = "";
    /**
     * Null until onCreateView runs; onStart and dismiss both read it without a check.
     */
    private View downBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_progress2, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DonutProgress donutProgress = rootView.findViewById(R.id.newton_cradle_loading);
        donutProgress.setProgress(0);

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // When there is no active network nothing changes here; only a network that exists but is
        // not connected gets the no-internet title.
        if (activeNetwork != null) {
            if (!activeNetwork.isConnected()){
                TextView title = rootView.findViewById(R.id.title_tv);
                title.setText(getString(R.string.no_internet_download));
            }
        }


        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface diaface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EmptyDialog emptyDialog = new EmptyDialog();
                    emptyDialog.setTitle(getString(R.string.are_you_sure_you_want_cancel));
                    emptyDialog.setOnButtonClicked(new OnActionListener() {
                        @Override
                        public void onAction(Object object) {
                            if (object=="finish") {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Dismisses the Dialog object directly, which bypasses
                                        // this class's dismiss override and so also the onDismis
                                        // callback.
                                        getDialog().dismiss();
                                    }
                                }, 200);
                            }
                        }
                    });
                    // Using the current time as the tag gives each prompt its own tag.
                    emptyDialog.show(getChildFragmentManager(), "" + System.currentTimeMillis());
                    return true;
                }
                return true;
            }
        });

        getDialog().setCanceledOnTouchOutside(false);

        TextView title = rootView.findViewById(R.id.title_tv);
        title.setText(hint);

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              propmtDismis();
            }
        });

        downBtn = rootView.findViewById(R.id.download_btn);
        return rootView;
    }

    /**
     * Asks the user to confirm cancelling with relabelled buttons; only the answer "finish" closes
     * the dialog, 200 ms later, on a Handler bound to the calling thread's looper.
     */
    private void propmtDismis() {
        EmptyDialog emptyDialog = new EmptyDialog();
        emptyDialog.setTitle(getString(R.string.are_you_sure_you_want_cancel_download));
        emptyDialog.setCancelButtonText("استمرار");
        emptyDialog.setAcceptButtonText("انهاء");
        emptyDialog.setOnButtonClicked(new OnActionListener() {
            @Override
            public void onAction(Object object) {
                if (object=="finish") {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDialog().dismiss();
                        }
                    }, 200);
                }
            }
        });
        emptyDialog.show(getChildFragmentManager(), "" + System.currentTimeMillis());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button starts disabled, half transparent and animated, and dismiss is what later
        // enables it.
        downBtn.setEnabled(false);
        Animation btnAnimation = AnimationUtils.loadAnimation(downBtn.getContext(),
                R.anim.bounce_slowly);
        downBtn.startAnimation(btnAnimation);
        downBtn.setAlpha(0.5f);

        TextView title = rootView.findViewById(R.id.title_tv);
        title.setText(getString(R.string.loading));
        if (onClickListener!=null){
            onClickListener.onAction(null);
        }
    }

    public void setHint(String hint) {
        // Before onCreateView only the field is stored; afterwards the title shows the loading
        // text, a line break, then the hint. Any exception, such as getString on a detached
        // fragment, is ignored and leaves the text unchanged.
        try {
            this.hint=hint;
            if (rootView!=null){
                TextView title = rootView.findViewById(R.id.title_tv);
                title.setText(getString(R.string.loading)+"\n"+hint);
            }
        }catch (Exception d){

        }
    }

    /**
     * Requires onCreateView to have run, since rootView is used without a null check.
     */
    public void setProgress(int progress){
        DonutProgress donutProgress = rootView.findViewById(R.id.newton_cradle_loading);
        donutProgress.setProgress(progress);
    }

    public void setOnClickListener(OnActionListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void dismiss() {
        DonutProgress donutProgress = rootView.findViewById(R.id.newton_cradle_loading);
        donutProgress.setTextColor( getResources().getColor(R.color.trans));

        if (donutProgress.getProgress()>0.99){
           TextView title = rootView.findViewById(R.id.title_tv);
           title.setText(getString(R.string.done_loading));
           ((ImageView)downBtn).setImageResource(R.drawable.yes_mark);
            downBtn.setEnabled(true);
            downBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent dismiss is what actually closes the fragment; the host is
                    // notified afterwards if a listener is set.
                    ProgressDialog3.super.dismiss();
                    if (ProgressDialog3.this.onDismis!=null){
                        ProgressDialog3.this.onDismis.onAction(null);
                    }
                }
            });
        }
    }

    public void setOnDismis(OnActionListener onDismis) {
        this.onDismis = onDismis;
    }
}
