/*
 * doInBackground fetches the URL, streams it through a ZipInputStream and writes each entry under
 * the folder, returning 0 or -1. onPostExecute then passes that result to both listener methods.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.os.AsyncTask;

import com.selririx.sdk.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zip file (the emoticon set) and unpacks it into the app's files folder
 * "emoticons", then tells the listener on the main thread.
 */
public class ZipDownloadTask extends AsyncTask<Void, Void, Integer> {
	public static final int ZIP_TYPE = 1;

	private final ZipDownloadListener listener;
	private final Context context;
	private final String url;
	private final int type;
	private final String version;

	public ZipDownloadTask(ZipDownloadListener listener, Context context, String url, int type, String version) {
		this.listener = listener;
		// Only the application context is kept, so the task does not hold an Activity while it
		// runs.
		this.context = context.getApplicationContext();
		this.url = url;
		this.type = type;
		this.version = version;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Nothing removes earlier contents of the folder, so files from a previous set remain
		// beside the new ones.
		File dir = new File(context.getFilesDir(), "emoticons");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may take up to 20 seconds and each read up to 30 before the exception
			// path returns -1.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);
			// Any status but 200 returns -1 before the folder is touched.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger2.logInfo("ZipDownloadTask " + url + " answered " + connection.getResponseCode());
				connection.disconnect();
				return -1;
			}
			InputStream in = connection.getInputStream();
			ZipInputStream zip = new ZipInputStream(in);
			try {
				byte[] buffer = new byte[8192];
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File target = new File(dir, entry.getName());
					// Entries that would land outside the folder are skipped.
					if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
						continue;
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					// Parents are created because an entry such as "a/b.png" may arrive without a
					// directory entry for "a"; an existing file is overwritten.
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						int count;
						while ((count = zip.read(buffer)) != -1)
							out.write(buffer, 0, count);
					} finally {
						out.close();
					}
				}
			} finally {
				zip.close();
				connection.disconnect();
			}
			return 0;
		} catch (Exception e) {
			Logger2.logInfo("ZipDownloadTask failed for " + url + ": " + e);
			// Files written before the failure stay on disk even though -1 is reported.
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Both callbacks get the same result and version, in this order; only the second also gets
		// type.
		listener.zipDownloadedAndUnZipedCompleted(result, version);
		listener.ZipDownloaderDecoderCompletedDone(result, type, version);
	}
}
