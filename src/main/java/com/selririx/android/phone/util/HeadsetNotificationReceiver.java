/*
 * Forwards wired headset plug broadcasts to an optional BooleanCallback, sending true for state 1
 * and false for state 0 or any other value.
 */
package com.selririx.android.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selririx.sdk.Logger2;

public class HeadsetNotificationReceiver extends BroadcastReceiver{

	private BooleanCallback listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// A missing extra gives -1, which falls to the default case and is reported as
			// unplugged.
			int state = intent.getIntExtra("state", -1);
			switch (state) {
			case 0:
				Logger2.logInfo("Headset is unplugged");
				if ( listener != null )
					listener.onHeadsetPlugChanged(false);
				break;
			case 1:
				Logger2.logInfo("Headset is plugged");
				if ( listener != null )
					listener.onHeadsetPlugChanged(true);
				break;
			default:
				Logger2.logInfo("I have no idea what the headset state is");
				if ( listener != null )
					listener.onHeadsetPlugChanged(false);
			}
		}	
	}

	/**
	 * Only one callback is kept; setting a new one replaces the old one.
	 */
	public final void setListener( BooleanCallback newListener )
	{
		listener = newListener;
	}
	
	public final void clearListener()
	{
		listener = null;
	}
}
