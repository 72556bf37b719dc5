package com.selririx.android.cliyp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.selririx.android.model.VideoStream;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The broadcast viewer as XMPPClient starts it. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastVideoPlayerTest {

	@Test
	public void aChatLineTypedIntoTheViewerGoesToTheServerAndIsAcknowledged() throws Exception {
		XMPPClient client = LoggedIn.client();
		BroadcastVideoPlayerActivity viewer = open(client, "http://127.0.0.1:9/live/15550002_3.m3u8");

		((EditText) viewer.findViewById(R.id.txt_stream_preview_chat)).setText("Hello there\n");
		assertEquals(1, ((ListView) viewer.findViewById(R.id.stream_preview_chat_list)).getCount());
		assertEquals(1, client.friendsDataBase.syncTable.countUnreadChats());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, client.friendsDataBase.syncTable.countUnreadChats()); // the server took it
	}

	private static BroadcastVideoPlayerActivity open(XMPPClient client, String url) {
		VideoStream stream = new VideoStream();
		stream.setStreamId("15550002_3");
		stream.setStreamUrl(url);
		client.startBroadcastVideoPlayerView(stream);
		return Robolectric.buildActivity(BroadcastVideoPlayerActivity.class,
				LoggedIn.startedScreen()).setup().get();
	}
}
