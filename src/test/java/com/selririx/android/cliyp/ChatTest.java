/*
 * Robolectric tests of chat as the user meets it; each one starts the app through AppRun with the
 * friends it needs signed up, then works the screens as the user does. Bob's side comes from
 * ShadowXMPPClient.chatFrom, and his files are put on S3 with run.putS3Object. Results are read
 * from the laid-out views and from the stored messages. The helpers each do one task.
 * openChatWithBob waits for the emoticon set, then goes through the contacts tab and Bob's
 * profile. message re-reads the stored conversation on each call, so awaits see status changes
 * made on other threads.
 */
package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.await;
import static com.selririx.android.cliyp.AppRun.find;
import static com.selririx.android.cliyp.AppRun.idle;
import static com.selririx.android.cliyp.AppRun.layout;
import static com.selririx.android.cliyp.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Profile;
import com.selririx.emojicon.EmojiconsPopup;
import com.selririx.emojicon.emoji.Emojicon;
import com.selririx.stubs.AppServers;
import com.selririx.stubs.ShadowXMPPClient;
import com.sliq.android.sliq.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


/**
 * Chat as a user has it, from the app's start: Bob (15550002) is a friend synced through the core's
 * stand-in, which carries the messages; the emoticon set comes from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Applied once around all of this class's tests, rather than around each one.
	 */
	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	/**
	 * JUnit makes a new instance for each test, so each test has its own AppRun; its start ends
	 * what earlier tests left running.
	 */
	private final AppRun run = new AppRun();

	@Test
	public void aTextWithAnEmojiGoesToBobAndHisAnswerShowsInTheChat() {
		// Bob signed up makes him a friend, the first row on the contacts tab that openChatWithBob
		// taps.
		run.start("15550002");
		ChatHistoryActivity chat = openChatWithBob();
		TextView input = chat.findViewById(R.id.edit_chat_msg);
		input.setText("Hi Bob ");
		chat.findViewById(R.id.img_btn_chat_emoji).performClick();
		// The popup is held in a private field, so it is read by reflection; child 1 of its
		// content is the emoji grid, and clicking item 0 appends the first emoji to the input.
		EmojiconsPopup popup = ReflectionHelpers.getField(chat, "emojiPopup");
		((GridView) ((ViewGroup) popup.getContentView()).getChildAt(1)).performItemClick(null, 0, 0);
		// Character.toChars gives a surrogate pair for a code point above U+FFFF, so the expected
		// text matches however the emoji is stored.
		String smile = new String(Character.toChars(Emojicon.CODE_POINTS[0]));
		assertEquals("Hi Bob " + smile, input.getText().toString());
		chat.findViewById(R.id.img_btn_chat_send).performClick();
		idle();
		View row = lastRow(chat);
		assertEquals(View.VISIBLE, row.findViewById(R.id.sent_message_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.received_message_layout).getVisibility());
		TextView sent = row.findViewById(R.id.sent_txt_message);
		assertEquals("Hi Bob " + smile, sent.getText().toString());
		// A sent message whose right edge meets the row's width is aligned to the right.
		assertEquals(row.getWidth(), sent.getRight()); // on the right
		assertEquals(View.GONE, chat.findViewById(R.id.txt_extited_group).getVisibility()); // no group's notice

		// The arguments are Bob's number, the user's address (the number AppRun.start signs up),
		// the kind 201 that the text tests use, a message id of Bob's, and the body.
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 201, "15550002_1", "Hello!");
		idle();
		row = lastRow(chat);
		assertEquals(View.VISIBLE, row.findViewById(R.id.received_message_layout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.sent_message_layout).getVisibility());
		TextView received = row.findViewById(R.id.received_txt_message);
		assertEquals("Hello!", received.getText().toString());
		assertEquals(0, received.getLeft()); // on the left
	}

	@Test
	public void aPhotoPickedInTheChatGoesToBobThroughS3AndHisPhotoComesBackAsAThumbnailThatOpens() throws Exception {
		run.start("15550002");
		ChatHistoryActivity chat = openChatWithBob();
		chat.findViewById(R.id.img_btn_chat_upload).performClick();
		chat.findViewById(R.id.btn_attach_gallery_image).performClick();
		// the gallery the code asks for answers with a photo of the user's
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(run.photo("mine.jpg"))));
		idle();
		chat.findViewById(R.id.img_btn_confirmation_send).performClick();
		ContactKey bob = new ContactKey("15550002", "xmpp.example");
		// Status 4 is the acknowledged state; message reloads the conversation on each poll, so
		// the wait sees the upload finish.
		await("the message to Bob, acknowledged", () -> message(bob, 0) != null && message(bob, 0).getStatus() == 4);
		String key = message(bob, 0).getContent();
		// The key carries the sender's country and number, for example
		// Live/US_12015550001/IMG_12_34.jpg.
		assertTrue(key, key.matches("Live/US_12015550001/IMG_\\d+_\\d+\\.jpg"));
		assertTrue(run.s3Object(key).length > 0);
		// The thumbnail key inserts _thumb before .jpg, so IMG_12_34.jpg gives IMG_12_34_thumb.jpg
		// in the same bucket.
		assertTrue(run.s3Object(key.replace(".jpg", "_thumb.jpg")).length > 0);

		// Position 1, because position 0 of the conversation is the user's own photo.
		photoFromBob(1);
		View row = lastRow(chat);
		assertEquals(View.VISIBLE, row.findViewById(R.id.received_message_layout).getVisibility());
		View thumb = row.findViewById(R.id.recvd_media_file_thumb);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		thumb.performClick();
		ImageViewerActivity viewer = run.open(ImageViewerActivity.class);
		// The viewer is given a local path whose file name is that of Bob's key.
		assertTrue(viewer.getIntent().getStringExtra("needToShowImagePath").endsWith("/IMG_1_1.jpg"));
	}

	@Test
	public void aPhotoMessageWithoutItsKeyIsNoMessage() {
		run.start("15550002");
		// The photo kind (202) with a null body, that is, no key.
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 202, "15550002_9", null);
		idle();
		// chatRows taps the chat tab; a count of 0 means the message made no chat.
		assertEquals(0, run.chatRows().getCount());
	}

	@Test
	public void aPhotoFromBobForwardedToCarlIsCopiedOnS3NotUploadedAgain() throws Exception {
		// Carl is signed up too, so he is listed as a friend on the share screen.
		run.start("15550002", "15550003");
		ChatHistoryActivity chat = openChatWithBob();
		// Position 0: Bob's photo is the first message of this chat.
		String his = photoFromBob(0);
		View thumb = lastRow(chat).findViewById(R.id.recvd_media_file_thumb);
		thumb.performLongClick();
		chat.findViewById(R.id.btn_action_bar_fwd).performClick();
		SendToChatHistoryContactsActivity share = run.open(SendToChatHistoryContactsActivity.class);
		// The screen reads the forwarded items in the background; the test waits for its private
		// flag before picking a contact.
		await("the forwarded items read", () -> ReflectionHelpers.<Boolean>getField(share, "validationDone"));
		// the chat with Bob, the friends' header, Bob, Carl
		find(row(share.findViewById(R.id.common_list), 3), R.id.btn_contact_profile).performClick();
		share.findViewById(R.id.btn_action_bar_select_all).performClick();
		ContactKey carl = new ContactKey("15550003", "xmpp.example");
		await("the message to Carl, acknowledged", () -> message(carl, 0) != null && message(carl, 0).getStatus() == 4);
		assertEquals(his, message(carl, 0).getContent());
		// The two-argument s3Object reads a bucket other than the app's own, where the forwarded
		// key is copied.
		assertTrue(run.s3Object("acme-mmc", his).length > 0); // copied to the media bucket
	}

	@Test
	public void aMessageFromBobShowsInTheChatListUnderHisNameWithAnUnreadBadge() {
		run.start("15550002");
		// Bob's client sends; the server forwards the messages to this user
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 201, "15550002_1", "hi");
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 201, "15550002_2", "hello");
		idle();
		TextView chats = run.main.tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_unseen_clips_number);
		// Two messages from one sender count as one unread chat on the tab, while the row's badge
		// counts both messages.
		assertEquals("1", chats.getText().toString()); // one chat unread
		assertEquals(View.VISIBLE, chats.getVisibility());
		View row = run.chatRows().getChildAt(0);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("hello", ((TextView) row.findViewById(R.id.contact_details_1)).getText().toString());
		TextView badge = (TextView) row.findViewById(R.id.tab_unread_msg_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
		// read in the chat its row opens, one divider above the unread: back on the tab, the badges are gone
		emoticonsLoaded(); // before which no chat opens
		row.performClick();
		Instrumentation screens = InstrumentationRegistry.getInstrumentation();
		// Android pauses the screen that is left when another opens; the test makes the same calls
		// itself, and resumes the main screen after the chat is paused, as the back key would.
		screens.callActivityOnPause(run.main);
		ChatHistoryActivity chat = run.open(ChatHistoryActivity.class);
		// dividers gives "position text": here the divider sits above row 0, since both messages
		// are unread.
		assertEquals("[0 2 unread messages]", dividers(chat));
		screens.callActivityOnPause(chat);
		screens.callActivityOnResume(run.main);
		assertEquals(View.INVISIBLE, run.chatRows().getChildAt(0).findViewById(R.id.tab_unread_msg_count).getVisibility());
		assertEquals(View.GONE, chats.getVisibility());
		// the read chat opened again after one more: one divider above it, where it stays as the user answers
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 201, "15550002_3", "again");
		idle();
		run.chatRows().getChildAt(0).performClick();
		screens.callActivityOnPause(run.main);
		chat = run.open(ChatHistoryActivity.class);
		// After two read messages and one new one, the divider sits above position 2.
		assertEquals("[2 1 unread message]", dividers(chat));
		((TextView) chat.findViewById(R.id.edit_chat_msg)).setText("yes");
		chat.findViewById(R.id.img_btn_chat_send).performClick();
		idle();
		// The user's reply goes below the divider without moving it.
		assertEquals("[2 1 unread message]", dividers(chat));
	}

	@Test
	public void aMessageFromBobOnThisDayOfAnEarlierMonthShowsItsDateNotToday() {
		run.start("15550002");
		// the device's clock, which Robolectric starts in 1970, set to this day a year ago as Bob's message comes
		Calendar then = Calendar.getInstance();
		then.add(Calendar.YEAR, -1);
		// The message is received under this clock, so its stored time is a year back.
		SystemClock.setCurrentTimeMillis(then.getTimeInMillis());
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 201, "15550002_1", "hi");
		idle();
		View row = run.chatRows().getChildAt(0);
		// The chat list shows a date older than today as day and short month.
		assertEquals(new SimpleDateFormat("dd MMM").format(then.getTime()), ((TextView) row.findViewById(R.id.msg_time)).getText().toString());
		emoticonsLoaded(); // before which no chat opens
		row.performClick();
		ChatHistoryActivity chat = run.open(ChatHistoryActivity.class);
		// Row 0 of the chat carries the date header, written out with the full month and year.
		TextView header = row(chat.findViewById(R.id.chat_list), 0).findViewById(R.id.msg_date_view);
		assertEquals(new SimpleDateFormat("dd MMMM yyyy").format(then.getTime()), header.getText().toString());
	}

	@Test
	public void clearHistoryInTheChatTabsMenuEmptiesTheChatList() {
		run.start("15550002");
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 201, "15550002_1", "hello");
		idle();
		assertEquals(1, run.chatRows().getCount());
		run.main.findViewById(R.id.btn_action_bar_options).performClick();
		View clear = run.main.findViewById(R.id.btn_fragment_menu_clear_history);
		assertEquals(View.VISIBLE, clear.getVisibility());
		// The menu's clear item asks first; the test confirms with the dialog's yes button.
		clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alert_yes).performClick();
		idle();
		ListView rows = run.chatRows();
		assertEquals(0, rows.getCount());
		// An empty list shows its hint, which sits in the list's parent.
		assertEquals("No history yet", ((TextView) ((View) rows.getParent()).findViewById(R.id.common_tab_top_hint_text_view)).getText().toString());
	}


	/** Contacts tab, Bob's profile, its chat button: the chat with Bob. */
	private ChatHistoryActivity openChatWithBob() {
		// No chat opens before the emoticon set has loaded.
		emoticonsLoaded();
		ListView contacts = run.main.getFragmentAt(0).getView().findViewById(R.id.common_tab_list);
		find(contacts.getChildAt(0), R.id.btn_contact_profile).performClick();
		ProfileViewActivity profile = run.open(ProfileViewActivity.class);
		// find returns only a view that is shown, so a hidden chat button fails here, not on a
		// null click.
		View chatButton = find(profile.getWindow().getDecorView(), R.id.img_btn_chat);
		assertNotNull(chatButton);
		chatButton.performClick();
		idle();
		return run.open(ChatHistoryActivity.class);
	}

	private void emoticonsLoaded() {
		// The stored version stays at the default "0" until the set has been saved.
		await("the emoticon set", () -> !"0".equals(run.app.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).getString("emoticonVerion", "0")));
	}

	/**
	 * Bob's client puts his photo and its thumbnail on S3 and sends the key, as the message at the
	 * position of the chat with him; waits until the app has downloaded it. Returns the key.
	 */
	private String photoFromBob(int position) throws IOException {
		// A key in the form that Bob's client uses: his country and number, then the file name.
		String his = "Live/IN_15550002/IMG_1_1.jpg";
		run.putS3Object(his, run.photo("his.jpg"));
		run.putS3Object(his.replace(".jpg", "_thumb.jpg"), run.photo("his_thumb.jpg"));
		ShadowXMPPClient.chatFrom("15550002", "12015550001@xmpp.example", 202, "15550002_2", his);
		idle();
		ContactKey bob = new ContactKey("15550002", "xmpp.example");
		// Status 6 is the read state, reached once the app has downloaded the photo.
		await("Bob's message, read (6)", () -> message(bob, position) != null && message(bob, position).getStatus() == 6);
		// Lets the screen run what it posted after the download before the caller reads its rows.
		idle();
		return his;
	}

	/** The stored message of the conversation at the position, as it is now. */
	private Profile message(ContactKey contact, int position) {
		// Reloads the conversation from the database, so each call returns the message as it is
		// stored now.
		run.client.friendsDataBase.statusTable.loadChats(contact);
		return run.client.friendsDataBase.statusTable.getChatAt(position, contact);
	}

	/** The chat's rows that show the unread divider, as "position text". */
	private static String dividers(ChatHistoryActivity chat) {
		ListView messages = chat.findViewById(R.id.chat_list);
		// Laying the list out at display height makes its children; each child's list position is
		// the first visible position plus its index.
		row(messages, 0);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < messages.getChildCount(); i++) {
			TextView divider = messages.getChildAt(i).findViewById(R.id.msg_unread_view);
			if (divider.getVisibility() == View.VISIBLE) {
				shown.add(messages.getFirstVisiblePosition() + i + " " + divider.getText());
			}
		}
		return shown.toString();
	}

	/** The chat's last row, laid out. */
	private static View lastRow(ChatHistoryActivity chat) {
		// The list gets its children only when the screen is laid out; the last child is the
		// bottom row shown.
		layout(chat);
		ListView list = chat.findViewById(R.id.chat_list);
		return list.getChildAt(list.getChildCount() - 1);
	}
}
