package com.selririx.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selririx.xmpp.CustomHashMap;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Incoming calls as the app runs them: XMPPClient gets the call's details and starts the
 * controller, the core (its stand-in, then the test) reports the call's progress, and the test
 * presses the call screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CallControllerTest {

	private XMPPClient client;

	@Test
	public void anAnsweredCallStreamsUntilHungUpAndARejectedCallEndsWhileRinging() throws Exception {
		client = loggedInClient();

		final CallController call = incomingCall("15550002_1000", "Video");
		assertEquals(2, call.getCallState().getStatus()); // the core's server started
		assertEquals(CallController.CALL_TYPE_VIDEO, call.getCallState().getCallType());
		List<String> heard = screen(call);
		call.onConnectionStateChanged(3, 0); // both ends connected: it rings
		call.acceptCall();
		Thread core = new Thread(() -> call.onPlaybackStarted(16000, 1, 2, 0)); // the peer's media arrives
		core.start();
		core.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(call.getCallState().getStartTime() > 0);
		call.endCall(27); // hang up
		assertEquals(Arrays.asList("3", "4", "-1"), heard);
		assertEquals(27, call.getCallState().getEndReason());
		assertTrue(call.isEndedLocally() && call.isCallCleared());
		assertNull(client.getVideoController());

		CallController second = incomingCall("15550002_2000", "Audio");
		assertNotSame(call, second);
		assertEquals(CallController.CALL_TYPE_AUDIO, second.getCallState().getCallType());
		heard = screen(second);
		second.onConnectionStateChanged(3, 0);
		second.endCall(27); // reject
		assertEquals(Arrays.asList("3", "-1"), heard);
		assertEquals(27, second.getCallState().getEndReason());
		assertEquals(3, second.lastCallStatus); // the screen shows no call-end summary for a rejected call
		assertTrue(second.isCallCleared());
		assertNull(client.getVideoController());
	}

	@Test
	public void bothEndsOfACallMeetOnTheirRelays() throws Exception {
		client = loggedInClient();
		incomingCall("15550002_3000", "Video");
		// the core took a relay on the call's server, and the app sent it to the caller
		assertEquals("127.0.0.1", client.getConnectionDetails().getLocalRelayIP());
		// the caller's relay comes back through the core, as the server forwards the caller's message
		CustomHashMap relay = new CustomHashMap();
		relay.put("MSG_TYPE", "1");
		relay.put("MSG_ID", "15550002_3000");
		relay.put("S_ID", "15550002@xmpp.test");
		relay.put("R_IP", "127.0.0.1");
		relay.put("R_PORT", "3479");
		client.receivedMessageIndividual(relay);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1", client.getConnectionDetails().getRemoteRelayIP());
		assertEquals(3479, client.getConnectionDetails().getRemoteRelayPort());
	}

	/** Stands for the call screen: notes each status it hears (and where), and resets the ended call. */
	private static List<String> screen(final CallController call) {
		final List<String> heard = new ArrayList<>();
		call.addCallListener((CallController.CallListener) Proxy.newProxyInstance(call.getClass().getClassLoader(),
				new Class<?>[] {CallController.CallListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("onCallStateChanged")) {
						int status = call.getCallState().getStatus();
						heard.add(status + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
						if (status == -1) {
							call.resetCall();
						}
					}
					return null;
				}));
		return heard;
	}

	/** Starts the client for a stored user as XMPPService does and waits for its thread. */
	private XMPPClient loggedInClient() throws InterruptedException {
		XMPPClient xmpp = XMPPClient.startXMPPClient(RuntimeEnvironment.getApplication());
		// the client reads its settings through its own context (an earlier test's, if it started the client)
		xmpp.getBaseContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit().putString("username", "15550001")
				.putString("password", "15550001").putString("p2p_id", "p1").putString("p2p_key", "k1").commit();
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
