/*
 * Fetches country-specific display settings for one ISO code from a server and hands them to a
 * listener together with a result code. Construction increments a persisted request counter and
 * reads the app version code. doInBackground then builds a form-encoded query from the ISO code,
 * the optional XMPP user ID, the counter and the version, and opens a SecureConnection with this
 * task as its parse handler. parse fills the shared countryParams and statusCode from the JSON
 * reply or from the connection error. onPostExecute passes both to the listener on the main
 * thread, so the listener sees parsed values only if parse has run by then.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.selririx.android.util.DevUtil;
import com.selririx.http.SecureConnection;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 
 * AsyncTask that requests the country parameters for an ISO code and
 * reports the parsed parameters and the status code to its listener.
 */

public final class CountryParamsTask extends AsyncTask<Void, Void, Void>
                                     implements SecureConnection.ParseHandler {
  
  /**
   * Result code handed to the listener; it stays -996 unless parse sets it from a "status"
   * element, a parse failure or a connection error.
   */
  private int                  statusCode              = -996;
  private CountryParamsListener listener;
  private String               countryIsoInput         = null;
  /**
   * Created empty in the constructor and filled field by field in parse, so the listener never
   * receives null, even when nothing was parsed.
   */
  private DisplaySettings        countryParams;
  private String                 isoCode                 = null;
  PackageInfo packageInfo      = null;
  int         versionCode      = 0;
  private Context              context;
  /**
   * Persisted request count captured at construction and sent as the "count" parameter.
   */
  private int requestCount;
  @Override
  protected final Void doInBackground(Void... params) {
    return requestCountryParams();
  }
  
  @Override
  protected final void onPostExecute(Void args) {
    super.onPostExecute(args);
    // Called even when parsing failed, so the listener must check statusCode before trusting
    // countryParams, which may be empty or only partly filled.
    listener.requestCountryParamsServerCompleted(statusCode, countryParams);
  }
  
  /**
   * Has side effects: each construction increments the stored request count, even for a task that
   * is never executed.
   */
  public CountryParamsTask(CountryParamsListener listener,Context context, String iso ) {
    this.listener = listener;
    countryIsoInput = iso;
    isoCode = iso; 
    countryParams = new DisplaySettings();
    this.context=context;
    
    // Count how often the country parameters have been requested
    SharedPreferences preferences =context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
    String requestKey="countryParamsRequestCount";
    // Reads 0 when the key is absent, so the first task stores and sends 1, the next sends 2, and
    // so on.
    requestCount = preferences.getInt(requestKey,0);
    requestCount++;
    SharedPreferences.Editor editor =preferences.edit();
    editor.putInt(requestKey,requestCount);
    // commit writes synchronously on the calling thread, so the new count is stored before the
    // task can run.
    editor.commit();
    
    try {
      packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      // If the package lookup fails, versionCode keeps its default of 0 and 0 is sent as the
      // version.
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    if ((XMPPClient.getInstanse()!=null) && (XMPPClient.getInstanse().getMyID()!=null)){
      XMPPClient.getInstanse().getMyID().length();
    }
  }
  /** 
   * Builds the query for the country parameters request and starts the
   * secure connection with it.
   */
  private Void requestCountryParams() {
    try {
      XMPPClient          xmppClient           = XMPPClient.getInstanse();
      String              userID               = (xmppClient != null) ? xmppClient.getMyID() : null;
      
      // isoCode must be non-null, because URLEncoder.encode throws NullPointerException for null
      // and only UnsupportedEncodingException is caught below. Example: iso "IN", user "u42",
      // count 3 and version 12 give iso=IN&userId=u42&count=3&version=12.
      String queryString=URLEncoder.encode("iso", "UTF-8") + "=" + URLEncoder.encode(isoCode, "UTF-8");
      // The userId pair is left out when there is no XMPP client, no ID or an empty ID, which
      // gives iso=IN&count=3&version=12.
      if ((userID != null) && (!(userID.equals("")))) {                  
        queryString = queryString + "&" + URLEncoder.encode("userId", "UTF-8") + "=" + URLEncoder.encode(userID, "UTF-8");
      }
      queryString+="&"+URLEncoder.encode("count", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(requestCount), "UTF-8");
      queryString+="&"+URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(versionCode), "UTF-8");

      Logger2.logError("TOHTTPS Requesting Parameter = " + ServerConfig.countryParamsUrl + " :: "
          + queryString);
      // The task itself is passed as the parse handler, so the response or the error comes back
      // through parse.
      new SecureConnection(context, this, "clientcert.p12",
          "CLIENT_CERT_PASSWORD", "root_ca.crt",
          ServerConfig.countryParamsUrl, queryString, false);

    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a charset every Java platform must support, so this branch is not expected; if it
      // is reached, no request is made and statusCode keeps its initial value.
      Logger2.logException(e);
    }
    
    return null;
  }

  /** 
   * Parses the JSON response into the country parameters and the status code.
   * Without a response, the status code is taken from the connection error.
   */
  @Override
  public final Object parse(InputStreamReader reader, Exception e) {
    JsonReader jsonReader = null;
    // A null reader means there is no response body to read; the status then comes from the
    // exception instead.
    if (reader != null) {
      try {

        jsonReader = new JsonReader(reader);
        jsonReader.beginObject();
        // Each value is read with nextString, which also accepts JSON numbers as text; a null,
        // object or array value throws and sends control to the catch. The value of an unknown
        // name is consumed and ignored, and a repeated name overwrites the earlier value.
        while (jsonReader.hasNext()) {
          String elName = jsonReader.nextName();
          String value = jsonReader.nextString();
          Logger2.logInfo("TOHTTPS JSON Element Name = " + elName + "  value = " + value + "utf8Response = " + reader + " reader = " + jsonReader);
          if (elName.equals("Country")) { 
            countryParams.setCountryName(value);
          } else if (elName.equals("ISDCode")) {
            countryParams.setIsdCode(value);
          } else if (elName.equals("ISOCode")) {
            countryParams.setIsoCode(value);
          } else if (elName.equals("INFO_QUALITY")) {
            countryParams.setInfoQuality(value);
          } else if (elName.equals("CB2")) {
            countryParams.setCb2(value);
          } else if (elName.equals("CB3")) {
            countryParams.setCb3(value);
          } else if (elName.equals("CB4")) {
            countryParams.setCb4(value);
          } else if (elName.equals("WB")) {
            countryParams.setWb(value);
          } else if (elName.equals("price")) {
            // Numeric fields are converted with valueOf; text such as "abc" throws
            // NumberFormatException, which sets statusCode to -997 and leaves any fields already
            // set in place.
            countryParams.setPrice(Float.valueOf(value));
          } else if (elName.equals("ts")) {
            countryParams.setTimestamp(Long.valueOf(value));
          } else if (elName.equals("spi")) {
            countryParams.setSpi(Integer.valueOf(value));
          } else if (elName.equals("ccpi")) {
            countryParams.setCcpi(Integer.valueOf(value));
          } else if (elName.equals("cwpi")) {
            countryParams.setCwpi(Integer.valueOf(value));
          } else if (elName.equals("fbr")) {
            countryParams.setFbr(Integer.valueOf(value));
          } else if (elName.equals("mobr")) {
            countryParams.setMobr(Integer.valueOf(value));
          } else if (elName.equals("fbrd")) {
            countryParams.setFbrd(Integer.valueOf(value));
          } else if (elName.equals("currency")) {
            countryParams.setCurrency(value);
          } else if (elName.equals("denomination")) {
            countryParams.setDenomination(Float.valueOf(value));
          } else if (elName.equals("status")) {
            // A "status" element anywhere in the object sets the result code; without one,
            // statusCode keeps -996.
            statusCode = Integer.valueOf(value);
          }

        }
        jsonReader.endObject();

      } catch (Exception ex) {
        Logger2.logException(ex);
        statusCode = -997; // The response JSON could not be parsed
      } finally {
        // Closing the JsonReader also closes the underlying reader.
        if (jsonReader != null) {
          try {
            jsonReader.close();
            jsonReader = null;
          } catch (IOException e2) {
            Logger2.logException(e2);
          }
        } // end if
      }
    } else {
      // e is passed on as it is; DevUtil maps it to the error code.
      statusCode = DevUtil.mapExceptionToErrorCode(e);
    }
    
    return null;
  }

}
