/*
 * Lets the user pick contacts for a group, either a new one or an existing one when
 * launchedForEdit is set. It starts or attaches to the XMPP client and registers as its login and
 * call listener. Selected contacts are kept in the adapter's selectedContacts map and shown as
 * chips in a horizontal strip, and the Next button is shown while that map is non-empty. Next
 * either passes the selected ids to AddNewGroup under request code 400 or sends an add-member
 * request and returns RESULT_OK. Each SearchView query change clears the selection and chips
 * before applying the filter to both database filters and the adapter.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.contacts.ContactListAdapter;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Iterator;

public class EditGroupContactsActivity extends BaseActivity implements View.OnClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener, TextListener, ContactListListener,
		SessionListener, StanzaFilter, ServiceCallbacks
{
	/**
	 * Holds one chip per selected contact; each chip's tag is that contact's id, which is how the
	 * chips are found again on deselect.
	 */
	LinearLayout			selectedMembersLayout;
	HorizontalScrollView	scrollView;

	private XMPPClient		xmppClient;
	private Intent			intent;
	private Activity		activity;

	private ListView		listView		= null;
	private ContactListAdapter		adapter			= null;

	private ArrayList<Listing>	participants	= null;

	/**
	 * Read from the "launchedForEditGroup" extra; it sets the title source and which branch the
	 * Next button takes.
	 */
	boolean					launchedForEdit	= false;
	boolean					launchedForNewGroup = false;
	private String groupId = null;
	/**
	 * Set only when creating a group; it stays null when editing.
	 */
	String newGroupId=null;
	private String				countryCode		= null;
	private String				userName		= null;

	// View id given to the selected-member chips
	private final int			removeMemberId	= 123;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(this.getAssets());
		super.onCreate(savedInstanceState);

		intent = getIntent();
		activity = this;
		launchedForEdit = intent.getBooleanExtra("launchedForEditGroup", false);

		setContentView(R.layout.contacts_list_view);
		initActionBar(this);

		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		xmppClient = XMPPClient.getInstanse();
		// With no running client a new one is started with this activity as its listener;
		// otherwise this activity registers with the existing one. In both cases the XMPP service
		// is then started.
		if (xmppClient == null)
		{
			xmppClient = XMPPClient.startXMPPClient(getApplicationContext());
			xmppClient.startXMPP(this);
		}
		else
		{
			xmppClient.registerLoginlistener(this);
		}
		xmppClient.startXMPPService();
		XMPPClient.uiStarted = true;

		if (titleView != null)
		{
			if (launchedForEdit)
			{
				// The group id from the extra is used to fetch the group for the title, and the
				// same id is passed to the adapter below.
				groupId = intent.getStringExtra("launchedForGroupId");

				Playlist group = xmppClient.friendsDataBase.groupTable.getGroup(groupId);

				titleView.setText(group.getTitle());

			}
			else
			{
				titleView.setText(getResources().getString(R.string.str_new_group));
				// Built from this user's id and the clock, for example id "u42" at 1000 ms gives
				// "g_u42_1000".
				newGroupId="g_"+xmppClient.getMyID()+"_"+System.currentTimeMillis();
			}

		}
		TextView subTitleView = (TextView) toolbar.findViewById(R.id.txt_action_bar_sub_title);
		subTitleView.setText(getResources().getString(R.string.str_add_participants));
		subTitleView.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.common_list);
		
		// Receives groupId, which is null when creating a new group.
		adapter = new ContactListAdapter(this, listView, groupId, this);
		
		listView.setAdapter(adapter);

		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
			nextButton.setText(getResources().getString(R.string.str_next));
			// Next stays hidden until the first contact is selected.
			nextButton.setVisibility(View.GONE);
		}

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager mgr = getWindowManager();
		mgr.getDefaultDisplay().getMetrics(dm);

		setupSearch(this, this);

		Logger2.logInfo("dp value = " + dm.densityDpi);

		participants = new ArrayList<Listing>();

		selectedMembersLayout = (LinearLayout) findViewById(R.id.selected_group_members);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
	}

	@Override
	protected void onResume()
	{
		// Re-registers as login listener on every resume, before the super call.
		xmppClient.registerLoginlistener(this);
		super.onResume();
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		countryCode = preferences.getString("countryISOCode", "IN");
		userName = preferences.getString("username", null);
		// Missing or empty username or country code closes the screen; the country code defaults
		// to "IN" when the key is absent. Only when both are set does the activity register for
		// call callbacks.
		if (userName == null || (userName != null && userName.length() == 0) || userName.equals("") || countryCode == null || (countryCode != null && countryCode.length() == 0)
				|| countryCode.equals(""))
		{
			finish();
		}
		else
		{
			xmppClient.registerCallListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		Logger2.logInfo("onActivityResult is there requestCode = " + requestCode + "  resultCode = " + resultCode);
		// resultCode 101 is checked before the request code, so it refreshes the list whatever the
		// request. Request 400, the AddNewGroup launch, closes this picker as well when it returns
		// RESULT_OK.
		if (resultCode == 101)
		{
			adapter.notifyDataSetChanged();
		}
		else if (requestCode == 400 && resultCode == RESULT_OK)
		{
			finish();
		}
	}

	@Override
	public
			void
			onClick(View view)
	{
		int id = view.getId();
		Logger2.logInfo("here id is " + id + " sall = 2131624133");

		switch (id)
		{
			case R.id.btn_action_bar_back:
			{
				finish();
			}
				break;
			case R.id.btn_action_bar_next:
			{
				// Skips the work if the activity is already finishing, so a second tap during
				// shutdown does nothing.
				if (!isFinishing())
				{
					ArrayList<String> str_participants = new ArrayList<String>();

					ArrayList participantsForRequest = new ArrayList();
					// Walks the selected keys once and fills two lists in the same order: the key
					// strings for the intent and the mapped contact objects for the request.
					Iterator<String> list = adapter.selectedContacts.keySet().iterator();
					Object contact;
					String title;
					while (list.hasNext())
					{
						title = list.next();
						str_participants.add(title);
						contact=adapter.selectedContacts.get(title);
						participantsForRequest.add(contact);
					}

					// For a new group the ids go to AddNewGroup with CLEAR_TOP, and this screen
					// waits for result code 400 before it closes.
					if (!launchedForEdit)
					{
						Intent intent = new Intent();
						intent.setClass(this, AddNewGroup.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("addGroupId", newGroupId);
						intent.putExtra("addGrpMemberList", str_participants);
						intent.putExtra("addGroupLaunchedFor", "CREATING");
						startActivityForResult(intent, 400);
					}
					else
					{
						if(groupId!=null)
						{
							// With a known group id the chosen contacts are sent as an add-member
							// request for that group.
							XMPPClient.getInstanse().addMemberToGroup(groupId,participantsForRequest);
						}
						else
						{
							byte []data=new byte [] {0};
							XMPPClient.getInstanse().createNewGroup(newGroupId,"test_"+System.currentTimeMillis(),"working",newGroupId+".jpg",participantsForRequest,data);
						}
						
						Intent sendResult = new Intent();
						// RESULT_OK tells the launching screen the members were submitted; this
						// activity then closes.
						setResult(RESULT_OK, sendResult);
						finish();
					}
				}
			}
				break;

			case removeMemberId:
				// A selected member chip was tapped: drop it and deselect the contact
				String title = (String) view.getTag();
				// The tapped view is the chip itself; removing the last chip also hides Next and
				// the strip.
				selectedMembersLayout.removeView(view);
				if (selectedMembersLayout.getChildCount() == 0 && nextButton != null)
				{
					nextButton.setVisibility(View.GONE);
					selectedMembersLayout.setVisibility(View.GONE);

				}

				// The chip tag is rebuilt into a ContactKey with the configured XMPP host to find
				// the listing. Its contact id is the key removed from the selection map.
				ContactKey jid=new ContactKey(title,ServerConfig.xmppHost);

				XMPPClient xmppClient = XMPPClient.getInstanse();
				Listing tempContact = xmppClient.friendsDataBase.getContactById(jid);
				ContactListAdapter contactsListAdapter = adapter;
				if (tempContact != null)
				{
					contactsListAdapter.selectedContacts.remove(tempContact.getContactId());
					contactsListAdapter.notifyDataSetChanged();
				}
				break;
			default:
			{
				super.onClick(view);
			}
		}
	}

	@Override
	public
			void
			onContactClick(Listing contact)
	{

		hideOptionsMenu();

		adapter.notifyDataSetChanged();
		Logger2.logInfo("selected setting to visable count = " + adapter.selectedContacts.size());
		// Next and the strip are shown as soon as the selection is non-empty, and then the chip
		// for the tapped contact is appended.
		if (adapter.selectedContacts.size() != 0 || adapter.selectedContacts.size() != 0)
		{
			if (nextButton != null)
			{
				Logger2.logInfo("setting to visable");
				nextButton.setVisibility(View.VISIBLE);
				selectedMembersLayout.setVisibility(View.VISIBLE);
			}
		}

		// The chip is tagged with the contact id, which is what onContactDeselected compares
		// against, and its clicks come back to this activity.
		final GroupMemberView groupMember = new GroupMemberView(this, contact);
		groupMember.setOnClickListener(this);
		groupMember.setTag(contact.getContactId());
		TextView name = (TextView) groupMember.findViewById(R.id.child_name);
		
		name.setText(contact.getNickName());
		
		selectedMembersLayout.addView(groupMember);

		Runnable scroller = new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.fullScroll(View.FOCUS_RIGHT);
			}
		};
		// A 100 ms delay lets the new chip be laid out before scrolling to the right end, so the
		// newest chip is visible.
		scrollView.postDelayed(scroller, 100);

	}

	@Override
	public
			void
			onContactDeselected(Listing contact)
	{
		hideOptionsMenu();

		if (contact != null)
		{
			View view;
			// The child count is taken once, which is safe because the loop breaks right after the
			// one matching removal.
			final int childCount = selectedMembersLayout.getChildCount();
			if (childCount > 0)
			{
				for (int i = 0; i < childCount; i++)
				{
					view = selectedMembersLayout.getChildAt(i);
					if (view != null)
					{
						String t = (String) view.getTag();
						if (t != null)
							if (t.equals(contact.getContactId()))
							{
								selectedMembersLayout.removeView(view);
								break;
							}
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		// Hides Next and the strip once the last selection is gone.
		if (adapter.selectedContacts.size() == 0 && adapter.selectedContacts.size() == 0 && nextButton != null)
		{
			nextButton.setVisibility(View.GONE);
			selectedMembersLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public
			void
			onProfileClick(Listing group)
	{
	}

	@Override
	public
			void
			loginNotificationReceived(int statusCode)
	{
	}

	@Override
	public
			void
			rosterRequestCompleted()
	{
		Logger2.logInfo("rosterRequestCompleted reched ");
		adapter.notifyDataSetChanged();
	}

	@Override
	public
			void
			callRequestCompleted()
	{
		// Dismisses and clears any progress dialog held by the base class, then refreshes the
		// list.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public
			void
			callRequestFailed(int statusCode, CallInfo call)
	{
		final int status = statusCode;

		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Status -3 means the user is unavailable, -2 means not a cliyp user and opens an invite
		// dialog, -4 means the server is unreachable and -5 means busy. Any other code shows the
		// connection-failure message.
		if (status == -3)
		{
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_not_available));
		}
		else if (status == -2)
		{
			// Falls back to the contact id when the call has no contact name.
			String msg = String.format(getResources().getString(R.string.str_not_cliyp_user), (call.getContactName() == null ? call.getContactId() : call.getContactName()));
			DevUtil.showInviteDialog(this, msg, " +" + call.getContactId());
		}
		else if (status == -4)
		{
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_unable_to_reach_server));
		}
		else if (status == -5)
		{
			DevUtil.showThemedAlertDialog(this, getResources().getString(R.string.str_error_usr_busy));
		}
		else
		{
			DevUtil.showAlertDialog(EditGroupContactsActivity.this, getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public
			void
			mediaMessageSendStatusChanged()
	{
		adapter.notifyDataSetChanged();

	}

	@Override
	public
			void
			mediaMessageReceived()
	{
		adapter.notifyDataSetChanged();
	}

	@Override
	public
			boolean
			onChatMessageStored(Profile stanza)
	{
		adapter.notifyDataSetChanged();
		return false;
	}

	private void refreshContacts(String string)	
	{
		// The non-cliyp filter is set before the cliyp filter. The adapter gets the same text so it stays in
		// step with the database filter.
		xmppClient.friendsDataBase.setNonCliypFilter(string);
		xmppClient.friendsDataBase.setCliypFilter(string);
		adapter.setFilterText(string);
		adapter.notifyDataSetChanged();
	}

	@Override
	public
			boolean
			onQueryTextSubmit(String query)
	{
		Logger2.logInfo("search query = " + query);
		hideOptionsMenu();
		// Every query event first drops the selection and chips, so selections never outlive a
		// change of search text.
		resetSearch();
		refreshContacts(query);
		return super.onQueryTextSubmit(query);
	}

	@Override
	public
			boolean
			onQueryTextChange(String newText)
	{

		Logger2.logInfo("search newText = " + newText);
		hideOptionsMenu();
		resetSearch();
		refreshContacts(newText);
		return super.onQueryTextChange(newText);
	}

	@Override
	public
			boolean
			onClose()
	{
		hideOptionsMenu();
		resetSearch();
		// Closing the search passes null, which clears both database filters and the adapter's
		// filter text.
		refreshContacts(null);
		return super.onClose();
	}

	private void resetSearch()
	{
		// Clears the selection map together with its chips and hides Next, keeping the three in
		// step.
		adapter.selectedContacts.clear();
		if (selectedMembersLayout != null)
		{
			selectedMembersLayout.removeAllViews();
			selectedMembersLayout.setVisibility(View.GONE);
		}
		if (nextButton != null)
		{
			nextButton.setVisibility(View.GONE);
		}
	}

	@Override
	public
			boolean
			onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public
			void
			onSearchTextChanged(String string)
	{
		
		// Unlike the SearchView callbacks, this path filters without clearing the current
		// selection.
		refreshContacts(string);
	}

	@Override
	public
			void
			onInviteFriend(Listing contact)
	{
	}

	@Override
	public
			void
			onCountChanged(int size)
	{
	}

	@Override
	public
			void
			onAddContactClick()
	{
	}

	@Override
	public
			void
			onInviteViewClick()
	{
	}

	
}
