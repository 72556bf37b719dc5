/*
 * Polls the latest bit rate every 500 ms on the Handler's thread and sorts it into one of three
 * bands. It tells the listener once a low or high band has held steadily. The constructor starts
 * polling at once and stop ends it; setBitrate may be called from another thread, which the
 * volatile field allows.
 */
package com.selririx.android.cliyp;

import android.os.Handler;

import com.selririx.sdk.Logger2;

public final class BitrateStabilityNotifier {
	private Handler handler = null;
	BitrateStabilityListener listener = null;
	/**
	 * Stays -1 until setBitrate is called; a negative value maps to state -1, which is never
	 * reported.
	 */
	private volatile int bitrate = -1;
	private int TICK = 500;
	private int lastState = -1;
	private int lastNotifiedState = -1;
	private int stableTicks = -1;
	private boolean running = false;

	public BitrateStabilityNotifier(BitrateStabilityListener listener) {
		this.listener = listener;
		handler = new Handler();
		handler.postDelayed(tickRunnable, TICK);
	}

	public final void stop() {
		running = false;
		Logger2.logError("Stopping Bitrate notifier");
		handler.removeCallbacks(tickRunnable);
	}

	public final void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	private Runnable tickRunnable = new Runnable() {
		@Override
		public final void run() {
			int currentBitrate = bitrate;
			int state = -1;
			
			if(currentBitrate >= 0 && currentBitrate <= 200){
				state = 0;
			}
			else if (currentBitrate > 200 && currentBitrate < 250){
				state = 1;
			}
			
			else if(currentBitrate >= 250){
				state = 2;
			}
			
			if (lastState == state) {
				// Caps the count at 100 ticks (50 s), so each exact 10 s or 20 s check below
				// matches only once per steady run.
				if ((stableTicks * TICK) < 50000) {
					stableTicks++;
				}
			} else {
				stableTicks = 0;
			}
			
			lastState = state;

			// Example: bitrate 150 gives state 0; 20 ticks after the tick that first saw it, 20 ×
			// 500 = 10000 and 0 is reported. State 1 is never reported, and lastNotifiedState
			// blocks a repeat of the same state.
			if (lastState == 0 && (stableTicks * TICK) == 10000) {
			if( lastState != lastNotifiedState){
					Logger2.logError("Notifying stability change new = " + lastState + " last " + lastNotifiedState);
					lastNotifiedState = lastState;
					listener.onStabilityChanged(0);
				}
			}
			else if(lastState == 2 && (stableTicks * TICK) == 20000){
				if(lastState != lastNotifiedState){
					Logger2.logError("Notifying stability change new = " + lastState + " last " + lastNotifiedState);
					lastNotifiedState = lastState;
					listener.onStabilityChanged(2);
				}	
			}

			handler.postDelayed(tickRunnable, TICK);
		}

	};

	public interface BitrateStabilityListener {
		public void onStabilityChanged(int newState);
	}
}
