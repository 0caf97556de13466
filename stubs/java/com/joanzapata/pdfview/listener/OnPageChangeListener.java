// Stand-in for the PDFView library's OnPageChangeListener, written for this app: PDFView reports the
// page it shows, 1-based, with the page count.
package com.joanzapata.pdfview.listener;

/** Hears PDFView's page changes. */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
