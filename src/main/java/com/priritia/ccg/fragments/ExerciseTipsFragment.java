/*
 * Shows exercise tips in a WebView: setup stores a settings object, and onCreateView wraps that
 * object's HTML in a page whose head declares two Arabic fonts from the app's assets, then loads
 * the page. setup must be called before the view is created.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.R;
import com.priritia.ccg.database.SettingsWrapper;

public class ExerciseTipsFragment extends Fragment {

    private SettingsWrapper setings;
    private WebView webview;
    private View rootView;

    public ExerciseTipsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tips_intro, null);
        webview = (WebView) rootView.findViewById(R.id.contents_wv);
        WebSettings webSettings = webview.getSettings();
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDisplayZoomControls(false);
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true consumes the long press, and long clicks are also disabled on the
            // view just below.
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        try {
            // The settings HTML is placed after the head and before the closing html tag, so it
            // has to supply its own body.
            String html = "<html>\n" + "<head>\n" +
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
                    setings.getHtml() +
                    "</html>\n";
            // The asset base URL lets relative references in the HTML resolve against
            // android_asset/html. Any exception while building or loading the page is swallowed,
            // which leaves the WebView empty.
            webview.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "utf-8", null);
        } catch (Exception e) {}

        return rootView;
    }

    public void setup(SettingsWrapper setings) {
        this.setings = setings;
    }

}
