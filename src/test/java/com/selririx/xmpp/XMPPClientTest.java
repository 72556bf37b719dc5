package com.selririx.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Profile;
import com.selririx.stubs.ShadowXMPPClient;
import com.selririx.transfer.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The client with the stand-in of the native core (ShadowXMPPClient): login, a sent chat and a group message (replies in a group: GroupTest). */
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

	/** The stand-in of the native core that also keeps the address of each chat sent. */
	@Implements(XMPPClient.class)
	public static class ShadowRecordingXMPPClient extends ShadowXMPPClient {
		static final List<String> sentTo = new ArrayList<>();

		@Implementation
		@Override
		protected int sendChatToIndividual(String to, String messageId, String requestId, CustomArrayMap metaInfo,
				String body, String pubKey, boolean hidden) {
			sentTo.add(to);
			return super.sendChatToIndividual(to, messageId, requestId, metaInfo, body, pubKey, hidden);
		}
	}

	@Test
	@Config(shadows = ShadowRecordingXMPPClient.class)
	public void aGroupMessageGoesToTheGroupAndIsListedUnderIt() {
		// a client of its own (an earlier test may have started one), so its stand-in records
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		XMPPClient client = loggedInClient();
		String groupId = "g_15550001_1";
		client.createNewGroup(groupId, "Team", "", groupId + ".jpg", new ArrayList<Listing>(), null);
		// as ChatHistoryActivity sends in a group
		client.sendChatMsg(new ContactKey(groupId, ServerConfig.xmppHost), "hello", null, 2, 221, false, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(groupId), ShadowRecordingXMPPClient.sentTo);
		// after the entry of the group's creation: the message, from this user, acknowledged (4)
		Profile sent = client.friendsDataBase.statusTable.getGroupChatAt(1, groupId);
		assertEquals("hello", sent.getAvatarUrl());
		assertEquals("15550001", sent.getEmail());
		assertEquals(4, sent.getScore());
	}
}
