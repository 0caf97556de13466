// Stand-in for the MuPDF viewer's MuPDFView, written for this app: the editing calls the reader makes
// on the page on screen. No text selection or drawing exists in the stand-in (see MuPDFPageView).
package com.artifex.mupdfdemo;

/** A page view that can be marked up. */
public interface MuPDFView {

    void cancelDraw();

    void deselectText();

    void deselectAnnotation();

    void deleteSelectedAnnotation();

    boolean markupSelection(Annotation.Type type);

    boolean saveDraw();
}
