/*
 * Inflates a dialog layout with a close button and a web view, strips the dialog's title and
 * background, sizes its window from the screen and loads a fixed page into the view.
 */
package com.priritia.ccg.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.R;

/**
 * Shows the measurement idea page (the one the introduction's measurement idea button opens) in the
 * borderless web dialog that FAQDialog and TermsDialog also use.
 */
public class MeasurmentsIdeaDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_measurement_idea, container);
        // The title feature has to be requested before the dialog gets its content, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 200 raw pixels smaller than the screen on each axis, as in FAQDialog.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The attributes object is changed in place: on a 1080 by 1920 screen the window asks for
        // 880 by 1720.
        lp.width = getResources().getDisplayMetrics().widthPixels - 200;
        lp.height = getResources().getDisplayMetrics().heightPixels - 200;

        WebView browser = (WebView) rootView.findViewById(R.id.webview);
        // Pinch zoom works, but no on-screen zoom buttons are drawn.
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        // A plain WebViewClient keeps followed links inside this view.
        browser.setWebViewClient(new WebViewClient());
        browser.loadUrl("http://intro-site.example/ar/");
        return rootView;
    }
}
