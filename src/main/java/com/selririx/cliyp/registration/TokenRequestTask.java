/*
 * Requests a token for a phone number on a background thread and reports an integer status on the
 * UI thread. sendTokenRequest builds a form-encoded body and opens a SecureConnection with this
 * task as its ParseHandler. parse reads the status field from a JSON reply, or maps the error to a
 * code when no stream is given. onPostExecute then passes whatever status was recorded to the
 * ResultListener.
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

public final class TokenRequestTask extends AsyncTask<Void, Void, Void> implements
        SecureConnection.ParseHandler {
    private Context context = null;
    private int status;
    private String phoneNumber;
    private ResultListener listener;

    public TokenRequestTask(Context context, String phoneNumber, ResultListener listener) {
        this.context = context;
        // -999 stays as the reported status if parse never assigns one, so the listener still gets
        // a nonzero value.
        this.status = -999;
        this.phoneNumber = phoneNumber;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        sendTokenRequest();
        return null;
    }

    private void sendTokenRequest() {
        try {
            String key = "user";
            String outParameter;
            // The body is method=get_token_call&user=<phone>, each part URL-encoded as UTF-8; if
            // encoding throws, no connection is opened.
            outParameter = URLEncoder.encode("method", "UTF-8") + "=" +
                    URLEncoder.encode("get_token_call", "UTF-8");
            outParameter += "&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(
                    phoneNumber, "UTF-8");
            Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl + " :: " + outParameter);
            // The connection object is not kept; this task is handed over only as the handler for
            // its reply.
            new SecureConnection(context, this, "clientcert.p12", "CLIENT_CERT_PASSWORD",
                    "root_ca.crt", ServerConfig.registerUserUrl, outParameter, true);
        } catch (UnsupportedEncodingException unSupportEncodingExeption) {
            Logger2.logException(unSupportEncodingExeption);
        }
    }

    @Override
    public Object parse(InputStreamReader inputStreamReader, Exception errorMessage) {
        JsonReader reader = null;
        try {

            if (inputStreamReader != null) {
                reader = new JsonReader(inputStreamReader);
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // Every value is read with nextString, so the reply must be a flat object;
                    // JsonReader returns numbers as strings, but a nested value or boolean throws
                    // and leaves status unchanged.
                    String value = reader.nextString();
                    Logger2.logInfo("JSON Name = " + name + "  value = " + value);
                    if (name.equals("status"))
                        status = Integer.valueOf(value).intValue();
                }
                reader.endObject();
            } else {
                // No stream means no reply was read, so the exception is turned into a status
                // code.
                status = DevUtil.mapExceptionToErrorCode(errorMessage);
            }

        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioException) {
                    Logger2.logException(ioException);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground, so the listener may update views.
        listener.onRequestCompleted(status);
    }
}
