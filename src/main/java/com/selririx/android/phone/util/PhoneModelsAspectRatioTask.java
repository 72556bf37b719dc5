/*
 * Downloads a JSON settings file and sets each of three flags when Build.MODEL appears in the
 * matching list. doInBackground opens a SecureConnection with this task as its StreamHandler.
 * handle reads the reply into flags and status. onPostExecute passes status, flags and the
 * caller's requestCode to the listener. status stays -1 unless the whole reply is read, which
 * makes it 0. When no stream arrives, it takes an error code mapped from the exception instead.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selririx.android.util.DevUtil;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PhoneModelsAspectRatioTask extends AsyncTask implements SecureConnection.StreamHandler {

	private PhoneModelsAspectRatioListener.AspectRatioFlags flags;
	private int status;
	private Context context;
	private JsonReader reader;
	private int requestCode;
	private PhoneModelsAspectRatioListener listener;

	/**
	 * The defaults assigned first are overwritten by the arguments straight away. listener must be
	 * non-null, because onPostExecute calls it unconditionally.
	 */
	public PhoneModelsAspectRatioTask(Context context,
			PhoneModelsAspectRatioListener listener, int requestCode) {
		this.status = -1;
		this.requestCode = 0;
		this.listener = null;
		this.reader = null;
		this.flags = new PhoneModelsAspectRatioListener.AspectRatioFlags();
		this.context = context;
		this.listener = listener;
		this.requestCode = requestCode;
	}

	protected final Object doInBackground(Object[] params) {
		return this.fetchMiscParams();
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute((Void) result);
		this.listener.requestPhoneModelsAspectRatioIssueCompleted(this.status,
				this.flags, this.requestCode);
	}

	private Void fetchMiscParams() {

		try {

			// Appending the current milliseconds after "?" makes each request URL different, for
			// example "...misc_params.json?1700000000000".
			String url = "https://"
					+ "cdn.vendor.example/Misc/misc_params.json?"
					+ System.currentTimeMillis();

			// Uses the three-argument constructor, without the client certificate and CA file that
			// the other tasks pass.
			SecureConnection httpStream = new SecureConnection(this, url, "");
		} catch (Exception e) {
			Logger2.logNotice("Execption e = " + e);
		}
		return null;

	}

	@Override
	public final Object handle(InputStream inputStream, Exception e) {
		try {
			if (inputStream != null) {
				this.reader = new JsonReader(new InputStreamReader(inputStream,
						"UTF-8"));
				// The expected shape is
				// {"STD_ONLY_ASPECT_RATIO":["Model",...],"CAMCORDER_MIC_SOURCE":[...],"VP8_SW_ONLY":[...]}.
				// Every value must be an array, because beginArray runs before the key is checked.
				// Keys are matched ignoring case.
				this.reader.beginObject();

				while (this.reader.hasNext()) {
					String itemName = this.reader.nextName();
					Logger2.logInfo("JSON Name = " + itemName);
					this.reader.beginArray();
					if (itemName.equalsIgnoreCase("STD_ONLY_ASPECT_RATIO")) {
						// Models are compared ignoring case, so Build.MODEL "Pixel 3" matches
						// "pixel 3" in the list. Once a flag is true, later entries cannot reset
						// it. The outer while stops when the array's end is reached.
						while (reader.peek() == JsonToken.STRING) {

							while (this.reader.hasNext()) {
								String value = this.reader.nextString();
								Logger2.logInfo("JSON Array Element value = "
										+ value);
								if (!this.flags.stdOnlyAspectRatio) {
									flags.stdOnlyAspectRatio = value
											.equalsIgnoreCase(Build.MODEL);
								}
							}

						}

					} else if (itemName
							.equalsIgnoreCase("CAMCORDER_MIC_SOURCE")) {
						while (reader.peek() == JsonToken.STRING) {

							while (this.reader.hasNext()) {
								String value = this.reader.nextString();
								Logger2.logInfo("JSON Array Element value = "
										+ value);
								if (!this.flags.camcorderMicSource) {
									this.flags.camcorderMicSource = value
											.equalsIgnoreCase(Build.MODEL);
								}
							}

						}

					} else if (itemName.equalsIgnoreCase("VP8_SW_ONLY")) {
						while (reader.peek() == JsonToken.STRING) {

							while (this.reader.hasNext()) {
								String value = this.reader.nextString();
								Logger2.logInfo("JSON Array Element value = "
										+ value);
								if (!this.flags.vp8SwOnly) {
									this.flags.vp8SwOnly = value
											.equalsIgnoreCase(Build.MODEL);
								}
							}

						}

					} else {
						// Arrays under unknown keys are consumed element by element so that
						// endArray can close them.
						while (this.reader.hasNext()) {
							this.reader.skipValue();
						}
					}
					this.reader.endArray();
				}

				this.reader.endObject();

				// status becomes 0 only after the closing brace has been consumed. An IOException
				// leaves it at -1, with flags possibly already partly set.
				this.status = 0;
			} else {
				this.status = DevUtil.mapExceptionToErrorCode(e);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return null;
	}
}
