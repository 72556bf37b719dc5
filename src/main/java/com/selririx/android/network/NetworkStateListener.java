/*
 * Singleton that merges two Android sources of connectivity change into one list of
 * NetworkStateCallback listeners. The inner receiver handles CONNECTIVITY_ACTION broadcasts but
 * notifies only for Wi-Fi, while onDataConnectionStateChanged reports mobile data states through
 * the telephony service. Both deliver a TelephonyManager DATA_* state plus a network class from
 * the NETWORK_* constants. The receiver and telephony listener are attached when the first
 * callback registers and detached when the last one leaves, and the listening flag makes late
 * broadcasts no-ops. getNetworkName turns a class into a short lowercase name.
 */
package com.selririx.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evnetia.media.Logger;

import java.util.Vector;

public final class NetworkStateListener extends PhoneStateListener {
	/**
	 * state is a TelephonyManager DATA_* value; networkType is NETWORK_WIFI for Wi-Fi events, or
	 * getNetworkClass's result (possibly NETWORK_UNKNOWN) for mobile ones.
	 */
	public static interface NetworkStateCallback {
		public abstract void onNetworkStateChanged(int networkStatus,
				int networkType);
	}

	/**
	 * Listeners in registration order; registerCallback keeps out duplicates as judged by equals.
	 */
	private Vector<NetworkStateCallback> callbacks;

	private Context context = null;
	private WifiStateListener wifiStateListener = null;
	/**
	 * True from the first registration until the last removal; onReceive ignores broadcasts while
	 * it is false.
	 */
	private boolean listening = false;

	private static NetworkStateListener instance = null;
	private TelephonyManager telephonyManager;

	private NetworkStateListener(Context context) {
		this.context = context;
		wifiStateListener = new WifiStateListener();
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		callbacks = new Vector<NetworkStateCallback>();
	}

	/**
	 * Only the context from the first call is kept; contexts passed later are ignored.
	 */
	public static NetworkStateListener getInstance(Context context) {
		if (instance == null)
			instance = new NetworkStateListener(context);
		return instance;
	}

	public final synchronized void registerCallback(NetworkStateCallback callback) {
		Logger.error("NetworkStateListener registerNetworkStateChangeCallback() find callback in vector? = "
				+ callbacks.contains(callback));
		if (!callbacks.contains(callback)) {
			callbacks.addElement(callback);
			Logger.error("NetworkStateListener registerNetworkStateChangeCallback() added callback, this.callback.size() = "
					+ callbacks.size());
			// The receiver and telephony listener are attached once; later callbacks only join the
			// vector.
			if (!listening) {
				Logger.error("NetworkStateListener  startListening "
						+ wifiStateListener);

				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.getApplicationContext().registerReceiver(
						wifiStateListener, filter);
				telephonyManager.listen(this,
						PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
				listening = true;
			}
		}
	}

	public final synchronized void unregisterCallback(
			NetworkStateCallback callback) {
		Logger.error("NetworkStateListener unregisterNetworkStateChangeCallback() removed = "
				+ callbacks.remove(callback));
		Logger.error("NetworkStateListener unregisterNetworkStateChangeCallback() after removal this.callback.size() = "
				+ callbacks.size());

		// Runs after any removal attempt, so removing an absent callback from an empty list still
		// reaches this check.
		if (callbacks.size() == 0) {
			Logger.error("NetworkStateListener unregisterNetworkStateChangeCallback() this.callback.size() = "
					+ callbacks.size() + " so, lets stop listening");
			if (listening) {
				try {
					if (wifiStateListener != null)
						context.getApplicationContext().unregisterReceiver(
								wifiStateListener);
				} catch (IllegalArgumentException e) {
					Logger.error("NetworkStateListener state mismatch, this should not happen, any way catch it");
					e.printStackTrace();
				}
				listening = false;
				telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
			}
		}
	}

	/**
	 * Returns NETWORK_WIFI, a mobile class from getNetworkClass, or -1 when there is no active
	 * network.
	 */
	public final int getActiveNetworkType() {
		// -1 is the same value as NETWORK_UNKNOWN, returned when nothing is active.
		int networkType = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			Logger.error("NetworkStateListener getActiveNetwork() Active Network = "
					+ info.getType() + " Name = " + info.getTypeName());

			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				networkType = NETWORK_WIFI;
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				Logger.error("NetworkStateListener getActiveNetwork() getNetworkClass(info.getSubtype()) = "
						+ getNetworkClass(info.getSubtype()));

				networkType = getNetworkClass((info.getSubtype()));
			} else {
				// Any other connectivity type yields 4, which matches no NETWORK_* constant, so
				// getNetworkName maps it to "unknown".
				networkType = 4;
				Logger.error("NetworkStateListener Not able to determine active network. info = "
						+ info.getType());
			}
		} else
			Logger.error("NetworkStateListener No Active network..");

