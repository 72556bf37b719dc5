/*
 * Hosts the live-stream broadcast screen: it wires a pager adapter and the shared broadcast
 * controller to the layout, watches the soft keyboard so it can close the chat input, and keeps
 * speakerphone, wired headset and bluetooth audio in step with the speaker and bluetooth buttons.
 * Audio events arrive through an AppConfig listener and a CallStateListener. The CallStateListener
 * is started in onResume and stopped in onPause and onDestroy, and a delayed check two seconds
 * after resume applies the current audio state. Pausing, confirming close, losing audio focus or
 * answering a call ends the session, and onDestroy shows the end screen when a stream had started.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.cliyp.CallStateCallback;
import com.selririx.android.cliyp.CallStateListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.android.sliqlive.SliqLiveStreamingEndActivity;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.videocontrol.AppConfig;
import com.selririx.videocontrol.AppConfig.AudioListener;
import com.selririx.videocontrol.AppConfig.AudioState;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * Base live stream activity.
 * Hosts the common stream controls and audio routing handling.
 */

public class BaseLiveStreamActivity extends AppCompatActivity implements View.OnClickListener, CallStateCallback, StreamEventCallback, AudioListener {

    private LiveStreamPagerAdapter stream_view_adapter;
    private LiveStreamSession stream_view_data;
    /**
     * Last measured keyboard height in pixels. It starts at 300, so a first layout with no height
     * difference counts as keyboard closed.
     */
    private int keyboardHeight = 300;
    private View rootView;
    private ViewPager pager;
    private LiveStreamBroadcastController myLiveStreamController = null;
    private CallStateListener bluetoothHeadsetManager = null;
    /**
     * Set when a speaker press or a wired headset change turns bluetooth audio off. The bluetooth
     * callback that follows, in state 0 or 3, then leaves the speaker alone and clears the flag.
     */
    private boolean speakerOverridden = false;
    /**
     * True after a layout in which the keyboard was measured as open; the chat input is closed
     * only on a change from open to closed.
     */
    private boolean isKeyboardOpened = false;
    private AppConfig audioManager;
    private Handler headsetCheckHandler;

    /**
     * Posted two seconds after onResume to apply the stored audio state once listening has
     * started. Because handleHeadsetState gets false here, it reads the state itself and its first
     * argument only reaches the log. With false, handleBluetoothState also skips its
     * disableSpeaker calls in states 0 and 3.
     */
    private Runnable initialHeadsetCheck = new Runnable() {
        public void run() {
            bluetoothHeadsetManager.startListening();
            AudioState s = audioManager.getState();

            handleHeadsetState(s.headsetConnected ? s.headsetConnected : !s.speakerOn, s.headsetConnected);
            handleBluetoothState(s.bluetoothState, false);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.base_live_stream_view);

        rootView = findViewById(R.id.root_base_live_brodcast_stream_layout);

        // Reuses the existing controller instance if there is one. In either case the session is
        // then read back from the controller.
        if (LiveStreamBroadcastController.getInstance() == null) {
            myLiveStreamController = new LiveStreamBroadcastController(getApplicationContext(), new LiveStreamSession());
        } else {
            myLiveStreamController = LiveStreamBroadcastController.getInstance();
        }
        stream_view_data = LiveStreamBroadcastController.getLiveStreamSession();
        pager = (ViewPager) findViewById(R.id.hide_show_ui);

        stream_view_adapter = new LiveStreamPagerAdapter(this,stream_view_data,this);
        pager.setAdapter(stream_view_adapter);

        // Opens on the page at index 1 rather than on the first page.
        pager.setCurrentItem(1);
        // The adapter receives camera events and errors from the controller, so it must be created
        // before these calls.
        myLiveStreamController.registerCameraListener(stream_view_adapter);
        myLiveStreamController.setErrorCallback(stream_view_adapter);


        audioManager = AppConfig.getInstance(getApplicationContext());
        audioManager.addListener((AudioListener) this);
        // Speakerphone is on when the screen opens; the headset and bluetooth handlers change it
        // later.
        audioManager.setSpeakerphoneOn(true);

        rootView = findViewById(R.id.root_base_live_brodcast_stream_layout);

        ViewTreeObserver.OnGlobalLayoutListener listener1 = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Height hidden from the window: for a 1920-pixel root whose visible frame is 1100
                // pixels tall, heightDiff is 820, and that value is stored as keyboardHeight.
                int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    keyboardHeight = heightDiff;
                }

