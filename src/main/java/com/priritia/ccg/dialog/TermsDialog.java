/*
 * Shows a bundled HTML page in a WebView inside a title-less dialog, picking a phone, 7-inch or
 * 10-inch asset page by the screen's smallest width in dp. Zoom is by pinch only and long presses
 * are swallowed.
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
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.R;

public class TermsDialog extends DialogFragment {


    private View rootView;
    private WebView browser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_measurement_idea, container);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Stores the display size less 200 px in the window's attribute object, e.g. 1600 x 2560
        // px becomes 1400 x 2360.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getResources().getDisplayMetrics().widthPixels-200;
        params.height = getResources().getDisplayMetrics().heightPixels-200;

        browser = (WebView) rootView.findViewById(R.id.webview);

        WebSettings settings = browser.getSettings();
        settings.setBuiltInZoomControls(true);
        // Built-in zoom stays on for pinch gestures while its on-screen buttons stay hidden.
        settings.setDisplayZoomControls(false);

        // Consuming the long press keeps the page from starting text selection or a context menu.
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        browser.setLongClickable(false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        int pixelWidth = metrics.widthPixels;
        int pixelHeight = metrics.heightPixels;

       // Pixels divided by density give dp, e.g. 1600 x 2560 px at density 2.0 is 800 x 1280 dp,
       // so the smaller side is 800.
       float smallestWidth = Math.min(pixelWidth/  metrics.density, pixelHeight /  metrics.density);

        // Thresholds are strict: the 800 above loads index-tab10, 720 itself loads index-tab7, and
        // 600 or less loads index-mobile.
        if (smallestWidth > 720) {
            browser.loadUrl("file:///android_asset/html/index-tab10.html");
        } else if (smallestWidth > 600) {
            browser.loadUrl("file:///android_asset/html/index-tab7.html");
        } else {
            browser.loadUrl("file:///android_asset/html/index-mobile.html");
        }


        return rootView;
    }

}
