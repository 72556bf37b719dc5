/*
 * Registers this device's token and peer-to-peer identity with the server in the background. It
 * sends a form-encoded "set_token" request over SecureConnection and passes itself as the
 * ParseHandler. parse reads the JSON reply into the status, password, host and wallet balance
 * fields. onPostExecute then hands whatever those fields hold at that point to the
 * AuthCodeListener on the UI thread.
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

public final class AuthCodeTask extends AsyncTask<Object, Void, Void> implements SecureConnection.ParseHandler{
	private int 			status;
	private AuthCodeListener listener;
	private String 			userName, password, p2pId, p2pKey, host, token, idMd5;
	private String 			countryCode;
	private float 			walletBalance = 0;
	private Context 		context = null;

	@Override
	protected Void doInBackground(Object... params)
	{
		return sendAuthenticationRequest();
	}
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		listener.sendAuthenticationCodeToServerCompleted(status, host, password, p2pId, p2pKey, token, walletBalance);
	}
	public AuthCodeTask(Context _context, String phoneNumber, String _userName, String _token, String _p2pId,
			String _p2pKey, String _idMd5, AuthCodeListener _listener)
	{
		context = _context;
		// -999 stays the reported status if neither the reply nor the exception mapping in parse
		// overwrites it.
		status = -999;
		userName = _userName;
		token = _token;
		listener = _listener;
		password = null;
		p2pId = _p2pId;
		p2pKey = _p2pKey;
		idMd5 = _idMd5;
		host = "";
		// Keeps only the digits of the given number, so "+91" becomes "91" for the "cc" parameter.
		countryCode = phoneNumber.replaceAll("[^0-9]", "");
	}
	private Void sendAuthenticationRequest()
	{
		String data;
		String model;
		String product;
		try
		{
			model = android.os.Build.MODEL;
			product = android.os.Build.MANUFACTURER;
			// Build parameters list
			data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("set_token", "UTF-8");
			data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
			data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
			data += "&" + URLEncoder.encode("p2p_id", "UTF-8") + "=" + URLEncoder.encode(p2pId, "UTF-8");
			data += "&" + URLEncoder.encode("p2p_key", "UTF-8") + "=" + URLEncoder.encode(p2pKey, "UTF-8");
			data += "&" + URLEncoder.encode("id_md5", "UTF-8") + "=" + URLEncoder.encode(idMd5, "UTF-8");
			data += "&" + URLEncoder.encode("cc", "UTF-8") + "=" + URLEncoder.encode(countryCode, "UTF-8");
			// The model is sent only when known; when it is absent, the placeholder is used only
			// for the seed below.
			if (model != null)
				data += "&" + URLEncoder.encode("model", "UTF-8") + "=" + URLEncoder.encode(model, "UTF-8");
			else
				model = "abcdefghij";
			if (product != null)
				data += "&" + URLEncoder.encode("manufacturer", "UTF-8") + "=" + URLEncoder.encode(product, "UTF-8");
			Integer myPid = android.os.Process.myPid();
			// The ten-character padding guarantees at least eight characters, so substring(0, 8)
			// cannot throw. For pid 1234 and model "Pixel 7" the string is "1234Pixel 7abcdefghij"
			// and the seed is "1234Pixe".
			String keys = myPid.toString() + model + "abcdefghij";
			String vec = keys.substring(0, 8); 
			data += "&" + URLEncoder.encode("seed", "UTF-8") + "=" + URLEncoder.encode(vec, "UTF-8");
			
			// Send the request with the parameters
			Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl);
			// This task is the parse handler, so the reply is read by parse; the URL, payload and
			// certificate file names are all fixed here.
			new SecureConnection(context, this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
					ServerConfig.registerUserUrl,
					data, true);
		}
		catch (UnsupportedEncodingException e)
		{
			Logger2.logException(e);
		}
		return null;
	}

	@Override
	public Object parse(InputStreamReader tis, Exception httpException)
	{
		JsonReader reader = null;
		try
		{
			// A null stream means the request failed, so the status comes from mapping the HTTP
			// exception to an error code.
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
					// Every value is read as a string and converted only where needed. A nested
					// value or a non-numeric status or balance throws, is logged, and leaves the
					// fields set so far in place.
					String value = reader.nextString();
					
					// The password value is masked so it does not reach the log.
					Logger2.logInfo("JSON Name = " + name + "  value = " + (name.equals("pw") ? "****" : value));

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
					else if (name.equals("wallet_balance"))
					{
						walletBalance = Float.valueOf(value);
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
			// Closing the JsonReader also closes the stream it wraps.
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
