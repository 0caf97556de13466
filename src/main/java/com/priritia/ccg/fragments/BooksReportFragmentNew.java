/*
 * Shows a web report page for the stored user ID in a WebView, with buttons that share the same
 * URL or open it in an external app. Pinch zoom is on and long presses are swallowed. The page URL
 * is built the same way in three places, each appending the "ID" value from PowerApp storage.
 */
package com.priritia.ccg.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.priritia.ccg.PowerApp;
import com.priritia.ccg.R;
import com.priritia.ccg.interfaces.MyActionListener;

public class BooksReportFragmentNew extends Fragment {
    public static final String DISMIS = "DISMIS";
    private MyActionListener onActionListener;

    private WebView browser;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_books_report_new, null);

        browser = (WebView) rootView.findViewById(R.id.webview);
        WebSettings webSettings = browser.getSettings();
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Returning true consumes the long press, so the WebView shows no text-selection or
        // context menu.
        browser.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        browser.setLongClickable(false);
        // The report address is the fixed path plus the stored user ID; open and share build the
        // same string.
        browser.loadUrl("http://backend.example/api/report/app-take-course.php?id=" + PowerApp.get(getActivity(), "ID"));
        rootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        rootView.findViewById(R.id.open_in_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        return rootView;
    }

    private void open() {
        String urlToShare = "http://backend.example/api/report/app-take-course.php?id=" + PowerApp.get(getActivity(), "ID");
        // ACTION_VIEW on an http URI hands the page to a browser app; startActivity throws
        // ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
        startActivity(intent);

    }

    private void share() {
        // Shared text is the app name, a newline, then the report URL.
        String share = getString(R.string.app_name) + "\nhttp://backend.example/api/report/app-take-course.php?id=" + PowerApp.get(getActivity(), "ID");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, share);
        intent.setType("text/plain");
        // createChooser makes the system show its app picker each time, titled "Share".
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void setOnActionListener(MyActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
