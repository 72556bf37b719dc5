package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.await;
import static com.selririx.android.cliyp.AppRun.find;
import static com.selririx.android.cliyp.AppRun.idle;
import static com.selririx.android.cliyp.AppRun.layout;
import static com.selririx.android.cliyp.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Profile;
import com.selririx.stubs.AppServers;
import com.sliq.android.sliq.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * Sharing into the app from another app, as the share sheet starts it: a SEND or SEND_MULTIPLE
 * intent into SendToChatHistoryContactsActivity, where the user picks Bob (15550002, a friend
 * synced through the core's stand-in) and sends; files go to S3 on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private final AppRun run = new AppRun();
	private final ContactKey bob = new ContactKey("15550002", "xmpp.example");

	@Test
	public void aSharedTextGoesToBobAsTyped() {
		run.start("15550002");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "It's <here>");
		sendToBob(share);
		Profile sent = message(0);
		assertEquals("It's <here>", sent.getContent());
		assertEquals(4, sent.getStatus()); // acknowledged by the server
		// the one chosen chat opens
		assertEquals("15550002", run.open(ChatHistoryActivity.class).getIntent().getStringExtra("profileContactId"));
	}

	@Test
	public void twoSharedImagesGoToS3AndToBobAsTwoImageMessages() throws Exception {
		run.start("15550002");
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(run.photo("a.jpg")), Uri.fromFile(run.photo("b.jpg")))));
		sendToBob(share);
		await("two messages to Bob, acknowledged", () -> run.client.friendsDataBase.statusTable.getChatCount(bob) == 2 && message(1).getStatus() == 4);
		for (int i = 0; i < 2; i++) {
			Profile sent = message(i);
			assertEquals(3, sent.getContentType());
			assertEquals(4, sent.getStatus());
			assertTrue(sent.getContent(), sent.getContent().matches("Live/US_12015550001/IMG_\\d+_\\d+\\.jpg"));
			assertTrue(run.s3Object(sent.getContent()).length > 0);
		}
		assertTrue(new File(run.app.getFilesDir(), "a.jpg").exists()); // the user's photos stay
		assertEquals("15550002", run.open(ChatHistoryActivity.class).getIntent().getStringExtra("profileContactId"));
	}

	@Test
	public void aContactSharedFromTheAddressBookGoesToBobAsAVCard() throws Exception {
		run.start("15550002");
		Uri card = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, "b");
		sendToBob(new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, card));
		ChatHistoryActivity chat = run.open(ChatHistoryActivity.class); // shows while the card goes to S3
		await("a message to Bob, acknowledged", () -> run.client.friendsDataBase.statusTable.getChatCount(bob) == 1 && message(0).getStatus() == 4);
		Profile sent = message(0);
		assertEquals(6, sent.getContentType());
		assertEquals("Bob", sent.getDescription()); // the card's name
		assertTrue(new String(run.s3Object(sent.getContent())).contains("TEL:+15550002"));
		layout(chat);
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getChildCount());
	}

	/** The stored message of the conversation with Bob at the position, as it is now. */
	private Profile message(int position) {
		run.client.friendsDataBase.statusTable.loadChats(bob);
		return run.client.friendsDataBase.statusTable.getChatAt(position, bob);
	}

	/** Opens the share screen with the intent, picks Bob among the friends and sends. */
	private void sendToBob(Intent share) {
		ActivityController<SendToChatHistoryContactsActivity> controller = Robolectric
				.buildActivity(SendToChatHistoryContactsActivity.class, share).setup();
		SendToChatHistoryContactsActivity screen = controller.get();
		// the screen reads what was shared on a background task
		await("the shared items read", () -> ReflectionHelpers.<Boolean>getField(screen, "validationDone"));
		layout(screen);
		// no chats yet: the friends' header, then Bob
		find(row(screen.findViewById(R.id.common_list), 1), R.id.btn_contact_profile).performClick();
		View send = screen.findViewById(R.id.btn_action_bar_select_all);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		// the screen closes once it has handed the share on, as the system closes a finished one
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		idle();
	}
}
