/*
 * Fetches a video URL, a count and an epoch for one category, and returns them to a
 * ResultCallback. doInBackground builds "baseUrl?category=<category>&id=<id>" and opens a
 * client-certificate stream through HttpFetcher. It parses one flat JSON object into a single
 * NamedCounter in results. onPostExecute passes status, results and the request parameters back.
 * Status is 0 on success and -999 when there is no network or an IOException occurs. It is -998
 * when cancelled, and -997 for a null stream, FileNotFoundException or ProtocolException.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.selririx.android.net.HttpFetcher;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.util.ArrayList;

public final class RequestVideoUrlTask extends AsyncTask {

	private ResultCallback callback;
	private int status;
	private Context context;
	private JsonReader reader;
	HttpFetcher fetcher;
	private String baseUrl;
	private String category;
	private int id;
	private String label;

	public RequestVideoUrlTask(ResultCallback callback, Context context,
			String baseUrl, String category, String label) {

		// id starts at 0 and nothing in this class changes it, so every request sends id=0.
		this.status = -1;
		this.fetcher = null;
		this.callback = callback;
		this.context = context;
		this.id = 0;
		this.category = category;
		this.label = label;
		this.baseUrl = baseUrl;
		// Holds at most one entry, which is added only after a complete parse.
		results = new ArrayList<NamedCounter>();
	}

	protected final Object doInBackground(Object[] params) {
		return fetchVideoUrl();
	}

	/**
	 * When the task is cancelled, AsyncTask calls onCancelled instead of this method, so the
	 * callback does not run.
	 */
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
		callback.onResult(this.status, results, baseUrl, category, id, label);
	}

	@Override
	protected final void onCancelled(Object result) {
		super.onCancelled((Void) result);
		Logger2.logError("RequestVideoURLFromServer [monitor] onCancelled result = "
				+ result);
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		Logger2.logError("RequestVideoURLFromServer [monitor] onCancelled");
	}

	private ArrayList<NamedCounter> results;

	private Void fetchVideoUrl() {

		InputStream stream = null;
		try {
			fetcher = new HttpFetcher();
			String url = baseUrl;
			url += "?category=" + category;

			url += "&id=" + id;

			Logger2.logError("RequestVideoURLFromServer [monitor] request URL = "
					+ url);

			stream = (InputStream) fetcher
					.openClientCertStream(url, context);

			// The network check runs after the stream is opened. An offline device therefore
			// reports -999 whatever openClientCertStream returned.
			if (!DevUtil.isNetworkConnected(context)) {
				status = -999;
				Logger2.logError("RequestVideoURLFromServer [isInternetIsAvailable] status = "
						+ status);

			} else if (isCancelled()) {
				status = -998;
				Logger2.logError("RequestVideoURLFromServer [monitor] status = "
						+ status);

			} else if (stream != null) {
				reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));

				reader.beginObject();
				// Calling setLenient after beginObject still relaxes parsing for the rest of the
				// object.
				reader.setLenient(true);

				NamedCounter thivalue = new NamedCounter();

				while (reader.hasNext()) {

					String Name = reader.nextName();
					// Every value is read with nextString, which also accepts numbers, so
					// "count":5 and "count":"5" both work. A nested object or array as a value
					// throws.
					String val = reader.nextString();
					Logger2.logInfo("JSON Name = " + Name);
					Logger2.logInfo("JSON value = " + val);

					if (Name.equals("url")) {
						thivalue.setUrl(val);
					} else if (Name.equals("count")) {

						thivalue.setCount(Integer.parseInt(val));

					} else if (Name.equals("epoch")) {

						// epoch is parsed as an int and then widened to long. A value above
						// 2147483647 throws NumberFormatException, and none of the catches below
						// handle it.
						thivalue.setTimestamp((long) Integer.parseInt(val));

					}

				}

				results.add(thivalue);

				reader.endObject();

				status = 0;
			} else {
				status = -997;

				Logger2.logError("RequestVideoURLFromServer [else case] status = "
						+ status);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

			status = -997;
			Logger2.logError("RequestVideoURLFromServer [FileNotFoundException] status = "
					+ status);

		} catch (ProtocolException e) {
			e.printStackTrace();

			status = -997;
			Logger2.logError("RequestVideoURLFromServer [ProtocolException] status = "
					+ status);

		} catch (IOException e) {
			e.printStackTrace();

			status = -999;
			Logger2.logError("RequestVideoURLFromServer [Exception] status = "
					+ status);

		} finally {
			try {
				// Closing the JsonReader closes the InputStreamReader and the stream beneath it.
				// The stream is closed directly only when no reader was created.
				if (reader != null) {
					reader.close();
				} else if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
