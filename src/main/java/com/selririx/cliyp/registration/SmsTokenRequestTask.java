/*
 * Builds a URL-encoded parameter string from the method name, user, digits-only country code,
 * count and current process id, and sends it to the configured registration URL through a
 * SecureConnection, passing it the certificate and CA file names. The task acts as the
 * connection's ParseHandler, so parse writes the shared status field. It stores either a code
 * mapped from the connection's exception or the server's "status" value. onPostExecute then hands
 * whatever status holds at that point to the listener on the UI thread.
 */
package com.selririx.cliyp.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.util.JsonReader;

import com.selririx.android.util.DevUtil;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class SmsTokenRequestTask extends AsyncTask implements SecureConnection.ParseHandler {

    private Context context;
    private int status;
    private String user;
    private String countryCode;
    private ContactIdListener listener;
    private int count;

    public SmsTokenRequestTask(Context context, String countryCode, String user, ContactIdListener listener, int count) {
        this.context = context;
        // Sentinel that stays in place if parse never runs, or if the JSON has no "status" key.
        status = -999;
        this.user = user;
        // Keeps only digits, so "+44" becomes "44"; a null country code throws here.
        this.countryCode = countryCode.replaceAll("[^0-9]","");
        this.listener = listener;
        this.count = count;
    }

    @Override
    protected final Object doInBackground(Object[] objectArr) {
        return requestToken();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // requestToken always returns null, so obj is null and the Void cast cannot fail.
        super.onPostExecute((Void) obj);
        listener.sendContactIdToServerCompleted(status);
    }

    private Void requestToken() {
        try {
            String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("get_token", "UTF-8");
            data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8");
            data += "&" + URLEncoder.encode("cc", "UTF-8") + "=" + URLEncoder.encode(countryCode, "UTF-8");
            // The count is sent as its decimal text, e.g. 3 becomes "3".
            data += "&" + URLEncoder.encode("count", "UTF-8") + "=" + URLEncoder.encode(Integer.valueOf(count).toString(), "UTF-8");
            data += "&" + URLEncoder.encode("pid", "UTF-8") + "=" + URLEncoder.encode(Integer.valueOf(Process.myPid()).toString(), "UTF-8");
            // Logs the full request, user value included, at error level.
            Logger2.logError("Requesting Parameter = " +  ServerConfig.registerUserUrl + " :: " + data);

            // The connection reports its result back through parse()
            new SecureConnection(this.context, this, "clientcert.p12", "CLIENT_CERT_PASSWORD", "root_ca.crt", ServerConfig.registerUserUrl, data, true);
        } catch (UnsupportedEncodingException e) {
            Logger2.logException(e);
        }
        return null;
    }

    @Override
    public final Object parse(InputStreamReader reader, Exception exception) {
        JsonReader jsonReader = null;
        try {
            try {
                if (reader == null) {
                    // A null reader means no response body, so the status comes from the exception
                    // instead of the JSON.
                    status = DevUtil.mapExceptionToErrorCode(exception);
                    if (jsonReader != null) {
                        try {
                            jsonReader.close();
                            return null;
                        } catch (IOException e1) {
                            Logger2.logException(e1);
                            return null;
                        }
                    }
                    return null;
                }
                jsonReader = new JsonReader(reader);
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Every value is read with nextString, so a value that is an object, array,
                    // boolean or null throws. The catch below logs it and leaves status unchanged.
                    String sValue = jsonReader.nextString();
                    Logger2.logInfo("JSON Name = " + name + "  value = " + sValue);
                    if (name.equals("status")) {
                        // A non-numeric "status" string throws NumberFormatException, caught and
                        // logged below. Status then keeps its earlier value.
                        this.status = Integer.valueOf(sValue);
                    }
                }
                jsonReader.endObject();
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                        Logger2.logException(e);
                    }
                }
            } catch (Exception e) {
                Logger2.logException(e);
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e2) {
                        Logger2.logException(e2);
                    }
                }
            }
        } catch (Throwable th) {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e22) {
                    Logger2.logException(e22);
                }
            }
            throw th;
        }
        return null;
    }
}
