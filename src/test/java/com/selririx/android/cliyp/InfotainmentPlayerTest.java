package com.selririx.android.cliyp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.VideoView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A category's clips as the clip list shows them: tapping one starts the player with the whole
 * list in the intent (written to a Parcel, as Android does), and next/previous step through it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfotainmentPlayerTest {

	@Test
	public void aTappedClipPlaysAndNextAndPreviousStepThroughItsCategory() throws Exception {
		XMPPClient client = LoggedIn.client();
		// the category's clips, as the clip-list download stored them
		ArrayList<InfotainmentVideo> clips = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			clips.add(new InfotainmentVideo("v" + i, "sports", "http://127.0.0.1/clips/v" + i + ".mp4", "", 30,
					"Clip " + i, false, null));
		}
		client.infotainmentVideosDataBase.syncVideos(clips, "sports", 1L);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), InfotainmentClipsActivity.class)
				.putExtra("categoryToWatch", "sports");
		InfotainmentClipsActivity list = Robolectric.buildActivity(InfotainmentClipsActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.clips_tab_list);
		shadowOf(rows).populateItems();
		rows.getChildAt(1).findViewById(R.id.clip_video_content).performClick();

		Intent started = shadowOf(list).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		InfotainmentPlayerActivity player = Robolectric.buildActivity(InfotainmentPlayerActivity.class, delivered)
				.setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.infotainment_player_video);
		assertEquals("http://127.0.0.1/clips/v2.mp4", shadowOf(video).getVideoURIString());
		player.findViewById(R.id.btn_infotainment_next).performClick();
		assertEquals("http://127.0.0.1/clips/v3.mp4", shadowOf(video).getVideoURIString());
		player.findViewById(R.id.btn_infotainment_next).performClick();
		assertEquals("http://127.0.0.1/clips/v3.mp4", shadowOf(video).getVideoURIString());
		player.findViewById(R.id.btn_infotainment_previous).performClick();
		player.findViewById(R.id.btn_infotainment_previous).performClick();
		assertEquals("http://127.0.0.1/clips/v1.mp4", shadowOf(video).getVideoURIString());
	}
}
