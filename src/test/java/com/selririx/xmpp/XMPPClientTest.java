package com.selririx.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selririx.android.model.ContactKey;
import com.selririx.transfer.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The client with the stand-in of the native core (ShadowXMPPClient): login and a sent chat. */
@RunWith(RobolectricTestRunner.class)
public class XMPPClientTest {

	private final List<Integer> statuses = new ArrayList<>();

	/** Starts the client for a stored user as XMPPService does and lets the answers arrive. */
	private XMPPClient loggedInClient() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putString("username", "15550001").putString("password", "15550001").commit();
		XMPPClient client = XMPPClient.startXMPPClient(context);
		client.startXMPP(new ServiceCallbacks() {
			@Override
			public void onStatusChanged(int status) {
				statuses.add(status);
			}

			@Override
			public void onReset() {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return client;
	}

	@Test
	public void startLogsInAsTheStoredUserAndRunsItsThread() {
		XMPPClient client = loggedInClient();
		assertEquals("15550001", client.getMyID());
		assertEquals(0, client.getLoginStatus());
		assertTrue(statuses.contains(0));
		assertTrue(client.isAlive());
	}

	@Test
	public void aSentChatMessageIsAcknowledged() {
		XMPPClient client = loggedInClient();
		ContactKey friend = new ContactKey("15550002", ServerConfig.xmppHost);
		client.sendChatMsg(friend, "hello", null, 2, 201, false, null);
		shadowOf(Looper.getMainLooper()).idle();
		// 4: the server acknowledged the message by its id (1 only: the request was taken).
		assertEquals(4, client.friendsDataBase.statusTable.getChatAt(0, friend).getScore());
	}
}
