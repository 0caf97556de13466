// Stand-in for the PDFView library, written for this app: fromAsset(name)...load() reads the asset
// (a missing asset or a file not starting with "%PDF" throws), counts its pages by the "/Type /Page"
// objects in its bytes, shows the default page and reports it; jumpTo(1-based page) moves (clamped
// to the document) and reports the page 1-based to the OnPageChangeListener. It shows "page / pages"
// as text instead of rendering, and stores but does not act on the swipe, minimap, draw and load
// settings (the app passes null for the draw and load listeners).
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A one-page-at-a-time PDF view. */
public class PDFView extends TextView {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;
    private int currentPage;
    private boolean swipeVertical;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setTextColor(Color.BLACK);
    }

    public void setSwipeVertical(boolean swipeVertical) {
        this.swipeVertical = swipeVertical;
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** Shows the given 1-based page, clamped to the document. */
    public void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page - 1, pageCount - 1));
        setText((currentPage + 1) + " / " + pageCount);
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
    }

    /** The zero-based page shown. */
    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Settings for loading a document; load() applies them. */
    public class Configurator {

        private final String assetName;
        private int defaultPage = 1;
        private boolean swipeVertical;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            this.swipeVertical = swipeVertical;
            return this;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator onDraw(Object onDrawListener) {
            return this;
        }

        public Configurator onLoad(Object onLoadCompleteListener) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /**
         * Runs synchronously, so getPageCount and the page listener's first call are set before
         * load returns; the library decodes the file in a background task and reports the page
         * only after that.
         */
        public void load() {
            String text;
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) bytes.write(buffer, 0, read);
                text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalStateException(assetName + " does not exist.", e);
            }
            if (!text.startsWith("%PDF")) throw new IllegalStateException(assetName + " is not a PDF.");
            int pages = 0;
            Matcher m = PAGE.matcher(text);
            while (m.find()) pages++;
            pageCount = pages;
            PDFView.this.swipeVertical = swipeVertical;
            PDFView.this.onPageChangeListener = onPageChangeListener;
            jumpTo(defaultPage);
        }
    }
}
