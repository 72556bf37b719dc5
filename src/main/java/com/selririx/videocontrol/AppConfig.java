/*
 * Keeps a call's audio routing in one lazily made instance. It reads the AudioManager and
 * Bluetooth headset state on creation, changes speaker, mute, mode, SCO and focus through
 * AudioManager while mirroring them in an AudioState, and follows broadcasts for wired-headset,
 * SCO-audio and headset-profile changes. Listeners hear of focus, headset and Bluetooth changes,
 * each time from a copy of the list so they may remove themselves while being told. playRingTone
 * and stopRingtone hold at most one ringtone, tone generator and vibration at a time. stop undoes
 * the routing and drops the instance, so getInstance(Context) builds a new one.
 */
package com.selririx.videocontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;

import com.selririx.sdk.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * The one audio-routing singleton of calls and live streams: speaker, microphone mute, wired
 * headset, Bluetooth SCO, audio mode, audio focus and the call alerts. Listeners hear of headset,
 * Bluetooth and focus changes.
 */
public class AppConfig {

	/** Current routing. bluetoothState: 0 no headset, 1 connected, 2 SCO audio on, 3 audio off. */
	public static final class AudioState {
		public boolean speakerOn;
		public boolean micMuted;
		public boolean headsetConnected;
		/**
		 * 0 becomes 1 when the headset profile connects, any state becomes 2 when SCO audio
		 * connects, 2 becomes 3 when SCO audio disconnects or setBluetoothAudio(false) runs, and a
		 * profile disconnect resets it to 0.
		 */
		public int bluetoothState;
		/**
		 * An AudioManager mode: the device's mode at creation, then MODE_IN_COMMUNICATION after
		 * initAudio.
		 */
		public int mode;
	}

	public interface AudioListener {
		/** 0 when the focus is lost, 1 when it is regained. */
		void onAudioFocusChanged(int focus);

		void onHeadsetStateChanged(boolean connected);

		void onBluetoothStateChanged(int state);

		default void onAudioFocusAbandoned() {
		}
	}

	private static AppConfig instance = null;

