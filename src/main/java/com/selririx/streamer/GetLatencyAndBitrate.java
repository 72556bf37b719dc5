/*
 * Polls a server URL for the latest segment number and average bitrate, read from response
 * headers, and hands both to a listener. run is given a Handler: it queries the server, queues
 * message 2 five seconds later, passes on the values and dumps the handler's queue to the debug
 * log. The two values are static, so all instances share them, and a failed poll passes on the
 * last values seen, or -1 before any success.
 */
package com.selririx.streamer;

import android.os.Handler;
import android.util.Log;
import android.util.LogPrinter;

import com.selririx.sdk.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.conn.ConnectTimeoutException;

public class GetLatencyAndBitrate implements Runnable {
	Handler mHandler;
	GetLatencyAndBitrateListener mListener;
	String mUrl;
	
	static int mLatestSegmentNo = -1;
	static int mLatestAverageBitrate = -1;

	@Override
	public void run() {
		Logger2.logInfo("GetLatencyAndBitrate run");
		getInfoFromServer();
		// Message 2 is queued whether or not the poll succeeded.
		mHandler.sendEmptyMessageDelayed(2, 5000);		// 5 seconds
		
		mListener.GetLatencyAndBitrateInfo(mLatestSegmentNo, mLatestAverageBitrate);
		
		mHandler.dump(new LogPrinter(Log.DEBUG, "GetLatencyAndBitrate"), "");
	}
	
	public GetLatencyAndBitrate(Handler h, GetLatencyAndBitrateListener listener, String url) {
		mHandler = h;
		mListener = listener;
		mUrl = url;
	}
	
	private boolean getInfoFromServer() {
		boolean ret = false;
		HttpURLConnection connection = null;
		URL url;
		// Each failure kind is reported as its own negative code from -1 to -6, with -6 for any
		// other I/O error; the narrower exceptions are caught before IOException so they keep
		// their own code.
		try {
			url = new URL(mUrl);
			connection = (HttpURLConnection) url.openConnection();
			// Keep a stalled poll within the 5 second polling interval.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger2.logNotice("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage()+" "+ mUrl);
			} else {
				mLatestSegmentNo = connection.getHeaderFieldInt("Latest-Segment", -1);
				mLatestAverageBitrate = connection.getHeaderFieldInt("Bitrate", -1);
				if(mLatestSegmentNo != -1 && mLatestAverageBitrate != -1)
					ret = true;
			}
		} catch (SocketException e) {
			mListener.errorInGetLatencyAndBitrate(-1);
		} catch (SocketTimeoutException e) {
			mListener.errorInGetLatencyAndBitrate(-2);
		} catch (ConnectionClosedException e) {
			mListener.errorInGetLatencyAndBitrate(-3);
		} catch (UnknownHostException e) {
			mListener.errorInGetLatencyAndBitrate(-4);
		} catch (ConnectTimeoutException e) {
			mListener.errorInGetLatencyAndBitrate(-5);
		} catch (IOException e) {
			mListener.errorInGetLatencyAndBitrate(-6);
			Logger2.logError(e.getMessage());
		} finally {
			if (null != connection) {
				connection.disconnect();
			}
		}
		
		return ret;
	}
}
