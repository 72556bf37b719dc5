/*
 * Fetches the ping URL body as a string on a worker thread, parses it as a long, and passes the
 * result code and time to the listener on the UI thread.
 */
package com.selririx.android.phone.util;

import android.os.AsyncTask;

import com.selririx.android.net.HttpFetcher;
import com.selririx.transfer.ServerConfig;

import java.io.IOException;

public final class ServerTimeTask extends AsyncTask<Void, Void, Void>{

    /**
     * Stays -1, with time -1, when the fetch throws IOException or the trimmed body is not a
     * number. It becomes -999 when the body is null and 0 on success.
     */
    private int resultCode = -1;
    private long serverTime = -1;
    /**
     * Called from onPostExecute on the UI thread, so it must be non-null.
     */
    private ServerTimeListener listener ;
    
	@Override
    protected final Void doInBackground(Void... voids) {
        return fetchServerTime();
    }
	
	@Override
    protected final void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);
        listener.serverTimeReceived(resultCode, serverTime);
    }
	
	public ServerTimeTask(ServerTimeListener listener) {
		super();
		this.listener = listener;
	}
	
    private Void fetchServerTime ()
    {
        try
        {
            HttpFetcher fetcher = new HttpFetcher();
            String string = (String) fetcher.fetch(ServerConfig.getPingUrl(), "", true);
            if (string != null) {
             // trim strips whitespace around the number, e.g. " 12345\n" gives 12345; resultCode
             // is set only after parsing succeeds.
             serverTime = Long.valueOf(string.trim());
             resultCode = 0;
            }else {
                resultCode = -999;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
	
}