                // The keyboard counts as open while the hidden height stays within 100 pixels of
                // the stored keyboard height. Continuing the example, when heightDiff drops to 60,
                // keyboardHeight stays 820. The variance is then 760, so the closed branch runs
                // and hides the chat input if it was open.
                int keyboardHeightVariance = keyboardHeight - heightDiff;
                if (keyboardHeightVariance < 100) {
                    isKeyboardOpened = true;
                } else { //keyboard closed
                    if (stream_view_adapter.isChatInputShown() && isKeyboardOpened) {
                        stream_view_adapter.toggleChatInput();
                    }
                    isKeyboardOpened = false;
                }
                Logger2.logInfo("Keyboard : diff = "+heightDiff+ "  Height = "+keyboardHeight+"  isKeyboardOpened = "+isKeyboardOpened);
            }
        };
        Logger2.logInfo("parentView = " + rootView + " listener = " + listener1);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener1);
        // onResume and initialHeadsetCheck both use this listener, so it must exist before the
        // first resume.
        bluetoothHeadsetManager = new CallStateListener(this, this);
        headsetCheckHandler = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        bluetoothHeadsetManager.startListening();
        // The first audio-state sync is delayed by 2000 ms.
        headsetCheckHandler.postDelayed(initialHeadsetCheck, 2000);

    }

    @Override
    protected void onPause() {
        Logger2.logInfo("onPause entered");
        super.onPause();
        // Removes a still-pending initial check so it cannot run after the pause.
        headsetCheckHandler.removeCallbacks(initialHeadsetCheck);
        bluetoothHeadsetManager.stopListening();
        AudioState s = audioManager.getState();

        // Called with false, so the speaker button is set to the opposite of the current
        // speakerphone state and that state is applied again; the first argument only reaches the
        // log.
        handleHeadsetState(s.headsetConnected ? s.headsetConnected : s.speakerOn, s.headsetConnected);
        // Every pause stops the broadcast and finishes the activity.
        myLiveStreamController.stopBroadcast(-1);
        exitStream();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Logger2.logInfo("enter here id = " + id);
        switch (id) {
            case R.id.live_stream_camera:
                myLiveStreamController.flipCamera();
                break;

            case R.id.live_stream_bluetooth: {
                // State is refreshed before it is read, so the bluetooth button follows the
                // current state: any state above 0 enables it.
                audioManager.refreshBluetoothState();
                boolean isButtonEnabled = false;
                ImageButton speakerBt = stream_view_adapter.getBluetoothButton();
                AudioState s = audioManager.getState();
                Logger2.logError("BluetoothHeadsetManager state " + s.bluetoothState);
                if (s.bluetoothState > 0) {
                    BaseLiveStreamActivity.enableButton(speakerBt);
                    isButtonEnabled = true;
                } else {
                    BaseLiveStreamActivity.disableButton(speakerBt);
                }
                // On an enabled button, state 2 turns bluetooth audio off. States 1 and 3 go
                // through resetSpeakerButton, which turns speakerphone off if it was on and turns
                // bluetooth audio on; here the bluetooth button is the one marked selected.
                if (isButtonEnabled) {
                    AudioState s1 = audioManager.getState();
                    if (s1.bluetoothState == 2) {
                        switchOffBluetooth();
                    } else if (s1.bluetoothState == 3 || s1.bluetoothState == 1) {
                        resetSpeakerButton(speakerBt);
                    }
                }
                break;
            }

            case R.id.live_stream_speaker: {

                ImageButton speakerBt = stream_view_adapter.getSpeakerButton();
                AudioState s = audioManager.getState();
                // The button takes the speakerphone state read before the toggle. After the toggle
                // below, a selected speaker button therefore means speakerphone off, the same
                // pairing used by handleHeadsetState and disableSpeaker.
                speakerBt.setSelected(s.speakerOn);

                // Choosing the speaker while bluetooth is in state 2 turns bluetooth audio off. It
                // also sets speakerOverridden, so the resulting bluetooth callback does not reset
                // the speaker.
                if (!s.speakerOn) {
                    if (s.bluetoothState == 2) {
                        speakerOverridden = true;
                        switchOffBluetooth();
                    }
                }

                // Before going live, the speakerphone itself is toggled. Once live, only the
                // controller's audio routing changes: to 2 when speakerphone was on and to 3 when
                // it was off.
                if (AppConfig.getInstance() != null && !stream_view_data.isLive()) {

                    Logger2.logError("Notifying speaker state change to native  " + !s.speakerOn);
                    audioManager.setSpeakerphoneOn(!s.speakerOn);

                } else if (myLiveStreamController != null
                        && LiveStreamBroadcastController.getInstance() != null) {

                    Logger2.logError("Notifying headphone state change to native  " + s.speakerOn);
                    myLiveStreamController.setAudioRouting(s.speakerOn ? 2 : 3);

                }
                break;
            }

            case R.id.img_btn_live_close:
            case R.id.live_close_layout: {

                // A live stream asks for confirmation before closing; otherwise the screen closes
                // at once.
                if (stream_view_data.isLive()) {
                    showCloseDialog();
                } else {
                    exitStream();
                }
                break;
            }

            case R.id.live_stream_mic:
                ImageButton switchMic = stream_view_adapter.getMicButton();
                AudioState ss = audioManager.getState();
                // Selected shows the new muted state: an unmuted mic gives a selected button and
                // is then muted.
                switchMic.setSelected(!ss.micMuted);
                audioManager.setMicrophoneMute(!ss.micMuted);
                break;
        }
    }

    /**
     * Shared exit path for pause, close and the dialog's confirm button. It passes -101 to the
     * controller's setErrorCodeIfNone and marks the session closed in the adapter before finishing
     * the activity.
     */
    private void exitStream() {
        myLiveStreamController.setErrorCodeIfNone(-101);
        stream_view_adapter.markSessionClosed();
        finish();
    }

    private void showCloseDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View closeDialogLayout = inflater.inflate(R.layout.custom_alert_view, null);
        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(this).create();
        alertDialogBuilder.setView(closeDialogLayout);
        TextView txtClose = (TextView) closeDialogLayout.findViewById(R.id.txt_alert);
        txtClose.setText(getResources().getString(R.string.str_start_live_close_alert));
        // btnNo is bound to the btn_alert_yes view and confirms the exit; the cancel button only
        // dismisses the dialog.
        Button btnNo = (Button) closeDialogLayout.findViewById(R.id.btn_alert_yes);
        Button btnCancel = (Button) closeDialogLayout.findViewById(R.id.btn_alert_cancel);
        FontHelper.setRobotoRegular(btnNo);
        FontHelper.setRobotoRegular(btnCancel);
        FontHelper.setRobotoRegular(txtClose);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                exitStream();
            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger2.logError(" BaseLiveStreamActivity KEYCODE_BACK");
                // Back first closes any open panel, and only when none was open does it ask to
                // close the stream. Returning true in both cases keeps the default back handling
                // from finishing the activity.
                if (!stream_view_adapter.closeOpenPanels()) {
                    showCloseDialog();
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void loadUserPicture(SliqLiveTimedLabel sliqLiveTimedLabel, Object object, String userId) {

    }

    @Override
    public void onUserClicked(SliqLiveTimedLabel sliqLiveTimedLabel) {
    }

    @Override
    public void onChatRowBound() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothHeadsetManager != null) {
            bluetoothHeadsetManager.stopListening();
        }

        if (AppConfig.getInstance() != null) {
            AppConfig.getInstance(getApplicationContext()).removeListener(this);
        }
        if (stream_view_adapter.isStreamStarted()) {
            // Elapsed whole seconds since the session start, truncated: a start 95,400 ms ago
            // gives 95.
            int  currentTime = (int) ((System.currentTimeMillis() - stream_view_data.getStartTime()) / 1000L);
            SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo endInfo = new SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo(currentTime,
                    stream_view_data.getDuration(),stream_view_data.getState(),stream_view_data.getHeight(),stream_view_data.isLive());
            XMPPClient.getInstanse().showStreamEndScreen(endInfo);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stream_view_adapter.onLowMemory();
    }


    @Override
    public void onHeadsetStateChanged(boolean isConnected) {
        // While bluetooth is in state 2, unplugging a wired headset is ignored. Plugging one in
        // turns bluetooth audio off and sets speakerOverridden, so the bluetooth callback keeps
        // the speaker choice.
        if (audioManager.getState().bluetoothState == 2) {
            if (!isConnected) {
                return;
            }
            speakerOverridden = true;
            switchOffBluetooth();
        }
        handleHeadsetState(isConnected, true);
        if (myLiveStreamController != null
                && LiveStreamBroadcastController.getInstance() != null) {
            Logger2.logError("headsetStateChanged Notifying headphone state change to native");
            // The routing sent to the controller is 0 with a wired headset and 1 without one.
            myLiveStreamController.setAudioRouting(isConnected ? 0 : 1);
        }

    }

    /**
     * With isCalledFromCallback true, a connected headset selects the speaker button and turns
     * speakerphone off, and a disconnect does the reverse. With false, the current state is read
     * and applied again, and connected is only logged.
     */
    private void handleHeadsetState(boolean connected, boolean isCalledFromCallback) {
        Logger2.logError(" handleHeadsetStateChange connected = " + connected);
        if (isCalledFromCallback) {
            if (connected) {
                stream_view_adapter.getSpeakerButton().setSelected(true);
                audioManager.setSpeakerphoneOn(!connected);
            } else {
                stream_view_adapter.getSpeakerButton().setSelected(false);
                audioManager.setSpeakerphoneOn(!connected);
            }
        } else {
            AudioState s = audioManager.getState();
            stream_view_adapter.getSpeakerButton().setSelected(!s.speakerOn);
            audioManager.setSpeakerphoneOn(s.speakerOn);
        }
    }

    @Override
    public void onAudioFocusChanged(int newAudioFocus) {
        // A focus value of 0 ends the session with code -104, whether or not it is live.
        if (newAudioFocus == 0) {
            Logger2.logError(" We have lost audio focus, disconnecting..");
            if (stream_view_data.isLive()) {
                stream_view_adapter.endSession(-104);
            } else {
                stream_view_adapter.endSession(-104);
            }
        }
    }

    @Override
    public void onBluetoothStateChanged(int state) {
        handleBluetoothState(state, true);
    }

    private void handleBluetoothState(int state, boolean isCalledFromCallback) {
        Logger2.logNotice(" handleBluetoothHeadsetStateChange " + state + " Auto switch on " + audioManager.isAutoSwitchOn() + " Spk " + audioManager.getState().speakerOn);
        // State 0 disables the bluetooth button, state 1 enables it and schedules an automatic
        // switch, and states 2 and 3 set its selected state; any other value does nothing.
        switch (state) {
            case 0:
                // Speakerphone is forced on only for a callback that no override preceded; the
                // override flag is cleared either way.
                if (!speakerOverridden && isCalledFromCallback) {
                    disableSpeaker(stream_view_adapter.getSpeakerButton());
                }
                speakerOverridden = false;
                BaseLiveStreamActivity.disableButton(stream_view_adapter.getBluetoothButton());
                break;

            case 1:
                BaseLiveStreamActivity.enableButton(stream_view_adapter.getBluetoothButton());
                // Cancelling first keeps repeated state-1 events from stacking up switches.
                // btSwitchTries is only ever increased, so at most five automatic switches run per
                // activity instance.
                mHandler.removeCallbacks(automaticBTSwitch);
                if (btSwitchTries < 5) {
                    Logger2.logInfo(" Automatically switching on bluetooth");
                    mHandler.postDelayed(automaticBTSwitch, 250);
                } else {
                    Logger2.logInfo(" Max BT switching tries expired.");
                }
                break;
            case 2:
                stream_view_adapter.getBluetoothButton().setSelected(true);
                break;
            case 3:
                stream_view_adapter.getBluetoothButton().setSelected(false);
                // With auto switch on, bluetooth audio is turned back on and the state refreshed.
                // Otherwise speakerphone is turned on, unless an override caused this change or
                // this is not a callback.
                if (audioManager.isAutoSwitchOn()) {
                    resetSpeakerButton(stream_view_adapter.getBluetoothButton());
                    audioManager.refreshBluetoothState();
                } else {
                    if (!speakerOverridden && isCalledFromCallback) {
                        disableSpeaker(stream_view_adapter.getSpeakerButton());
                    }
                }
                speakerOverridden = false;
                break;
        }

    }

    /**
     * Clears the button selection while turning speakerphone on, keeping a selected button paired
     * with speakerphone off.
     */
    private void disableSpeaker(ImageButton speakerBt) {
        speakerBt.setSelected(false);
        audioManager.setSpeakerphoneOn(true);
    }

    private static void enableButton(ImageButton speakerBt) {
        speakerBt.setEnabled(true);
        speakerBt.setClickable(true);
        speakerBt.setAlpha(1.0f);
    }

    /**
     * Disabled buttons are dimmed to half opacity and stop taking clicks.
     */
    private static void disableButton(ImageButton speakerBt) {
        speakerBt.setEnabled(false);
        speakerBt.setClickable(false);
        speakerBt.setAlpha(0.5f);
    }

    private int btSwitchTries = 0;
    /**
     * Runs the delayed automatic bluetooth switch on the thread that creates the activity.
     */
    Handler mHandler = new Handler();

    private Runnable automaticBTSwitch = new Runnable() {

        public void run() {
            // Each run counts against the limit of five checked in handleBluetoothState.
            btSwitchTries++;
            resetSpeakerButton(stream_view_adapter.getSpeakerButton());
        }

    };

    /**
     * Turns speakerphone off if it is on, marking the given button selected in that case, and
     * turns bluetooth audio on in every case.
     */
    private void resetSpeakerButton(ImageButton speakerBt) {
        AudioState s = audioManager.getState();
        if (s.speakerOn) {
            speakerBt.setSelected(s.speakerOn);
            audioManager.setSpeakerphoneOn(!s.speakerOn);
        }
        audioManager.setBluetoothAudio(true);
    }

    private void switchOffBluetooth() {
        audioManager.setBluetoothAudio(false);
    }

    @Override
    public void onCallRinging() {

        Logger2.logNotice("-------------- Phone Ringing Started    --------------------------------  ");
    }

    @Override
    public void onCallAnswered(int callState) {
        Logger2.logNotice("-------------- Phone RInging Stopped    --------------------------------  ");
        // An answered phone call ends the session with code -100.
        if (stream_view_adapter != null) {
            if (stream_view_data.isLive()) {
                stream_view_adapter.endSession(-100);
            } else {
                stream_view_adapter.endSession(-100);
            }
        }
    }


}
