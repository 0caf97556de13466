// Stand-in for the MuPDF viewer's ButtonsListener, written for this app: MuPDFReaderView asks for the
// reader's controls to be shown on a tap and hidden when the page changes by a swipe.
package com.artifex.mupdfdemo;

/** Shows or hides the reader's controls. */
public interface ButtonsListener {

    void show();

    void hide();
}
