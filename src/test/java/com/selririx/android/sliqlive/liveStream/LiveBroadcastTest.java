package com.selririx.android.sliqlive.liveStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.SliqLiveLauncher;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A live broadcast as the app runs it: Go Live opens the broadcaster's screens, the go-live button
 * asks the core (its stand-in) for a stream, the stream id and server address come back and the
 * broadcast starts; leaving the live view stops it and ends the stream on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {

	@Test
	public void aBroadcastGoesLiveOnTheStreamTheServerGivesAndEndsWhenLeft() throws Exception {
		XMPPClient client = loggedInClient();
		SharedPreferences prefs = client.getBaseContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		Application app = RuntimeEnvironment.getApplication();

		// Go Live on the live tab opens the camera screen, which opens the live view over it
		SliqLiveBroadcasterStream mine = new SliqLiveBroadcasterStream();
		mine.setBroadcasterId(client.getMyID());
		mine.setBroadcasterName("Asha");
		mine.setTags(new ArrayList<>(Collections.singletonList("general")));
		SliqLiveLauncher.openBroadcastSession(app, mine);
		LiveStreamBroadcasterActivity camera = Robolectric.buildActivity(LiveStreamBroadcasterActivity.class,
				shadowOf(app).getNextStartedActivity()).create().start().resume().get();
		ActivityController<BaseLiveStreamActivity> live = Robolectric.buildActivity(BaseLiveStreamActivity.class,
				shadowOf(camera).getNextStartedActivity()).setup();
		LiveStreamSession session = LiveStreamBroadcastController.getLiveStreamSession();
		assertTrue(session.isLive());

		live.get().findViewById(R.id.live_stream_go_live_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(session, LiveStreamBroadcastController.getLiveStreamSession());
		assertTrue(session.getSessionId(), session.getSessionId().startsWith("15550001_"));
		assertEquals("127.0.0.1", session.getDescription());
		assertEquals(session.getSessionId(), prefs.getString("lastLiveBroadcastStreamID", null));

		live.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(LiveStreamBroadcastController.getInstance());
		assertTrue(camera.isFinishing());
		assertEquals("", prefs.getString("lastLiveBroadcastStreamID", null)); // the server ended it
	}

	/** Starts the client for a stored user with a profile, as XMPPService does, and waits for its thread. */
	public static XMPPClient loggedInClient() throws InterruptedException {
		XMPPClient xmpp = XMPPClient.startXMPPClient(RuntimeEnvironment.getApplication());
		// the client reads its settings through its own context (an earlier test's, if it started the client)
		xmpp.getBaseContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit().putString("username", "15550001")
				.putString("password", "15550001").commit();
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
		// the user's own entry, as CreateProfileActivity saves it
		Listing me = new Listing();
		me.setTitle("123456789012345678");
		me.setCoverUrl("Asha");
		me.setChecksum("Asha");
		me.setType(7);
		xmpp.friendsDataBase.saveContact(me);
		return xmpp;
	}
}
