package com.selririx.android.cliyp;

import static com.selririx.android.cliyp.AppRun.find;
import static com.selririx.android.cliyp.AppRun.idle;
import static com.selririx.android.cliyp.AppRun.layout;
import static com.selririx.android.cliyp.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Instrumentation;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.ContactStatusTable;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Groups as a user has them, from the app's start: Bob (15550002) and Carl (15550003) are friends
 * synced through the core's stand-in, which keeps the groups and carries their messages.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	@ClassRule
	public static final AppServers SERVERS = new AppServers();

	private final AppRun run = new AppRun();

	@Test
	public void aGroupWithBobAndCarlIsCreatedOnTheServerAndListedInTheChatTab() {
		String id = createTeam();
		Playlist group = run.client.friendsDataBase.groupTable.getGroupWithMembers(id);
		assertEquals("Team", group.getTitle());
		assertEquals(13, group.getActiveType()); // no longer pending (11): the server announced it (302)
		List<String> members = new ArrayList<>();
		for (Listing member : group.getItems()) {
			members.add(member.getContactId());
		}
		members.sort(null);
		assertEquals(List.of("12015550001", "15550002", "15550003"), members);
		View row = run.chatRows().getChildAt(0);
		assertEquals("Team", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("You added Carl", ((TextView) row.findViewById(R.id.contact_details_1)).getText().toString());
	}

	@Test
	public void groupInfoShowsTheGroupAndItsThreeMembers() {
		createTeam();
		ViewGroupInfo info = openInfo(openTeamChat());
		assertEquals("Team", ((TextView) info.findViewById(R.id.group_name)).getText().toString());
		assertEquals(" (3)", ((TextView) info.findViewById(R.id.participants_count)).getText().toString());
		assertEquals(3, ((ListView) info.findViewById(R.id.members_list)).getAdapter().getCount());
	}

	@Test
	public void groupInfoHiddenByTheHomeKeyTakesTheChatMessagesAgainOnlyOnceItShowsAgain() {
		createTeam();
		ViewGroupInfo info = openInfo(openTeamChat());
		assertSame(info, ReflectionHelpers.getField(run.client, "chatListener")); // it shows: the client tells it of messages
		Instrumentation screens = InstrumentationRegistry.getInstrumentation();
		screens.callActivityOnPause(info); // the home key
		screens.callActivityOnStop(info);
		// no screen of the app shows, so no screen of it hears of messages (nothing the user sees tells it)
		assertNotSame("the hidden group info is still the client's chat listener", info, ReflectionHelpers.getField(run.client, "chatListener"));
		screens.callActivityOnRestart(info); // back to the app
		screens.callActivityOnStart(info);
		screens.callActivityOnResume(info);
		assertSame(info, ReflectionHelpers.getField(run.client, "chatListener"));
	}

	@Test
	public void theAdminAddsCarlToAGroupOfBob() {
		String id = createGroup(0);
		ViewGroupInfo info = openInfo(openTeamChat());
		assertEquals(View.VISIBLE, info.findViewById(R.id.add_participants_text).getVisibility()); // this user is the admin
		info.findViewById(R.id.add_participants_layout).performClick();
		EditGroupContactsActivity pick = run.open(EditGroupContactsActivity.class);
		find(row(pick.findViewById(R.id.common_list), 1), R.id.btn_contact_profile).performClick();
		pick.findViewById(R.id.btn_action_bar_next).performClick();
		idle(); // the server takes the request
		assertEquals(3, run.client.friendsDataBase.groupTable.getGroupWithMembers(id).getItems().size());
		openTeamChat(); // the group's chat again, which marks it read and reloads the chat list
		assertEquals("You added Carl", ((TextView) run.chatRows().getChildAt(0).findViewById(R.id.contact_details_1)).getText().toString());
	}

	@Test
	public void aGroupThisUserLeftKeepsItsRowAsLeftUntilTheUserDeletesIt() {
		createTeam();
		ViewGroupInfo info = openInfo(openTeamChat());
		View leave = info.findViewById(R.id.exit_group_layout);
		assertEquals(View.VISIBLE, leave.getVisibility());
		leave.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alert_yes).performClick();
		idle(); // the server takes the request
		run.open(MainFragmentActivity.class);
		ChatHistoryActivity chat = openTeamChat(); // which reloads the chat list
		assertEquals(View.VISIBLE, chat.findViewById(R.id.txt_extited_group).getVisibility()); // no longer a member
		assertEquals(View.VISIBLE, openInfo(chat).findViewById(R.id.delete_group_layout).getVisibility());
		assertEquals("Team", ((TextView) run.chatRows().getChildAt(0).findViewById(R.id.contact_name)).getText().toString());
		run.chatRows().getChildAt(0).performLongClick(); // the row selected, then deleted
		find(run.main.getWindow().getDecorView(), R.id.btn_action_bar_delete).performClick(); // shown once a row is selected
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alert_yes).performClick();
		assertEquals(0, run.client.friendsDataBase.statusTable.getChatHistoryCount());
	}

	@Test
	public void aGroupBobRemovedThisUserFromIsDeletedWithItsChat() {
		run.start("15550002", "15550003");
		String id = ShadowXMPPClient.groupFrom("15550002", "Bob's", "12015550001", "15550003");
		idle();
		ShadowXMPPClient.removeFrom("15550002", id, "12015550001");
		idle();
		ChatHistoryActivity chat = openTeamChat();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.txt_extited_group).getVisibility());
		ViewGroupInfo info = openInfo(chat);
		View delete = info.findViewById(R.id.delete_group_layout);
		assertEquals(View.VISIBLE, delete.getVisibility()); // instead of leave: Bob took this user out
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alert_yes).performClick();
		idle();
		assertNull(run.client.friendsDataBase.groupTable.getGroup(id));
		assertEquals(0, run.client.friendsDataBase.statusTable.getChatHistoryCount());
	}

	@Test
	public void aGroupMessageGoesOutAndAMembersReplyIsFiledInTheGroupLinkedToTheMessageItAnswers() {
		String id = createTeam();
		ChatHistoryActivity chat = openTeamChat();
		((TextView) chat.findViewById(R.id.edit_chat_msg)).setText("hi all");
		chat.findViewById(R.id.img_btn_chat_send).performClick();
		idle();
		ContactStatusTable chats = run.client.friendsDataBase.statusTable;
		chats.loadGroupChats(id);
		Profile sent = chats.getGroupChatAt(chats.getGroupChatCount(id) - 1, id);
		assertEquals("hi all", sent.getContent());
		assertEquals(4, sent.getStatus()); // the server took it
		// Bob's client posts to the group, then answers that post; the server forwards both
		ShadowXMPPClient.chatFrom("15550002", id, 221, "15550002_1", "hello");
		ShadowXMPPClient.chatFrom("15550002", id, 208, "15550002_2", "hello again", "act_chat_id", "15550002_1");
		idle();
		Cursor reply = run.client.friendsDataBase.query("chatDetails", "msgId=?", new String[] {"15550002_2"}, null);
		reply.moveToFirst();
		assertEquals(id, reply.getString(reply.getColumnIndex("contactId")));
		assertEquals("15550002_1", reply.getString(reply.getColumnIndex("replyTo")));
		reply.close();
	}

	/**
	 * The chat tab's create-group button, Bob and Carl picked, the name "Team": the group the app
	 * made, once the server has answered.
	 */
	private String createTeam() {
		return createGroup(0, 1);
	}

	/** A group "Team" made as createTeam does, of the friends at the given rows (Bob 0, Carl 1). */
	private String createGroup(int... friendRows) {
		run.start("15550002", "15550003");
		run.chatRows();
		View create = run.main.findViewById(R.id.btn_action_bar_create_group);
		assertEquals(View.VISIBLE, create.getVisibility());
		create.performClick();
		EditGroupContactsActivity pick = run.open(EditGroupContactsActivity.class);
		ListView friends = pick.findViewById(R.id.common_list);
		for (int friend : friendRows) {
			find(row(friends, friend), R.id.btn_contact_profile).performClick();
		}
		pick.findViewById(R.id.btn_action_bar_next).performClick();
		AddNewGroup name = run.open(AddNewGroup.class);
		((TextView) name.findViewById(R.id.group_name)).setText("Team");
		name.findViewById(R.id.btn_action_bar_next).performClick();
		idle();
		return name.getIntent().getStringExtra("addGroupId");
	}

	/** The first row in the chat tab (a group's), tapped: the group's chat. */
	private ChatHistoryActivity openTeamChat() {
		find(run.chatRows().getChildAt(0), R.id.btn_contact_profile).performClick();
		return run.open(ChatHistoryActivity.class);
	}

	/** The chat's title tapped: the group's info. */
	private ViewGroupInfo openInfo(ChatHistoryActivity chat) {
		chat.findViewById(R.id.action_bar_title_view).performClick();
		return run.open(ViewGroupInfo.class);
	}
}
