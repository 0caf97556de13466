// Stand-in for the MuPDF viewer's MuPDFCore, written for this app: it opens a PDF file (a file that
// does not start with "%PDF" throws, as the real one fails to open it), counts its pages by the
// "/Type /Page" objects in the file's bytes (so pages inside compressed object streams are not
// seen), and "draws" a page as a white bitmap with its page number. It keeps the markups made on its
// pages; save() appends them to the file as PDF comment lines, leaving the document itself unchanged.
// It renders, searches and reads nothing else.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An opened PDF document. */
public class MuPDFCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final String path;
    private final int pageCount;
    private final List<String> unsaved = new ArrayList<>();

    /** Rendering cookie; the stand-in renders at once, so it carries nothing. */
    public class Cookie {
    }

    public MuPDFCore(Context context, String filename) throws Exception {
        path = filename;
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(filename).toPath());
        } catch (IOException e) {
            throw new Exception("Cannot open document: " + filename, e);
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new Exception("Cannot open document: " + filename);
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) pages++;
        pageCount = pages;
    }

    public int countPages() {
        return pageCount;
    }

    /** Fills the bitmap white and writes the 1-based page number in its middle. */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW,
            int patchH, Cookie cookie) {
        // pageW, pageH, the patch rectangle and cookie are all ignored here, whereas MuPDF's
        // drawPage renders that patch of the page scaled to pageW by pageH.
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.max(10, bm.getHeight() / 4f));
        canvas.drawText(String.valueOf(page + 1), bm.getWidth() / 2f, bm.getHeight() / 2f, paint);
    }

    /** Records a markup (an Annotation.Type name, or INK for a drawing) on a zero-based page. */
    void addMarkup(int page, String kind) {
        unsaved.add("% stand-in annotation: page " + (page + 1) + " " + kind + "\n");
    }

    public boolean hasChanges() {
        return !unsaved.isEmpty();
    }

    /** Appends the unsaved markups to the file as comment lines. */
    public void save() {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            for (String line : unsaved) out.write(line.getBytes(StandardCharsets.ISO_8859_1));
            unsaved.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
