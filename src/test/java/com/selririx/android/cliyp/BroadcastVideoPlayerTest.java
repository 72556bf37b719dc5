package com.selririx.android.cliyp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evnetia.android.download.HlsPathTest;
import com.selririx.android.model.VideoStream;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

	@Test
	public void anEncryptedStreamsKeyIsFetchedAndItsSegmentsPlayOn() throws Exception {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(key);
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		Map<String, byte[]> served = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		served.put("/live/key", key);
		served.put("/live/seg1.ts", cipher.doFinal(HlsPathTest.segment()));
		served.put("/live/enc.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:1\n#EXT-X-KEY:METHOD=AES-128,URI=\""
				+ base + "/live/key\",IV=0x" + String.format("%032x", new BigInteger(1, iv)) + "\n#EXTINF:4.0,\nseg1.ts\n").getBytes("UTF-8"));
		try {
			BroadcastVideoPlayerActivity viewer = open(LoggedIn.client(), base + "/live/enc.m3u8");
			View video = viewer.findViewById(R.id.video_streaming_player_parent_view).findViewWithTag("VideoView");
			for (int i = 0; i < 200 && (int) ReflectionHelpers.getField(video, "audioRate") <= 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertArrayEquals(key, Files.readAllBytes(viewer.getFileStreamPath("keyfile.p12").toPath()));
			assertEquals(44100, (int) ReflectionHelpers.getField(video, "audioRate")); // decrypted and demuxed
		} finally {
			server.stop(0);
		}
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
