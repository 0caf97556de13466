/*
 * Shows a remote web page inside a borderless dialog, with a close button that dismisses it. All
 * setup happens in onCreateView, in this order: inflate the layout, strip the title and
 * background, wire the close button, size the window, set up the WebView, then start the load.
 */
package com.priritia.ccg.dialog;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priritia.ccg.R;

public class FAQDialog extends DialogFragment {


    private View rootView;
    private WebView browser;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a non-null container, inflate attaches the layout to it and returns the container.
        // With a null container, it returns the inflated layout itself.
        rootView = inflater.inflate(R.layout.dialog_measurement_idea, container);
        // Removes the title bar, so only the inflated layout is drawn inside the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The window attributes are shrunk by a fixed 200 pixels, not dp. For example, a
        // 1080-pixel-wide display gives a width of 880.
        lp.width = this.getResources().getDisplayMetrics().widthPixels -200;
        lp.height = this.getResources().getDisplayMetrics().heightPixels-200;

        browser = (WebView)rootView.findViewById(R.id.webview);

        final WebSettings settings = browser.getSettings();
        // Pinch zoom is enabled, but the next setting hides the on-screen zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Swallow long clicks so no text selection or context menu appears
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Together with the listener above, which returns true, this consumes the long press
        // before the WebView can act on it.
        browser.setLongClickable(false);


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        // Dividing pixels by density gives dp. For example, 1080x1920 at density 3.0 becomes
        // 360x640 dp, and the smaller side, 360, is kept below.
        screenWidth=screenWidth/metrics.density;
        screenHeight=screenHeight/metrics.density;

        float displayScreenSize =  Math.min(screenHeight, screenWidth);

        // Loads a fixed remote address, so the page shows only when the device can reach the
        // network.
        browser.loadUrl("http://www.portal.example/ar/%D8%A7%D9%84%D8%AA%D8%AF%D8%B1%D9%8A%D8%A8-%D8%A7%D9%84%D8%A5%D9%84%D9%83%D8%AA%D8%B1%D9%88%D9%86%D9%8A/%D8%A7%D9%84%D8%AA%D8%B7%D8%A8%D9%8A%D9%82%D8%A7%D8%AA-%D8%A7%D9%84%D8%B0%D9%83%D9%8A%D8%A9/");

        return rootView;
    }
}
