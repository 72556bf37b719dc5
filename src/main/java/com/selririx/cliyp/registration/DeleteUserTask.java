/*
 * Asks the server in the background to delete a user. It sends a form-encoded "delete_user"
 * request with the user name and country code over SecureConnection, with itself as the
 * ParseHandler. parse stores the status from the JSON reply, or an error code mapped from the
 * connection exception. onPostExecute then passes that status to the DeleteUserCallback on the UI
 * thread.
 */
package com.selririx.cliyp.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.selririx.android.util.DevUtil;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class DeleteUserTask extends AsyncTask<Object, Void, Void> implements SecureConnection.ParseHandler {

	private String 				userName, countryCode, password, host;
	/**
	 * Defaults to 0 until set by the offline check or by parse.
	 */
	private int 				status;
	private DeleteUserCallback 	callback;
	private Context 			context;

	public DeleteUserTask(Context _context, String _userName, String _countryCode, DeleteUserCallback _callback)
	{
		context = _context;
		userName = _userName;
		countryCode = _countryCode;
		callback = _callback;
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		return sendDeleteRequest();
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		Logger2.logError("DeleteUserFromServer DeleteUserFromServerCompleted status = " + status);
		callback.onStatusReceived(status);
	}

	private Void sendDeleteRequest()
	{
		String data;
		// Without a network connection no request is made and -999 is reported.
		if (DevUtil.isNetworkConnected(context) == false)
		{
			status = -999;
			Logger2.logError("DeleteUserFromServer [isInternetIsAvailable] status = " + status);
		}
		else
		{
			try
			{
				// Build parameters list
				data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("delete_user", "UTF-8");
				data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
				data += "&" + URLEncoder.encode("cc", "UTF-8") + "=" + URLEncoder.encode(countryCode, "UTF-8");

				// Send the request with the parameters
				Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl + " :: " + data);
				// The reply, or the connection exception, reaches parse because this task is
				// passed as the handler.
				new SecureConnection(context, this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
						ServerConfig.registerUserUrl,
						data, true);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger2.logException(e);
			}
		}
		return null;
	}

	@Override
	public Object parse(InputStreamReader tis, Exception httpException)
	{
		JsonReader reader = null;
		try
		{
			// A null stream signals a failed request; the status then comes from the exception.
			if (tis == null)
			{
				status = DevUtil.mapExceptionToErrorCode(httpException);
			}
			else
			{
				reader = new JsonReader(tis);
				reader.beginObject();
				while (reader.hasNext())
				{
					String name = reader.nextName();
					// Values are read as strings, so a nested value or a non-numeric status
					// throws, is logged, and leaves the status as set so far.
					String value = reader.nextString();
					
					// The password value is masked in the log.
					Logger2.logInfo("DeleteUserFromServer JSON Name = " + name + "  value = " + (name.equals("pw") ? "****" : value));

					if (name.equals("status"))
					{
						status = Integer.valueOf(value);
					}
					else if (name.equals("pw"))
					{
						password = value;
					}
					else if (name.equals("host"))
					{
						host = value;
					}
				}
				reader.endObject();
			}
		}
		catch (Exception pe)
		{
			Logger2.logException(pe);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					Logger2.logException(e);
				}
			}
		}
		return null;
	}
}
