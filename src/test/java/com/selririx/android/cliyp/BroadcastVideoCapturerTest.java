package com.selririx.android.cliyp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.selririx.android.model.VideoStream;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The broadcaster screen as XMPPClient starts it: once the camera preview runs, the broadcast
 * starts on the publish URL of the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastVideoCapturerTest {

	@Test
	public void theBroadcastStartsOnThePublishUrlOnceThePreviewRuns() throws Exception {
		XMPPClient client = LoggedIn.client();
		Camera.CameraInfo back = new Camera.CameraInfo(); // the device's camera
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		VideoStream stream = new VideoStream();
		stream.setStreamId("15550001_7");
		stream.setStreamUrl("rtmp://127.0.0.1/live/15550001_7");
		stream.setStreamTitle("Evening walk");
		client.startBroadcastVideoCapturerView(stream);
		BroadcastVideoCapturerCapturerActivity screen = Robolectric.buildActivity(
				BroadcastVideoCapturerCapturerActivity.class,
				LoggedIn.startedScreen()).setup().get();

		TextureView preview = (TextureView) screen.findViewById(R.id.stream_preview_view);
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
		shadowOf(Looper.getMainLooper()).idle();

		Object broadcaster = ReflectionHelpers.getField(screen, "cameraSource");
		assertEquals("rtmp://127.0.0.1/live/15550001_7", ReflectionHelpers.getField(broadcaster, "streamUrl"));
		assertEquals("116 kbps", ((TextView) screen.findViewById(R.id.txt_broadcast_bitrate)).getText().toString());
	}
}
