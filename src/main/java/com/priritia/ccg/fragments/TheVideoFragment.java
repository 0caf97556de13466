/*
 * Keeps the video id and the WebView in fields so that whichever arrives second triggers load.
 * onCreateView loads a stored id, and setVideoId loads at once when the view exists.
 */
package com.priritia.ccg.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Plays a YouTube video, given by its id through setVideoId, in a WebView showing the video's
 * embed page. The id may be set before or after the view is made.
 */
public class TheVideoFragment extends Fragment {

    private WebView webView;
    private String videoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (videoId != null) {
            load();
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view here makes setVideoId only store the id until the next onCreateView,
        // which then loads it.
        webView = null;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
        if (webView != null) {
            load();
        }
    }

    private void load() {
        // The id is appended to the embed address as it is, without encoding.
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }
}
