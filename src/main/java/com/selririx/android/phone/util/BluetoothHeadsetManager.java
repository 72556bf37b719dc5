/*
 * Keeps the Bluetooth headset and SCO audio state in one integer, scoState, and passes each change
 * through setState to an optional ScoStateListener. The constructor reads the starting state from
 * the adapter and AudioManager. After that, the state changes only through onReceive, which
 * handles headset connection broadcasts and SCO audio broadcasts, and through startSco and
 * stopSco. Those two move the state to starting (4) or stopping (5) and call AudioManager, then
 * leave the final state (2, 3 or 0) to the SCO broadcast that follows.
 */
package com.selririx.android.phone.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.selririx.sdk.Logger2;

public class BluetoothHeadsetManager extends BroadcastReceiver{

	private AudioManager audioManager;
	private BluetoothAdapter bluetoothAdapter;
	private int profileState = BluetoothProfile.STATE_DISCONNECTED;

	/**
	 * Null until the profile proxy requested in the constructor connects asynchronously, and null
	 * again after it disconnects.
	 */
	private BluetoothHeadset headset;
	
	private Context context = null;
	// 0 disconnected, 1 connected, 2 SCO on, 3 SCO off with headset still connected, 4 SCO starting, 5 SCO stopping
	private int scoState = -1;
	
    // This listens for when the headset proxy connects and disconnects, and gives
    // you a BluetoothHeadset object.
    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {

        // Runs some time after getProfileProxy returns, so the headset field may still be null
        // when the constructor finishes.
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            headset = (BluetoothHeadset) proxy;
            Logger2.logNotice("BluetoothHeadsetManager Got BluetoothHeadset: " + headset);
        }

