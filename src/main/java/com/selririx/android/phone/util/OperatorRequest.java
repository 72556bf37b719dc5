/*
 * Builds a URL-encoded form body, hands it to a SecureConnection with this object as its parser,
 * and turns the JSON reply into three integers. Call requestOperator or setOperator first; the
 * getters mean something only after parse has run, and request keeps the connection until
 * clearRequest drops it.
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

/**
 * Reads (get_operator) or stores (set_operator) the user's mobile operator, zone and connection
 * type with a form POST, and parses the JSON reply: status, operator and circle. The reply reaches
 * the caller's handler with this object as msg.obj.
 */
public final class OperatorRequest implements SecureConnection.ParseHandler {

	/**
	 * -1 marks a value not yet received, so isSuccess is false until a reply sets status to 0.
	 * Nothing resets these fields, so a reused object keeps old values for keys a later reply
	 * lacks.
	 */
	private int status = -1;
	private int operator = -1;
	private int circle = -1;

	private SecureConnection request;

	public final void requestOperator(Context context, Handler uiHandler, String myId, String isoCode)
			throws UnsupportedEncodingException {
		String data = field("method", "get_operator") + "&" + field("user", myId) + "&" + field("iso_code", isoCode);
		send(context, uiHandler, data);
	}

	public final void setOperator(Context context, Handler uiHandler, String myId, String isoCode,
			String operatorCode, String zoneCode, String connectionType) throws UnsupportedEncodingException {
		String data = field("method", "set_operator") + "&" + field("user", myId) + "&" + field("iso_code", isoCode)
				+ "&" + field("operator", operatorCode) + "&" + field("circle", zoneCode)
				+ "&" + field("connection_type", connectionType);
		send(context, uiHandler, data);
	}

	private static String field(String name, String value) throws UnsupportedEncodingException {
		// Name and value are encoded as UTF-8 and a space becomes "+", so field("user", "a b")
		// gives "user=a+b".
		return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
	}

	private void send(Context context, Handler uiHandler, String data) {
		Logger2.logInfo("OperatorRequest " + ServerConfig.registerUserUrl + " :: " + data);
		request = new SecureConnection(context, uiHandler, this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt",
				ServerConfig.registerUserUrl, data);
	}

	@Override
	public Object parse(InputStreamReader responseReader, Exception connectionException) {
		JsonReader reader = null;
		try {
			// A null reader means the connection failed: status takes the mapped error code, and
			// operator and circle keep their values.
			if (responseReader == null) {
				status = DevUtil.mapExceptionToErrorCode(connectionException);
				return this;
			}
			reader = new JsonReader(responseReader);
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Every value is read as a string, so {"status":"0","operator":12} works, but an
				// object, array, boolean or null value under any key throws.
				String value = reader.nextString();
				if (name.equalsIgnoreCase("status")) {
					status = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("operator")) {
					operator = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("circle")) {
					circle = Integer.parseInt(value);
				}
			}
			reader.endObject();
		} catch (Exception e) {
			Logger2.logException(e);
			// A failure after status was parsed as 0 keeps success: with "circle":"x", status
			// stays 0 and circle keeps its previous value.
			if (status != 0) {
				status = -997;
			}
		} finally {
			try {
				if (reader != null) {
					// Closing the JsonReader also closes responseReader.
					reader.close();
				}
			} catch (IOException e) {
				Logger2.logException(e);
			}
		}
		return this;
	}

	public final boolean isSuccess() {
		return status == 0;
	}

	public final int getRetCode() {
		return status;
	}

	public final int getOperator() {
		return operator;
	}

	public final int getCircle() {
		return circle;
	}

	public final SecureConnection getRequest() {
		return request;
	}

	public final void clearRequest() {
		request = null;
	}
}
