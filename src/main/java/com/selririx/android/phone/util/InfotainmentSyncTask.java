/*
 * Requests new infotainment content since a given timestamp, stores the returned category lists in
 * the XMPP client's infotainment database, and then saves the sync timestamp to shared
 * preferences. doInBackground builds the query "q=get_new_content_2&ts=<timestamp>" and opens a
 * SecureConnection with this task as its ParseHandler. parse reads the JSON reply into namedlist,
 * updates timestamp from the reply and syncs every list. It then broadcasts a stored tab count
 * within the app. onPostExecute writes timestamp under "lastSyncTimeStamp" in the "Cliyp"
 * preferences file, which is the same file parse reads the count from.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selririx.android.model.NamedList;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

public final class InfotainmentSyncTask extends AsyncTask implements
		SecureConnection.ParseHandler {

	private static final String infotainmentUrl = "https://api.vendor.example"
			+ File.separator + "listings" + File.separator
			+ "infotainment.php?";

	/**
	 * Starts as the caller's value. parse replaces it with the reply's "ts" when one is present,
	 * and puts the caller's value back if parsing fails. onPostExecute saves whatever value it
	 * holds at that point.
	 */
	long timestamp;
	/**
	 * Receives one NamedList for each recognised category, in the order the reply lists them.
	 * Nothing in this class clears it.
	 */
	private ArrayList<NamedList> namedlist;
	Context context;
	/**
	 * Held as a field so that the cleanup blocks in parse can close it. It stays null until parse
	 * receives a non-null stream.
	 */
	private JsonReader reader;

	public InfotainmentSyncTask(Context context, long timeStamp) {
		this.timestamp = timeStamp;
		this.context = context;
		namedlist = new ArrayList<NamedList>();
	}

	protected final Object doInBackground(Object[] params) {
		return requestInfotainment();
	}

	/**
	 * For example, a timestamp of 1700 yields "q=get_new_content_2&ts=1700". UTF-8 is always
	 * supported, so the catch is only there because URLEncoder declares the checked exception. The
	 * method always returns null.
	 */
	private Void requestInfotainment() {
		try {
			String queryString = URLEncoder.encode("q", "UTF-8") + "="
					+ URLEncoder.encode("get_new_content_2", "UTF-8");
			queryString += "&" + URLEncoder.encode("ts", "UTF-8") + "="
					+ URLEncoder.encode(Long.toString(timestamp), "UTF-8");
			// This task is passed in as the ParseHandler, so its parse method is the one that
			// consumes the reply.
			SecureConnection connection = new SecureConnection(this.context,
					this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
					infotainmentUrl, queryString, false);
		} catch (UnsupportedEncodingException uee) {
			Logger2.logException(uee);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {

		XMPPClient.getInstanse();
		Logger2.logNotice("Ncq Url =  " + infotainmentUrl + timestamp);

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences("Cliyp", 0);

		// The default of -1 means the first sync always writes. The write is skipped only when the
		// stored value already equals timestamp. commit() writes synchronously.
		if (settings.getLong("lastSyncTimeStamp", -1) != timestamp) {

			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("lastSyncTimeStamp", timestamp);
			editor.commit();
		}
	}

	@Override
	public final Object parse(InputStreamReader inputStreamReader, Exception e) {

		boolean responseError = false;
		// Kept so the catch block can restore timestamp if the reply fails partway, for example
		// after "ts" was read but a later token is malformed.
		long requestedTimestamp = timestamp;

		// A null reader is how a failed request arrives. In that case e is not inspected, and the
		// reader field is closed only if an earlier call left one open.
		if (inputStreamReader != null) {

			try {
				reader = new JsonReader(inputStreamReader);
				reader.beginObject();

				// Each top-level key must be a NAME token. Any other token sets responseError and
				// leaves the loop without consuming the closing brace.
				while (reader.hasNext()) {
					if (reader.peek() == JsonToken.NAME) {
						String name = reader.nextName();

						Logger2.logNotice("USINGHTTPING lNMAE = " + name);

						// Under "Ids", each known category maps to an array of single-pair
						// objects, and only each pair's value is kept. For example,
						// "music":[{"id":"a1"},{"id":"b2"}] yields NamedList("music", [a1, b2]).
						if (name.equals("Ids")) {
							Logger2.logNotice("USINGHTTPING ONESTEP DEEPER");

							if (reader.peek() == JsonToken.BEGIN_OBJECT) {

								reader.beginObject();

								while (reader.hasNext()) {

									String llName = reader.nextName();

									// The seven category blocks differ only in their key. The
									// exception is "sports", which wraps the NamedList creation in
									// a try that reports the failure to analytics instead of
									// aborting the parse.
									if (llName.equals("adventure")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											// Each array element must be an object holding exactly
											// one name/string pair. A second pair makes endObject
											// throw, and the outer catch then restores timestamp.
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);

											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}
										NamedList namedlist1 = new NamedList(
												llName, vars);

										namedlist.add(namedlist1);

										reader.endArray();
									}

									if (llName.equals("music")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);
											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}
										NamedList namedlist1 = new NamedList(
												llName, vars);

										namedlist.add(namedlist1);

										reader.endArray();
									}

									if (llName.equals("sports")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);
											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}

										// A failure while building this list is reported through
										// AnalyticsTracker, with the XMPP instance included in the
										// message. Parsing then continues with the next category.
										try {
											NamedList namedlist1 = new NamedList(
													llName, vars);

											namedlist.add(namedlist1);
										} catch (Exception e1) {

											AnalyticsTracker.getInstance(
													context).sendException(
													"RequestNCQFromServer",
													"XMPP Instance"
															+ XMPPClient
																	.getInstanse(),
													false, e1);
										}

										reader.endArray();
									}

									if (llName.equals("news")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);
											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}
										NamedList namedlist1 = new NamedList(
												llName, vars);

										namedlist.add(namedlist1);

										reader.endArray();
									}

									if (llName.equals("ent")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);
											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}
										NamedList namedlist1 = new NamedList(
												llName, vars);

										namedlist.add(namedlist1);

										reader.endArray();
									}

									if (llName.equals("nyusu_hindi")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);
											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}
										NamedList namedlist1 = new NamedList(
												llName, vars);

										namedlist.add(namedlist1);

										reader.endArray();
									}

									if (llName.equals("nyusu_malayalam")) {
										Vector<String> vars = new Vector<String>();
										Logger2.logNotice("USINGHTTPING llName = "
												+ llName);

										reader.beginArray();

										while (reader.hasNext()) {
											reader.beginObject();

											String Name = reader.nextName();
											String Value = reader.nextString();

											vars.add(Value);
											Logger2.logNotice("USINGHTTPING Name = "
													+ Name + "Value  = " + Value);
											reader.endObject();
										}
										NamedList namedlist1 = new NamedList(
												llName, vars);

										namedlist.add(namedlist1);

										reader.endArray();
									}

								}
								// Closes the "Ids" object so the outer loop can read the next
								// top-level key.
								reader.endObject();
							}

						}

						// nextString also accepts a JSON number, so both "ts":"1700" and "ts":1700
						// set timestamp to 1700. A non-numeric value makes Long.valueOf throw
						// NumberFormatException, which the catch below handles.
						if (name.equals("ts")) {
							String value = reader.nextString();
							timestamp = Long.valueOf(value);
							Logger2.logNotice("TIMESTAMP value = " + value);
						}

					} else {
						Logger2.logInfo("expecting name but not name");
						responseError = true;
						break;
					}

				}

				// Skipped after responseError because the reader is then not positioned at the end
				// of the object.
				if (!responseError) {
					reader.endObject();
				}

				// This loop runs only after the whole reply has been read. Every list is therefore
				// synced with the reply's "ts", whatever order the keys came in. If the reply has
				// no "ts", the caller's timestamp is used.
				for (int i = 0; i < namedlist.size(); i++) {
					NamedList itemname = namedlist.get(i);
					XMPPClient.getInstanse().infotainmentVideosDataBase.syncCategoryIds(
							itemname, timestamp);
				}

				// The broadcast goes through LocalBroadcastManager, so only receivers in this
				// process registered for this action see it. Nothing is sent when the stored
				// "infotainmentTabCount" is zero or absent, and the count is not changed here.
				final String ASYNCTASK_RESULT_ACTION = "aync-task-update-count";
				final String ASYNCTASK_PARAM_NAME = "asynctaskUpdateCount";

				SharedPreferences mPrefs_update = context
						.getSharedPreferences("Cliyp", 0);

				int Count = mPrefs_update.getInt("infotainmentTabCount", 0);

				if (Count > 0) {
					Intent taskUpdateCountIntent = new Intent(
							ASYNCTASK_RESULT_ACTION);
					taskUpdateCountIntent.putExtra(ASYNCTASK_PARAM_NAME, Count);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							taskUpdateCountIntent);
				}

			} catch (Exception ex) {
				// Lists already synced before the failure stay synced, and namedlist keeps what
				// was added. Only timestamp is rolled back.
				timestamp = requestedTimestamp;
				Logger2.logException(ex);
			} finally {
				try {
					// Closing the JsonReader also closes the InputStreamReader it wraps.
					if (reader != null)
						reader.close();
				} catch (IOException ioe) {
					Logger2.logException(ioe);
				}
			}
		} else {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException ioe) {
				Logger2.logException(ioe);
			}
		}

		return null;
	}
}
