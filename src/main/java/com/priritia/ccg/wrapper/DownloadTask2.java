package com.priritia.ccg.wrapper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.priritia.ccg.AfterLoadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask2 extends AsyncTask<String, Integer, String> {
	private Context context;
	private PowerManager.WakeLock mWakeLock;

	private String id;

	private AfterLoadListener afterLoadListener;

	private AfterLoadListener onTick;

	public DownloadTask2(Context context, AfterLoadListener listener,String id) {
		this.context = context;
		this.afterLoadListener = listener;
		this.id=id;
	}

	/**
	 * Returns null on success and an error message otherwise; onPostExecute relies on that null
	 * check.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			output = new FileOutputStream(getOutputPath());

			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// stop if the task was cancelled
				if (isCancelled()) {
					input.close();
					// Returns null here, the same value as success.
					return null;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		// Acquired here and released in onPostExecute, or in onCancelled when the task is
		// cancelled.
		mWakeLock.acquire();

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (onTick != null)
			onTick.afterCall(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();
		if (afterLoadListener != null)
			afterLoadListener.afterCall(result == null);

		if (result != null)
			Toast.makeText(context, "Download error: " + result,
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT)
					.show();
	}

	@Override
	protected void onCancelled() {
		mWakeLock.release();
	}

	/**
	 * The file the download is written to: the files-dir path with id appended directly.
	 */
	protected String getOutputPath() {
		return context.getFilesDir() + id;
	}

	/**
	 * Optional; set it before the task runs to get percentage ticks from onProgressUpdate.
	 */
	public void setonTick(AfterLoadListener listener) {
		this.onTick = listener;
	}
}