        public final void onServiceDisconnected(int profile) {
            headset = null;
            Logger2.logNotice("BluetoothHeadsetManager Lost BluetoothHeadset: " + headset);
            // Passes the profile constant STATE_DISCONNECTED, which is 0, so this lands on the
            // same code as "disconnected".
            setState(BluetoothProfile.STATE_DISCONNECTED);
        }
    };

    private ScoStateListener scoListener;

    /**
     * Writes scoState directly, without setState, so no listener is told about the starting value.
     * It stays -1 when there is no adapter or SCO is not available off-call.
     */
    public BluetoothHeadsetManager(Context context)
	{
		this.context = context;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		
		// On API 18 and above the adapter comes from BluetoothManager; older versions use the
		// default adapter.
		if (Build.VERSION.SDK_INT >= 18) 
			bluetoothAdapter = ((BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		else
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
		
    	if (bluetoothAdapter != null && audioManager.isBluetoothScoAvailableOffCall()) 
        {
        	// Request the headset profile proxy and read the current connection state
            bluetoothAdapter.getProfileProxy(this.context, profileListener, BluetoothProfile.HEADSET);
            int connection_state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // A disabled adapter counts as disconnected even if the profile reports connected.
            // Example: adapter on, headset connected, SCO already on gives 1 and then 2.
            if ( !bluetoothAdapter.isEnabled() || (connection_state != BluetoothProfile.STATE_CONNECTED) ) 
        	{
            	scoState = 0;
        	}
        	else
        	{
        		scoState = 1;
            	if( audioManager.isBluetoothScoOn() )
            	{
            		scoState = 2;
            	}
        	}
        }
    }
    
    /**
     * Holds one listener at a time; a new call replaces the previous listener.
     */
    public final void setScoListener(ScoStateListener listener)
    {
    	scoListener = listener;
    }
    
    public final void clearScoListener()
    {
    	scoListener = null;
    }
    
    /**
     * Returns the codes listed at the state field, or -1 if it was never initialised.
     */
    public final int getState()
    {
    	return scoState;
    }
    
	// Handles headset connection and SCO audio state intents
	@Override
	public void onReceive(Context context, final Intent intent)
	{
		Logger2.logNotice("BluetoothHeadsetManager BlueTooth intent action: " + intent.getAction());

		// Only CONNECTED and DISCONNECTED change the state; connecting and disconnecting
		// broadcasts are logged and ignored.
		if ( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) 
		{
			// A missing extra defaults to disconnected and maps to 0.
			int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
			if( state == BluetoothProfile.STATE_CONNECTED )
				setState(1);
			else if( state == BluetoothProfile.STATE_DISCONNECTED )
				setState(0);
		}

		if ( AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) 
		{
			// -2 matches no SCO constant, so a missing extra logs as Unknown and neither branch
			// below runs.
			int scoStateNew = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -2);
			int scoStateOld = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -2);
			Logger2.logNotice("BluetoothHeadsetManager BTManager SCO State changed: "+scoStateName(scoStateOld)+ " -> "+scoStateName(scoStateNew)+" Adapter Enabled ? "+bluetoothAdapter.isEnabled()+" Profile Conn "+bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET));
            
			// The CONNECTED broadcast is what completes a startSco call, moving the state from 4
			// to 2.
			if( scoStateNew == AudioManager.SCO_AUDIO_STATE_CONNECTED )
			{
				// audio should be set to "on" after SCO Audio connects.
            	audioManager.setBluetoothScoOn(true);
            	setState(2);
			}
			else if( scoStateNew == AudioManager.SCO_AUDIO_STATE_DISCONNECTED )
			{
				// A drop straight from CONNECTING means the start failed. stopSco briefly sets 5,
				// and then the check below still settles the state at 3 if the headset is
				// connected, or at 0 if it is not.
				if( scoStateOld == AudioManager.SCO_AUDIO_STATE_CONNECTING )
            	{
            		// Ok, we were actually trying to connect with SCO but it failed again for some reason.
            		Logger2.logError("BluetoothHeadsetManager Error in starting bluetooth SCO..");
            		stopSco();
            	}
            	else if( scoStateOld == AudioManager.SCO_AUDIO_STATE_CONNECTED )
            	{
	            	// We were most likely connected with SCO. When SCO audio was disconnected, we must
	            	// tell android to stop using BT and play into phone speaker instead.
            		audioManager.setBluetoothScoOn(false); // stop using bluetooth
            	}
            	
            	// headset still connected without SCO audio, otherwise fully disconnected
            	if ( bluetoothAdapter.isEnabled() && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED )
                	setState(3);
            	else
            		setState(0);
			}
		}
	}
	
    /**
     * Only states 1, 3 and 5 go on to start SCO. Example: state 3 becomes 4 here, and the later
     * CONNECTED broadcast makes it 2.
     */
    public final void startSco()
    {
    	if( scoState <= 0 )
    	{
            Logger2.logError("BluetoothHeadsetManager Cannot start bluetooth Sco as it is not in connected state "+scoState );
            return;
    	}
    	
    	if( scoState == 4 || scoState == 2)
    	{
    		Logger2.logError("BluetoothHeadsetManager Already in starting state "+scoState);
    		return;
    	}

		if( audioManager.isBluetoothScoOn() )
		{
			Logger2.logError( "BluetoothHeadsetManager Already sco on "+scoState);
			setState(2);
		}
		else
		{
			Logger2.logError( "BluetoothHeadsetManager turning BT SCO on...");
			try
			{
				// Set before startBluetoothSco so that a second startSco call is rejected while
				// this one waits for its broadcast.
				setState(4);
				
				audioManager.startBluetoothSco(); // turns audio from phone speaker to BT if available.
			}
			catch( NullPointerException e )
			{
				// If starting throws, SCO is stopped again and the state falls back to plain
				// connected (1).
				audioManager.stopBluetoothSco();
				setState(1);
			}
		}
	}
    
    /**
     * Acts only while starting (4) or on (2). The state goes to 5, and the final 3 or 0 comes from
     * the DISCONNECTED broadcast.
     */
    public final void stopSco()
    {
    	if( scoState <= 0 )
    	{
    		Logger2.logError("BluetoothHeadsetManager Cannot stop bluetooth Sco as it is not in connected state "+scoState );
    		return;
    	}

    	if( scoState != 4 && scoState != 2 )
        {
        	// no point in turning it off if we are not communicating over BT.
        	Logger2.logError("BluetoothHeadsetManager No need to turn off BT in this state "+scoState );
        }
        else
        {
        	Logger2.logError("BluetoothHeadsetManager Turning BT SCO off...");
        	// Audio routing is turned off before the SCO link is stopped.
        	audioManager.setBluetoothScoOn(false);
        	audioManager.stopBluetoothSco();
        	setState(5);
        }
    }

    /**
     * The single place that both changes the state and notifies. The listener is called
     * synchronously on the caller's thread with the new value.
     */
    private void setState( int newState )
    {
    	scoState = newState;
    	
    	if( scoListener != null )
    		scoListener.onScoStateChanged(scoState);
    }
    
    /**
     * Used only to make the SCO transition log readable.
     */
    private static String scoStateName( int state )
    {
    	switch (state)
    	{
    		case AudioManager.SCO_AUDIO_STATE_CONNECTED:
    			return "SCO_AUDIO_STATE_CONNECTED";
    		case AudioManager.SCO_AUDIO_STATE_CONNECTING:
    			return "SCO_AUDIO_STATE_CONNECTING";
    		case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
    			return "SCO_AUDIO_STATE_DISCONNECTED";
    		case AudioManager.SCO_AUDIO_STATE_ERROR:
    			return "SCO_AUDIO_STATE_ERROR";
    		default:
    			return "Unknown";
    	}
    }
    
    /**
     * Receives the same integer codes that getState returns.
     */
    public interface ScoStateListener
    {
    	void onScoStateChanged( int scoState );
    }
}