		return networkType;
	}

	public static enum ConnectionState {
		UNKNOWN, CONNECTED, NOT_CONNECTED
	}

	/**
	 * Records the latest connectivity broadcast's extras; only networkInfo's type and state decide
	 * whether listeners are notified.
	 */
	public class WifiStateListener extends BroadcastReceiver {
		private NetworkInfo networkInfo;
		private NetworkInfo otherNetworkInfo;
		private String reason;
		private boolean isFailover;

		private ConnectionState state = ConnectionState.UNKNOWN;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.error("NetworkStateListener onReceive(): got intent()");
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| !listening) {
				Logger.error("NetworkStateListener onReceived() return called with "
						+ this.state.toString()
						+ " and "
						+ intent
						+ " and action is " + action);
				return;
			}
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				Logger.error("NetworkStateListener onReceive(): NOT_CONNECTED");
				this.state = ConnectionState.NOT_CONNECTED;
			} else {
				Logger.error("NetworkStateListener onReceive(): CONNECTED");
				this.state = ConnectionState.CONNECTED;
			}

			this.networkInfo = ((NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
			this.otherNetworkInfo = ((NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO));
			this.reason = intent
					.getStringExtra(ConnectivityManager.EXTRA_REASON);
			this.isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);

			// Only Wi-Fi broadcasts notify; mobile changes reach listeners through
			// onDataConnectionStateChanged instead.
			if (ConnectivityManager.TYPE_WIFI == this.networkInfo.getType()) {
				Logger.error("NetworkStateListener onReceive(): mNetworkInfo.getType() = "
						+ this.networkInfo.getType()
						+ " this is wifi connection");

				// Every Wi-Fi state other than CONNECTED, such as CONNECTING, is reported as
				// DATA_DISCONNECTED.
				if (this.networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					Logger.error("NetworkStateListener onReceive(): mNetworkInfo.getState() = "
							+ this.networkInfo.getState()
							+ " this is wifi connection - CONNECTED");

					notifyCallbacks(TelephonyManager.DATA_CONNECTED,
							NETWORK_WIFI);
				} else {
					Logger.error("NetworkStateListener onReceive(): mNetworkInfo.getState() = "
							+ this.networkInfo.getState()
							+ " this is wifi connection - not connected");

					notifyCallbacks(
							TelephonyManager.DATA_DISCONNECTED,
							NETWORK_WIFI);
				}
			}

			Logger.error("NetworkStateListener onReceive(): DBG mNetworkInfo="
					+ this.networkInfo
					+ " mOtherNetworkInfo = "
					+ (this.otherNetworkInfo == null ? "[none]"
							: this.otherNetworkInfo + " noConn="
									+ noConnectivity) + " mState="
					+ this.state.toString() + " subtype = "
					+ this.networkInfo.getSubtypeName());
		}
	}

	/**
	 * Telephony callback for mobile data; each of the four known states passes through unchanged
	 * with the radio type reduced to a class, e.g. (DATA_CONNECTED, NETWORK_TYPE_LTE) becomes
	 * (DATA_CONNECTED, NETWORK_4G).
	 */
	public void onDataConnectionStateChanged(int state, int networkType) {
	      super.onDataConnectionStateChanged(state, networkType);
	      Logger.info("NetworkStateListener onDataConnectionStateChanged state = " + state + " networkType = " + networkType);
		switch (state) {
		case TelephonyManager.DATA_CONNECTED:
			notifyCallbacks(TelephonyManager.DATA_CONNECTED,getNetworkClass(networkType));
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			notifyCallbacks(TelephonyManager.DATA_DISCONNECTED,getNetworkClass(networkType));
			break;
		case TelephonyManager.DATA_CONNECTING:
			notifyCallbacks(TelephonyManager.DATA_CONNECTING,getNetworkClass(networkType));
			break;
		case TelephonyManager.DATA_SUSPENDED:
			notifyCallbacks(TelephonyManager.DATA_SUSPENDED,getNetworkClass(networkType));
			break;
		default:
	           // Any other state value only triggers the assertion and notifies no one.
	           Logger.checkAssert(false, "NetworkStateListener NETWORK_STATE_UNKNOWN");
			break;
		}
	}

	/**
	 * Runs on whichever thread delivered the event, calling listeners in order by index.
	 */
	private void notifyCallbacks(int state, int networkType) {
		if (callbacks != null) {
			Logger.error("NetworkStateListener giving callback this.callback.size() = "
					+ callbacks.size());

			for (int i = 0; i < callbacks.size(); i++) {
				Logger.error("NetworkStateListener giving callback in vector, index = "
						+ i);
				callbacks.get(i)
						.onNetworkStateChanged(state, networkType);
			}
		}
	}
    
    /**
     * Values outside the four named classes, including NETWORK_UNKNOWN and the 4 from
     * getActiveNetworkType, give "unknown".
     */
    public static String getNetworkName(int networkType) {
		String name = "unknown";

		switch (networkType) {
		case NETWORK_2G: {
			name = "2g";
			break;
		}
		case NETWORK_3G: {
			name = "3g";
			break;
		}
		case NETWORK_4G: {
			name = "4g";
			break;
		}
		case NETWORK_WIFI: {
			name = "wifi";
			break;
		}
		}

		return name;
	}
    
    /**
     * Indicates that the current network class is unknown.
     */
    public static final int NETWORK_UNKNOWN = -1;
    /**
     * Indicates that the current network class is 2G.
     */
    public static final int NETWORK_2G = 0;
    /**
     * Indicates that the current network class is 3G.
     */
    public static final int NETWORK_3G = 1;
    /**
     * Indicates that the current network class is 4G.
     */
    public static final int NETWORK_4G = 2;
    /**
     * Indicates that the current network class is Wifi.
     */
    public static final int NETWORK_WIFI = 3;
    
    /**
     * Returns the network class of a mobile network type as one of {@link #NETWORK_UNKNOWN}, {@link #NETWORK_2G},
     * {@link #NETWORK_3G} or {@link #NETWORK_4G}.
     *
     * @param networkType the type of network, as defined in the TelephonyManager.NETWORK_TYPE_ constants.
     * @return the class of the given network type.
     */
    private static int getNetworkClass(int networkType) {
    	// Groups radio technologies into classes, e.g. NETWORK_TYPE_HSPAP gives NETWORK_3G and
    	// NETWORK_TYPE_EDGE gives NETWORK_2G; unlisted types are logged and give NETWORK_UNKNOWN.
    	int ret = -1;
    	
        switch (networkType) {
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	        	ret = NETWORK_2G;
	        	break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	            ret = NETWORK_3G;
	            break;
	        case TelephonyManager.NETWORK_TYPE_LTE:
	            ret = NETWORK_4G;
	        	break;
	            default:
	            ret = NETWORK_UNKNOWN;
	            Logger.error("NetworkStateListener Not able to determine active network class. type = " + networkType);
        }
        
        return ret;
    }
    
        
   
}
