/*
 * Shows caller-supplied HTML in a WebView inside a borderless dialog with a close button. setHtml
 * has to be called before the view is created. onCreateView then wraps that string in a document
 * whose head declares two bundled Arabic font faces and loads it from the app's assets. The window
 * sizing, zoom settings and long-press handling run before the content is loaded.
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

public class InstructionsDialog extends DialogFragment {


    private View rootView;
    private WebView browser;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_measurement_idea, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   dismiss();
            }
        });

        final WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Reduces both window dimensions by a fixed 200 pixels. For example, 1080x2160 becomes
        // 880x1960.
        lp.width = this.getResources().getDisplayMetrics().widthPixels -200;
        lp.height = this.getResources().getDisplayMetrics().heightPixels-200;

        browser = (WebView)rootView.findViewById(R.id.webview);

        final WebSettings settings = browser.getSettings();
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setDisplayZoomControls(false);

        // Swallow long clicks so no text selection or context menu appears
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Together with the listener that returns true, this keeps long presses from reaching the
        // WebView.
        browser.setLongClickable(false);


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        screenWidth=screenWidth/metrics.density;
        screenHeight=screenHeight/metrics.density;

        // Smaller screen side in dp. For example, 1440x2560 pixels at density 4.0 gives 360.
        float displayScreenSize =  Math.min(screenHeight, screenWidth);


        // The caller's html is inserted right after the head and just before the closing html tag.
        // It should therefore bring its own body. The declared font-family names can be used in
        // its CSS.
        String content =

                "<html>\n" +
                        "<head>\n" +
                        "<style>\n" +
                        "\t\t@font-face {\n" +
                        "\t\t    font-family: \"Noto Kufi Arabic Bold\";\n" +
                        "\t\t    src:   url(\"file:///android_asset/html/NotoKufiArabic-Bold.ttf\");\n" +
                        "\t\t}\n" +
                        "\n" +
                        "\t\t@font-face {\n" +
                        "\t\t    font-family: \"Noto Naskh Arabic Bold\";\n" +
                        "\t\t    src:     url(\"file:///android_asset/html/NotoNaskhArabic-Bold.ttf\");\n" +
                        "\t\t}\n" +
                        "\n" +
                        "\n" +
                        "\t</style>\n" +
                        "</head>\n" +
                "" + html +
                "</html>\n";

        try{
            browser.loadDataWithBaseURL("file:///android_asset/html/", content, "text/html", "utf-8", null);
        }catch (Exception err){

        }
         return rootView;
    }

    /**
     * Defaults to empty, which yields a document with only the font-declaring head.
     */
    String html = "";
    public void setHtml(String html) {
        this.html = html;
    }
}
