/*
 * Keeps the listeners and start page given before the view exists in fields and hands them to the
 * reader view in onCreateView; once the view exists, the setters reach it directly. getCore opens
 * the MuPDFCore lazily, at most once per fragment, and onCreateView relies on it to fill the page
 * adapter.
 */
package com.priritia.ccg.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.artifex.mupdfdemo.ButtonsListener;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OnPageChangedListener;

/**
 * Shows the PDF at the "filepath" argument in a MuPDFReaderView, starting at the page given to
 * setInitialPage (the first page when it is out of range). The document is opened on the first
 * getCore call, so the readers can count its pages before the view exists; a file that cannot be
 * opened leaves the reader view empty and getCore null.
 */
public class PdfFragment extends Fragment {

    private MuPDFCore core;
    /**
     * Set on the first attempt, so a file that fails to open is tried and logged once, not on
     * every getCore call.
     */
    private boolean coreTried;
    private MuPDFReaderView mDocView;
    private ButtonsListener buttonsListener;
    private OnPageChangedListener onPageChanged;
    private int initialPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDocView = new MuPDFReaderView(getActivity());
        mDocView.setButtonsListener(buttonsListener);
        mDocView.setOnPageChangedListener(onPageChanged);
        if (getCore() != null) {
            mDocView.setAdapter(new MuPDFPageAdapter(getActivity(), core));
            // With 10 pages, initialPage 3 shows the fourth page, while 12 or -1 shows the first.
            boolean valid = initialPage >= 0 && initialPage < core.countPages();
            mDocView.setDisplayedViewIndex(valid ? initialPage : 0);
        }
        return mDocView;
    }

    public void setButtonsListener(ButtonsListener listener) {
        buttonsListener = listener;
        if (mDocView != null) mDocView.setButtonsListener(listener);
    }

    public void setOnPageChanged(OnPageChangedListener listener) {
        onPageChanged = listener;
        if (mDocView != null) mDocView.setOnPageChangedListener(listener);
    }

    /** Zero-based page to show first. */
    public void setInitialPage(int page) {
        initialPage = page;
    }

    /** Shows the zero-based page; out of range is ignored. Before the view exists it sets the first page. */
    public void gotoPage(int page) {
        // Before onCreateView the page is only stored, and its range is checked there; afterwards
        // it goes straight to the view.
        if (mDocView != null) mDocView.setDisplayedViewIndex(page);
        else initialPage = page;
    }

    public MuPDFCore getCore() {
        // Without arguments nothing is tried and coreTried stays false, so a later call made once
        // arguments are set still opens the file.
        if (core == null && !coreTried && getArguments() != null) {
            coreTried = true;
            String path = getArguments().getString("filepath");
            try {
                core = new MuPDFCore(getActivity(), path);
            } catch (Exception e) {
                Log.e("PdfFragment", "cannot open " + path, e);
            }
        }
        return core;
    }

    /**
     * Null until onCreateView has run.
     */
    public MuPDFReaderView getmDocView() {
        return mDocView;
    }
}
