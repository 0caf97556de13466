// Stand-in for the MuPDF viewer's MuPDFPageView, written for this app: shows "page / pages" as text
// instead of the rendered page. There is no text to select or ink to draw, so the whole page counts
// as the selection: markupSelection and saveDraw record a markup on the core and succeed, and the
// cancel/deselect/delete calls have nothing to undo.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** One page of the document. */
public class MuPDFPageView extends TextView implements MuPDFView {

    private final MuPDFCore core;
    private final int page;

    public MuPDFPageView(Context context, MuPDFCore core, int page) {
        super(context);
        this.core = core;
        this.page = page;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
        setText((page + 1) + " / " + core.countPages());
    }

    @Override
    public void cancelDraw() {
    }

    @Override
    public void deselectText() {
    }

    @Override
    public void deselectAnnotation() {
    }

    @Override
    public void deleteSelectedAnnotation() {
    }

    @Override
    public boolean markupSelection(Annotation.Type type) {
        core.addMarkup(page, type.name());
        return true;
    }

    @Override
    public boolean saveDraw() {
        core.addMarkup(page, "INK");
        return true;
    }
}
