/*
 * Lists the contacts marked blocked in the local member table and lets the user pick some and
 * unblock them. Taps select or deselect contacts in the adapter's selectedContacts map, and the
 * two selection callbacks switch the options button between dimmed and enabled to match it.
 * Unblocking needs a non-empty selection, a network connection and login status 0, then a
 * confirmation. Confirming updates each contact locally, sends an unblock request for it and
 * reloads the list. When the list count reaches zero before any click, a one-time alert offers
 * only OK and closes the screen.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.ContactsListAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class EditBlockedCliypContactsActivity extends BaseActivity implements View.OnClickListener, TextListener, ContactListListener
{
	/**
	 * Taken from the XMPP client singleton in onCreate; it supplies the friends database and sends
	 * the unblock requests.
	 */
	private XMPPClient						xmppClient;
	private ListView						listView		= null;
	private ContactsListAdapter				adapter			= null;
	/**
	 * Cleared on the first onClick and after the empty alert is shown. So the "no blocked
	 * contacts" alert appears at most once, and not after the user has acted, for example when
	 * unblocking the last contact drops the count to zero.
	 */
	boolean									showEmptyAlert	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(this.getAssets());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contacts_list_view);
		initActionBar(this);

		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		xmppClient = XMPPClient.getInstanse();

		listView = (ListView) findViewById(R.id.common_list);

		// The list is read once here and read again only after an unblock is confirmed.
		ArrayList<ContactInfo> contacts = xmppClient.friendsDataBase.memberTable.listBlockedContacts();
		adapter = new ContactsListAdapter(this, contacts, this);
		listView.setAdapter(adapter);

		titleView.setText(getResources().getString(R.string.str_blocked_contacts));
		// The options button starts at alpha 128 of 255 and unclickable; onContactClick raises it
		// to 255 and makes it clickable once something is selected.
		optionsButton.setBackgroundResource(R.drawable.action_bar_unblock_multistate);
		optionsButton.getBackground().setAlpha(128);
		optionsButton.setClickable(false);
		optionsButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish()
	{
		super.finish();
		// The cliyp filter lives in the shared friends database, so it is reset to empty on exit
		// so the search text is not carried over.
		applySearchFilter("");
	}

	/**
	 * Collapses the search view if one exists, then runs onClose; onResume calls it on every
	 * return to the foreground.
	 */
	private void resetSearch()
	{
		if (searchView != null)
		{
			searchView.setIconified(true);
		}
		onClose();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resetSearch();
	}

	@Override
	public void onClick(View view)
	{
		Logger2.logInfo("here id is " + view.getId());
		// Any click routed here turns off the empty-list alert for the rest of this screen's life.
		showEmptyAlert = false;

		switch (view.getId())
		{
			case R.id.btn_action_bar_back:
			{
				resetSearch();
				finish();
			}
				break;
			case R.id.btn_action_bar_options:
			{
				// Guards the unblock flow: with nothing selected only a prompt is shown.
				if (adapter.selectedContacts.size() == 0)
				{
					DevUtil.showAlertDialog(EditBlockedCliypContactsActivity.this, getResources().getString(R.string.msg_select_your_friend));
					return;
				}

				// Unblocking goes ahead only with a network connection and getLoginStatus() equal
				// to 0; either failure shows the same connection message.
				if (!DevUtil.isNetworkConnected(getApplicationContext()) || xmppClient.getLoginStatus() != 0)
				{
					DevUtil.showAlertDialog(this, getResources().getString(R.string.failed_due_to_internet_conn));
					return;
				}

				LayoutInflater inflater = LayoutInflater.from(EditBlockedCliypContactsActivity.this);
				View view2 = inflater.inflate(R.layout.custom_alert_view, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog is created first and then given the inflated custom layout, whose
				// message, yes and cancel views are looked up from that layout.
				final AlertDialog alertDialog = builder.create();
				alertDialog.setView(view2);
				TextView messageView = (TextView) view2.findViewById(R.id.txt_alert);
				final String msg = getResources().getString(R.string.msg_unblock_warning);
				messageView.setText(msg);
				Button yesButton = (Button) view2.findViewById(R.id.btn_alert_yes);
				Button cancelButton = (Button) view2.findViewById(R.id.btn_alert_cancel);
				FontHelper.setRobotoRegular(yesButton);
				FontHelper.setRobotoRegular(cancelButton);
				FontHelper.setRobotoRegular(messageView);

				yesButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramView)
					{
						alertDialog.dismiss();

						// Unblock every selected contact, then reload the blocked list
						Iterator<Map.Entry<String, ContactInfo>> list = adapter.selectedContacts.entrySet().iterator();

						while (list.hasNext())
						{
							Map.Entry<String, ContactInfo> entry = list.next();
							String key = entry.getKey();
							ContactInfo friend = entry.getValue();
							Logger2.logInfo("Selected friend name = " + friend.getJid() + " id = " + key);
							// The local block flag is cleared before the request is sent. The
							// reload below reads the same member table, so this local update is
							// what removes the contact from the list.
							xmppClient.friendsDataBase.memberTable.setBlockStatus(friend, false);
							ContactKey jid = new ContactKey(friend.getJid(), friend.getHost());
							xmppClient.unblockContactRequest(jid);
						}

						ArrayList<ContactInfo> contacts = xmppClient.friendsDataBase.memberTable.listBlockedContacts();
						// The adapter gets the fresh blocked list and is notified, so unblocked
						// contacts disappear at once.
						adapter.setContacts(contacts);

						adapter.notifyDataSetChanged();
						// The button goes back to its dimmed, disabled state until a new selection
						// is made.
						optionsButton.getBackground().setAlpha(128);
						optionsButton.setClickable(false);

						DevUtil.showAlertDialog(EditBlockedCliypContactsActivity.this, getResources().getString(R.string.msg_unblock_done));

					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						alertDialog.dismiss();
					}
				});

				alertDialog.show();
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
		// Enables the options button once the selection is non-empty. onContactDeselected is the
		// matching path that disables it.
		if (adapter.selectedContacts.size() > 0)
		{
			optionsButton.getBackground().setAlpha(255);
			optionsButton.setClickable(true);
		}
	}

	@Override
	public
			void
			onContactDeselected(Listing contact)
	{
		// Ignores its argument and checks only the selection size, so onSearchTextChanged can call
		// it with null after clearing the selection.
		if (adapter.selectedContacts.size() == 0)
		{
			optionsButton.getBackground().setAlpha(128);
			optionsButton.setClickable(false);
		}
	}

	@Override
	public
			void
			onProfileClick(Listing contact)
	{
	}

	/**
	 * Narrows the database's cliyp filter and notifies the adapter so the visible rows follow it.
	 */
	private void applySearchFilter(String searchString)
	{
		xmppClient.friendsDataBase.setCliypFilter(searchString);
		adapter.notifyDataSetChanged();
	}

	@Override
	public
			void
			onSearchTextChanged(final String string)
	{
		// The selection is emptied before filtering so contacts hidden by the filter cannot stay
		// selected. The null deselect call then dims the button because the size is now 0.
		adapter.selectedContacts.clear();
		onContactDeselected(null);
		applySearchFilter(string);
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
		// Fires only for an empty list while the flag is still set. It shows a modal alert whose
		// only visible button, OK, dismisses it and finishes the activity.
		if (size == 0 && showEmptyAlert)
		{
			final String msg = getResources().getString(R.string.msg_no_blocked_contacts);
			Logger2.logInfo("message = " + msg);

			LayoutInflater inflater = LayoutInflater.from(EditBlockedCliypContactsActivity.this);
			View view = inflater.inflate(R.layout.custom_alert_view, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setView(view);
			TextView messageView = (TextView) view.findViewById(R.id.txt_alert);
			messageView.setText(msg);
			Button yesButton = (Button) view.findViewById(R.id.btn_alert_yes);
			Button cancelButton = (Button) view.findViewById(R.id.btn_alert_cancel);
			yesButton.setText(getResources().getString(R.string.str_ok));
			// Cancel is hidden, but it still gets a listener that behaves the same as OK.
			cancelButton.setVisibility(View.GONE);
			FontHelper.setRobotoRegular(yesButton);
			FontHelper.setRobotoRegular(cancelButton);
			FontHelper.setRobotoRegular(messageView);

			yesButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramView)
				{
					alertDialog.dismiss();
					finish();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertDialog.dismiss();
					finish();
				}
			});
			Logger2.logInfo("alertDialog = " + alertDialog);
			alertDialog.show();
			// Cleared right after showing, so later zero counts do not open a second alert.
			showEmptyAlert = false;
		}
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