	private final Context context;
	private final AudioManager audioManager;
	private final AudioState state = new AudioState();
	private final List<AudioListener> listeners = new ArrayList<AudioListener>();
	private boolean audioInitialized = false;
	/**
	 * Set when Bluetooth audio is switched on, and cleared when it is switched off or by
	 * clearAutoSwitch.
	 */
	private boolean autoSwitch = false;
	/**
	 * True only after a granted focus request, so abandonAudioFocus tells listeners once per hold.
	 */
	private boolean focusHeld = false;
	private boolean cameraOn = false;
	private Ringtone ringtone = null;
	private ToneGenerator toneGenerator = null;
	private BroadcastReceiver routeReceiver = null;

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Gains are positive and losses negative, so AUDIOFOCUS_LOSS_TRANSIENT (-2) reaches
			// listeners as 0 and AUDIOFOCUS_GAIN (1) as 1.
			int focus = focusChange > 0 ? 1 : 0;
			Logger2.logInfo("AppConfig audio focus change " + focusChange);
			for (AudioListener l : new ArrayList<AudioListener>(listeners)) {
				l.onAudioFocusChanged(focus);
			}
		}
	};

	protected AppConfig(Context context) {
		// The application context keeps the long-lived instance from holding an activity; the
		// given context is used only when it has none.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// State starts from the device's current routing rather than from defaults.
		state.speakerOn = audioManager.isSpeakerphoneOn();
		state.micMuted = audioManager.isMicrophoneMute();
		state.headsetConnected = audioManager.isWiredHeadsetOn();
		state.mode = audioManager.getMode();
		readBluetoothHeadset();
		registerRouteReceiver();
	}

	/**
	 * The context matters only when no instance exists; later calls return the same instance until
	 * stop clears it.
	 */
	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	/** The instance made by getInstance(Context), or null before it and after stop(). */
	public static synchronized AppConfig getInstance() {
		return instance;
	}

	public void addListener(AudioListener listener) {
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(AudioListener listener) {
		listeners.remove(listener);
	}

	public AudioState getState() {
		return state;
	}

	public boolean isAudioInitialized() {
		return audioInitialized;
	}

	/** Puts the device into call mode with the given speaker setting. */
	public void initAudio(boolean speakerOn) {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		state.mode = AudioManager.MODE_IN_COMMUNICATION;
		setSpeakerphoneOn(speakerOn);
		// Stays true until stop.
		audioInitialized = true;
	}

	/** type 0 may duck, 1 transient. */
	public boolean requestAudioFocus(int type) {
		// Focus is asked for on the voice-call stream: type 0 lets other audio keep playing at
		// lower volume, and any other value asks for a plain transient gain.
		int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
				type == 0 ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// A denied request clears focusHeld, even if focus was held before.
		focusHeld = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		return focusHeld;
	}

	public boolean abandonAudioFocus() {
		boolean abandoned = audioManager.abandonAudioFocus(focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		// Listeners hear of it only when focus was held and the abandon was granted, so repeated
		// calls notify no one.
		if (focusHeld && abandoned) {
			focusHeld = false;
			for (AudioListener l : new ArrayList<AudioListener>(listeners)) {
				l.onAudioFocusAbandoned();
			}
		}
		return abandoned;
	}

	public void setSpeakerphoneOn(boolean on) {
		audioManager.setSpeakerphoneOn(on);
		state.speakerOn = on;
	}

	public void setMicrophoneMute(boolean muted) {
		audioManager.setMicrophoneMute(muted);
		state.micMuted = muted;
	}

	public void setCameraOn(boolean on) {
		cameraOn = on;
	}

	/** Routes the call audio to the Bluetooth headset (SCO) or back. */
	public void setBluetoothAudio(boolean on) {
		if (on) {
			// With no connected headset (state 0), switching on is ignored; states 1, 2 and 3
			// start SCO.
			if (state.bluetoothState == 0) {
				return;
			}
			autoSwitch = true;
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		} else {
			autoSwitch = false;
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			// Only a live SCO link (2) is marked off (3); states 0 and 1 stay as they are.
			if (state.bluetoothState == 2) {
				state.bluetoothState = 3;
			}
		}
	}

	/** Reads the Bluetooth headset connection again. */
	public void refreshBluetoothState() {
		readBluetoothHeadset();
	}

	public boolean isAutoSwitchOn() {
		return autoSwitch;
	}

	public void clearAutoSwitch() {
		autoSwitch = false;
	}

	/**
	 * Call alerts: 1 connecting (heard by the caller only), 2 ringing (ring-back for the caller,
	 * the ringtone for the receiver, vibrating when asked), 3 a short beep (cash-back), 4 the
	 * call-end beep.
	 */
	public void playRingTone(int type, boolean vibrate, boolean isInitiator) {
		// Any earlier alert is stopped first, so at most one ringtone, tone or vibration runs.
		stopRingtone();
		Logger2.logInfo("AppConfig playRingTone type " + type + " initiator " + isInitiator);
		// Only the receiver's ringing uses the real ringtone; the caller's ringing falls through
		// to the ring-back tone below.
		if (type == 2 && !isInitiator) {
			ringtone = RingtoneManager.getRingtone(context, getDefaultRingtoneUri());
			if (ringtone != null) {
				ringtone.play();
			}
			if (vibrate) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					// No delay, vibrate 1000 ms, pause 1000 ms; repeat index 0 loops the pattern
					// until stopRingtone cancels it.
					vibrator.vibrate(new long[] {0, 1000, 1000}, 0);
				}
			}
			return;
		}
		int tone;
		// -1 makes startTone play until stopRingtone stops it, as the connecting and ring-back
		// tones do; the two beeps get 300 or 500 ms.
		int durationMs = -1;
		switch (type) {
		case 1:
			// The receiver hears nothing while connecting, though its earlier alert has still been
			// stopped.
			if (!isInitiator) {
				return;
			}
			tone = ToneGenerator.TONE_SUP_CALL_WAITING;
			break;
		case 2:
			tone = ToneGenerator.TONE_SUP_RINGTONE;
			break;
		case 3:
			tone = ToneGenerator.TONE_PROP_BEEP;
			durationMs = 300;
			break;
		case 4:
			tone = ToneGenerator.TONE_PROP_BEEP2;
			durationMs = 500;
			break;
		default:
			return;
		}
		try {
			// Half of maximum volume on the voice-call stream; on failure toneGenerator is left
			// null, so stopRingtone skips it.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
			toneGenerator.startTone(tone, durationMs);
		} catch (RuntimeException e) {
			Logger2.logError("AppConfig tone failed " + e.getMessage());
			toneGenerator = null;
		}
	}

	public void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		if (toneGenerator != null) {
			toneGenerator.stopTone();
			toneGenerator.release();
			toneGenerator = null;
		}
		// Vibration is cancelled on every call, whether or not one was started.
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/** The phone's ringtone, or the system's default ringtone when the phone has none set. */
	public Uri getDefaultRingtoneUri() {
		// getActualDefaultRingtoneUri gives null when the phone has no ringtone set.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		return uri != null ? uri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	}

	/** Ends the routing: alerts off, normal mode, listeners and the shared instance dropped. */
	public void stop() {
		stopRingtone();
		abandonAudioFocus();
		setBluetoothAudio(false);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMicrophoneMute(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		if (routeReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; that case is logged and stop carries on.
				context.unregisterReceiver(routeReceiver);
			} catch (IllegalArgumentException e) {
				Logger2.logError("AppConfig receiver already gone");
			}
			routeReceiver = null;
		}
		listeners.clear();
		audioInitialized = false;
		synchronized (AppConfig.class) {
			// An instance made since this one is left in place; only this one is dropped.
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void readBluetoothHeadset() {
		// Without an adapter, or without Bluetooth permission, the headset counts as disconnected.
		int connected = BluetoothProfile.STATE_DISCONNECTED;
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				connected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
			}
		} catch (SecurityException e) {
			Logger2.logError("AppConfig no Bluetooth permission " + e.getMessage());
		}
		if (connected == BluetoothProfile.STATE_CONNECTED) {
			// A state of 1, 2 or 3 is kept while the profile stays connected, so a refresh does
			// not lose the SCO audio state.
			if (state.bluetoothState == 0) {
				state.bluetoothState = 1;
			}
		} else {
			state.bluetoothState = 0;
		}
	}

	private void registerRouteReceiver() {
		routeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
					// The plug broadcast's state extra is 1 when a headset is plugged in; a repeat
					// of the known state tells no one.
					boolean connected = intent.getIntExtra("state", 0) == 1;
					if (connected == state.headsetConnected) {
						return;
					}
					state.headsetConnected = connected;
					for (AudioListener l : new ArrayList<AudioListener>(listeners)) {
						l.onHeadsetStateChanged(connected);
					}
					return;
				}
				// Starting from the current state means that SCO states other than connected or
				// disconnected, and profile states such as connecting, change nothing.
				int newState = state.bluetoothState;
				if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
					int sco = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
					if (sco == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
						newState = 2;
					} else if (sco == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && state.bluetoothState == 2) {
						// Example: at state 2, a SCO disconnect gives 3; at state 1 it gives
						// nothing new, since no SCO link was up.
						newState = 3;
					}
				} else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
					// Only the profile's connected and disconnected states move the state, to 1
					// and 0.
					int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
					if (profileState == BluetoothProfile.STATE_CONNECTED) {
						newState = 1;
					} else if (profileState == BluetoothProfile.STATE_DISCONNECTED) {
						newState = 0;
					}
				}
				// Listeners hear only of real changes.
				if (newState != state.bluetoothState) {
					state.bluetoothState = newState;
					for (AudioListener l : new ArrayList<AudioListener>(listeners)) {
						l.onBluetoothStateChanged(newState);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		// The action of the Bluetooth headset profile's connection-state broadcast.
		filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		context.registerReceiver(routeReceiver, filter);
	}
}
