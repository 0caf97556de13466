/*
 * Saves a download to the exact path passed in, which it both hands to DownloadTask2 and returns
 * from getOutputPath.
 */
package com.priritia.ccg;

import android.content.Context;

import com.priritia.ccg.wrapper.DownloadTask2;

/**
 * Downloads a course attachment to the absolute file path it is given.
 */
public class DownloadAttachTask extends DownloadTask2 {

    private final String path;

    public DownloadAttachTask(Context context, AfterLoadListener listener, String path) {
        super(context, listener, path);
        this.path = path;
    }

    @Override
    protected String getOutputPath() {
        return path;
    }
}
