/*
 * Turns telephony call-state changes into ringing and answered callbacks. startListening fetches
 * the TelephonyManager and registers this listener, and the platform then calls
 * onCallStateChanged. That method drops repeats, reports ringing at once, and reports an answer
 * only when OFFHOOK follows RINGING. stopListening unregisters, and getCallState and
 * currentCallState query the current state directly.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selririx.sdk.Logger2;

public final class CallStateListener extends PhoneStateListener {

	private CallStateCallback callStateListener = null;
	private TelephonyManager telephonyManager;
	private Activity activity = null;
	private Context context = null;

	public CallStateListener(CallStateCallback callStateListener,
			Activity activity) {
		this.callStateListener = callStateListener;
		this.activity = activity;
	}

	public CallStateListener(CallStateCallback callStateListener,
			Context context) {
		this.callStateListener = callStateListener;
		this.context = context;
	}

	/**
	 * Starts at IDLE, so an initial IDLE report is dropped as a repeat.
	 */
	private int lastCallState = TelephonyManager.CALL_STATE_IDLE;

	@Override
	public final void onCallStateChanged(int callState, String arg1) {
		// Only changes go further. lastCallState is updated after the switch so the OFFHOOK case
		// can still see the previous state.
		if (lastCallState == callState) {
			return;
		}

		switch (callState) {
		case TelephonyManager.CALL_STATE_IDLE:
			Logger2.logNotice("PKMKC -------------- Call State Idle   -------------------------------- ");
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			Logger2.logNotice("PKMKC -------------- Call State OFFHOOK   --------------------------------  ");
			// A change from IDLE to OFFHOOK reports nothing; only RINGING followed by OFFHOOK
			// counts as answered.
			if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
				Logger2.logNotice("PKMKC -------------- CallAnswered   --------------------------------  ");
				// telephonyManager is assigned by startListening, getCallState or stopListening.
				// The callback receives the state queried at this moment.
				callStateListener.onCallAnswered(telephonyManager.getCallState());
			}
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			Logger2.logNotice("PKMKC -------------- Call ringing   --------------------------------  ");
			CallStateCallback callback = callStateListener;
			// the queried state is not passed on
			telephonyManager.getCallState();
			callback.onCallRinging();

			break;
		default:
			break;
		}
		lastCallState = callState;
	}

	/**
	 * Whichever of activity or context the constructor received supplies the manager; if none is
	 * obtained, nothing is registered.
	 */
	public final void startListening() {
		if (activity != null) {
			telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
		} else if (context != null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephonyManager != null) {
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * Looks the manager up again, then passes LISTEN_NONE so this listener gets no more callbacks.
	 */
	public final void stopListening() {
		if (activity != null) {
			telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
		} else if (context != null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephonyManager != null) {
			telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Falls back to CALL_STATE_IDLE when no manager is available.
	 */
	public final int getCallState() {
		if (activity != null) {
			telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
		} else if (context != null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephonyManager != null) {
			return telephonyManager.getCallState();
		}
		return TelephonyManager.CALL_STATE_IDLE;
	}

	

	/**
	 * Returns -1 for a null context, a value outside the TelephonyManager call states.
	 */
	public static int currentCallState(Context context) {
		if (context == null) {
			return -1;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getCallState();
	}
}
