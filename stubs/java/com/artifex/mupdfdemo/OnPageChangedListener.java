// Stand-in for the MuPDF viewer's OnPageChangedListener, written for this app: MuPDFReaderView reports
// each page it moves to (zero-based).
package com.artifex.mupdfdemo;

/** Hears the reader's page changes. */
public interface OnPageChangedListener {

    void pageChagedTo(int page);
}
