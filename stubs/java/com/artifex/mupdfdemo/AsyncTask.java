// Stand-in for the MuPDF viewer's AsyncTask (its copy of Android's), written for this app: execute()
// runs doInBackground on a new thread, then onPostExecute on the main thread. No progress,
// cancelling or onPreExecute.
package com.artifex.mupdfdemo;

import android.os.Handler;
import android.os.Looper;

/** A background step followed by a main-thread step. */
public abstract class AsyncTask<Params, Progress, Result> {

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * A second execute starts another run here; Android's AsyncTask throws IllegalStateException
     * instead.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
        return this;
    }
}
