/*
 * Gives DownloadTask2 the path "/trkde" followed by the book id, and adds no other behaviour.
 */
package com.priritia.ccg;

import android.content.Context;

import com.priritia.ccg.wrapper.DownloadTask2;

/**
 * Downloads a book's PDF into files/trkde&lt;id&gt;, where the readers look for it.
 */
public class DownloadTask extends DownloadTask2 {

    public DownloadTask(Context context, AfterLoadListener listener, String id) {
        super(context, listener, "/trkde" + id);
    }
}
