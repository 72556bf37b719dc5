package com.selririx.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.selririx.android.cliyp.CallActivityNew;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Incoming calls as the app runs them: XMPPClient gets the call's details and starts the
 * controller, the core (its stand-in, then the test) reports the call's progress, and the test
 * presses the call screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CallControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private XMPPClient client;

	@Test
	public void anAnsweredCallStreamsUntilHungUpAndARejectedCallEndsWhileRinging() throws Exception {
		client = loggedInClient();

		CallController call = incomingCall("15550002_1000", "Video");
		assertEquals(2, call.getCallState().getStatus()); // the core's server started
		assertEquals(CallController.CALL_TYPE_VIDEO, call.getCallState().getCallType());
		call.onConnectionStateChanged(3, 0); // both ends connected: it rings, the call screen opens
		assertEquals(3, call.getCallState().getStatus());
		assertEquals(CallActivityNew.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		call.acceptCall();
		call.onPlaybackStarted(16000, 1, 2, 0); // the peer's media arrives
		assertEquals(4, call.getCallState().getStatus());
		assertTrue(call.getCallState().getStartTime() > 0);
		call.endCall(27); // hang up
		assertEquals(-1, call.getCallState().getStatus());
		assertEquals(27, call.getCallState().getEndReason());
		assertTrue(call.isEndedLocally() && call.isCallCleared());
		assertNull(client.getVideoController());

		CallController second = incomingCall("15550002_2000", "Audio");
		assertNotSame(call, second);
		assertEquals(CallController.CALL_TYPE_AUDIO, second.getCallState().getCallType());
		second.onConnectionStateChanged(3, 0);
		second.endCall(27); // reject
		assertEquals(-1, second.getCallState().getStatus());
		assertEquals(27, second.getCallState().getEndReason());
		assertEquals(3, second.lastCallStatus); // the screen shows no call-end summary for a rejected call
		assertTrue(second.isCallCleared());
		assertNull(client.getVideoController());
	}

	/** Starts the client for a stored user as XMPPService does and waits for its thread. */
	private XMPPClient loggedInClient() throws InterruptedException {
		app.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit().putString("username", "15550001")
				.putString("password", "15550001").putString("p2p_id", "p1").putString("p2p_key", "k1").commit();
		XMPPClient xmpp = XMPPClient.startXMPPClient(app);
		xmpp.startXMPP(new ServiceCallbacks() {
			@Override
			public void onStatusChanged(int status) {
			}

			@Override
			public void onReset() {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 500 && ReflectionHelpers.getField(xmpp, "continueReadingContacts") == null; i++) {
			Thread.sleep(10);
		}
		return xmpp;
	}

	/** The server hands over the details of a call from 15550002, as the native library does. */
	private CallController incomingCall(String callId, String type) {
		String now = Long.toString(System.currentTimeMillis() / 1000);
		client.p2pDetailsRecivedCallback(callId, new String[] {"127.0.0.1"}, new String[] {"3478"},
				new String[] {"15550001@xmpp.test", "15550002@xmpp.test"}, new String[] {"p1", "p2"},
				new String[] {"k1", "k2"}, new String[] {"127.0.0.1", "127.0.0.1"}, type, now, null, 0, 3, 500,
				false, false, false, false, false, false, false, false, "", "");
		shadowOf(Looper.getMainLooper()).idle();
		return CallController.getInstance();
	}
}
