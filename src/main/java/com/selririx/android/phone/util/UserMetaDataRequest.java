/*
 * Builds a form-encoded POST body with user and device details, wraps it in a SecureConnection to
 * ServerConfig.registerUserUrl, and serves as that connection's parse handler. parse reads the
 * JSON reply into status, and isSuccess reports whether status is 0.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.os.Handler;
import android.util.JsonReader;

import com.selririx.android.util.DevUtil;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UserMetaDataRequest implements
		SecureConnection.ParseHandler {

	/**
	 * Stays -1 until parse runs. It then holds 0 for success, the server's value, a mapped
	 * connection error, or -997 when parsing fails.
	 */
	private int status = -1;

	private SecureConnection request;
	
	/**
	 * Each key and value is URL-encoded as UTF-8 and joined with "&", for example
	 * "method=update_user_metadata&user=...&OS=Android&...". The OS value is always "Android".
	 */
	public final SecureConnection sendUserMetaData(Context context, Handler uiHandler,
			String phoneNumber, String countryCode, String manufacturer, String model, String osVersion, String versionName, String language) throws UnsupportedEncodingException {

		// Fill in the post variables
		String data = URLEncoder.encode("method",
				"UTF-8")
				+ "="
				+ URLEncoder.encode(
						"update_user_metadata",
						"UTF-8");
		data += "&" + URLEncoder.encode("user", "UTF-8") + "="
				+ URLEncoder.encode(phoneNumber, "UTF-8");
		data += "&" + URLEncoder.encode("iso_code", "UTF-8") + "="
				+ URLEncoder.encode(countryCode, "UTF-8");
		data += "&" + URLEncoder.encode("manufacturer", "UTF-8") + "="
				+ URLEncoder.encode(manufacturer, "UTF-8");
		data += "&" + URLEncoder.encode("model", "UTF-8") + "="
				+ URLEncoder.encode(model, "UTF-8");
		data += "&" + URLEncoder.encode("OS", "UTF-8") + "="
				+ URLEncoder.encode("Android", "UTF-8");
		data += "&" + URLEncoder.encode("OS_Version", "UTF-8") + "="
				+ URLEncoder.encode(osVersion, "UTF-8");
		data += "&" + URLEncoder.encode("App_Version", "UTF-8") + "="
				+ URLEncoder.encode(versionName, "UTF-8");
		data += "&" + URLEncoder.encode("lang", "UTF-8") + "="
				+ URLEncoder.encode(language, "UTF-8");

		Logger2.logError("SendUserMetaDataToServer Requesting Parameter = "
				+ ServerConfig.registerUserUrl + " :: " + data);
		
	
		// Passing this as the handler sends the response back to parse on this same instance,
		// which is why isSuccess can be read afterwards.
		request = new SecureConnection(context, uiHandler, this,
				"clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
				 ServerConfig.registerUserUrl,
				data);

		return request;
	}

	@Override
	public Object parse(InputStreamReader responseReader, Exception connectionException)
	{
		Logger2.logError("SendUserMetaDataToServer  :: Response received... time to parse");
		
		JsonReader reader = null;
		try
		{
			// A null reader means the connection failed, so the status comes from mapping the
			// exception instead of from the reply.
			if(responseReader == null) {
				status = DevUtil.mapExceptionToErrorCode(connectionException);
				return this;
			}
			
			reader = new JsonReader(responseReader);
			reader.beginObject();
			while (reader.hasNext()) {
				String lName = reader.nextName();
				// nextString also accepts numbers as text, but a nested object, array or boolean
				// throws and ends the loop in the catch block.
				String lValue = reader.nextString();
				Logger2.logInfo("SendUserMetaDataToServer JSON Name = "
						+ lName + "  lValue = " + lValue);
				if (lName.equalsIgnoreCase("status")) {
					// A non-numeric value makes parseInt throw, which goes to the catch block.
					status = Integer.parseInt(lValue);
				}
			}
			reader.endObject();
		}
		catch (Exception e)
		{
			Logger2.logException(e);
			// A status of 0 that was already read is kept even if later parsing fails. Example:
			// status "0" followed by a nested object stays 0.
			if( status != 0)
				status = -997;
		}
		finally
		{
			try
			{
				if( reader != null )
					reader.close();
			}
			catch (IOException e)
			{
				Logger2.logException(e);
			}
		}

		// Returns this on every path, so the caller can check isSuccess on the result.
		return this;
	}
	
	public final boolean isSuccess()
	{
		return status == 0;
	}



}
