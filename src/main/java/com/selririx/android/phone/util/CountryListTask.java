/*
 * Downloads a JSON country list on a worker thread and parses each entry into a DisplaySettings.
 * It then hands the result code and list to the listener on the UI thread. The expected shape is
 * an object whose "Countries" key holds an array of objects with values under Country, ISDCode,
 * ISOCode, price, currency and denomination; price and denomination become floats. The list is
 * filled in place, so entries parsed before a read failure still reach the listener together with
 * -999.
 */
package com.selririx.android.phone.util;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.selririx.android.net.HttpFetcher;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class CountryListTask extends AsyncTask<Void, Void, Void>
{
  private int resultCode;
  private CountryListListener listener;
  private JsonReader reader;
  /**
   * An AsyncTask runs only once, so this list is filled by a single fetch and handed to the
   * listener as is.
   */
  private ArrayList<DisplaySettings> countries = new ArrayList<DisplaySettings>();

  public CountryListTask(CountryListListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected final Void doInBackground(Void... voids)
  {
    return fetchCountries();
  }

  @Override
  protected final void onPostExecute(Void nothing)
  {
    super.onPostExecute(nothing);
    listener.onCountriesReceived(resultCode, countries);
  }

  private Void fetchCountries()
  {
    try
    {
      HttpFetcher fetcher = new HttpFetcher();
      // The current time as a query parameter makes each request URL distinct, e.g.
      // "...?ch=12345".
      String countryUrl = ServerConfig.countryJsonUrl + "?ch=" + System.currentTimeMillis();
      final InputStream in = (InputStream) fetcher.fetch(countryUrl, "", false);
      if (in != null)
      {
        reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        reader.beginObject();
        while (reader.hasNext())
        {
          String name = reader.nextName();

          Logger2.logInfo("JSON Name = " + name);

          if (name.equals("Countries"))
          {
            reader.beginArray();
            // Loops while the next token opens an object, so reaching END_ARRAY stops it just
            // before endArray.
            while (reader.peek() == JsonToken.BEGIN_OBJECT)
            {
              reader.beginObject();
              DisplaySettings displaySettings = new DisplaySettings();
              while (reader.hasNext())
              {
                name = reader.nextName();
                // Every field is read with nextString, which also accepts JSON numbers and returns
                // their text, e.g. 1.5 becomes "1.5" before Float.valueOf.
                String value = reader.nextString();

                Logger2.logInfo("JSON Array Element Name = " + name + "  value = " + value);

                if (name.equals("Country"))
                {
                  displaySettings.setCountryName(value);
                }
                else if (name.equals("ISDCode"))
                {
                  displaySettings.setIsdCode(value);
                }
                else if (name.equals("ISOCode"))
                {
                  displaySettings.setIsoCode(value);
                }
                else if (name.equals("price"))
                {
                  displaySettings.setPrice(Float.valueOf(value));
                }
                else if (name.equals("currency"))
                {
                  displaySettings.setCurrency(value);
                }
                else if (name.equals("denomination"))
                {
                  displaySettings.setDenomination(Float.valueOf(value));
                }
              }
              reader.endObject();

              countries.add(displaySettings);
            }
            reader.endArray();
          }
        }
        reader.endObject();

        // Set to 0 only after the whole object is read, and to -999 when no stream came back or
        // the read fails.
        resultCode = 0;
      }
      else
      {
        resultCode = -999;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      resultCode = -999;
    }
    finally
    {
      // Closing the JsonReader also closes the InputStreamReader and fetched stream beneath it;
      // when no stream came back, reader stays null and nothing is closed.
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }

    return null;
  }
}
