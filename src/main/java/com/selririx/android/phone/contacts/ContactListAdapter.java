/*
 * Turns the contacts of the XMPPClient friends database into list rows, and turns taps on those
 * rows into selection changes or listener callbacks. getView inflates or reuses a row, hangs one
 * ViewHolder on the row and on its clickable children, and fills it with the contact at that
 * position. The contact's name is shown with the filter match in bold, and its picture comes from
 * embedded status-photo bytes, the shared bitmap cache or an asynchronous BitmapLoadTask. onClick
 * and onLongClick read the ViewHolder back from the clicked view's tag and use its recordIndex to
 * fetch the contact again, changing the selectedContacts map that getView uses to colour rows.
 * onBitmapLoaded sets a loaded picture only if the row still shows the same photo URI.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.android.model.Listing;
import com.selririx.android.model.Ticket;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.emojicon.EmojiconTextView;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapts the contacts of the XMPPClient friends database into list rows. Selection and group
 * membership are tracked in maps keyed by each contact's getContactId.
 */
public final class ContactListAdapter extends ArrayAdapter implements
		View.OnClickListener, View.OnLongClickListener, BitmapLoadListener,
		Serializable {

	/**
	 * Caches a row's child views so a reused row needs no lookups. The same instance is set as the
	 * tag of the row and of each clickable child, so any click handler can reach recordIndex and
	 * the other views.
	 */
	public final class ViewHolder {
		public View rootView = null;
		public ImageButton selectionButton = null;
		public TextView nameText = null;
		public TextView typeText = null;
		public TextView timeText = null;
		public ImageButton profileButton = null;
		public ImageButton profilePicButton = null;
		public ImageButton infoButton = null;
		public ImageView msgStatusIcon = null;
		public ImageView msgStatusAnimIcon = null;
		public View messageStateView = null;
		public ProgressBar messageProgressBar = null;
		public TextView detailsText = null;
		public ImageView contentTypeIcon = null;
		/**
		 * Stays -1 until getView binds a contact, and onClick ignores rows whose index is
		 * negative.
		 */
		public int recordIndex = -1;
		/**
		 * Photo URI that the row is waiting for. onBitmapLoaded compares it with the loaded URI,
		 * and null means no load should be applied.
		 */
		public String photoUri = null;
		public View categoryTitleView = null;
		public TextView categoryTitle = null;
		public View detailsView = null;
		public TextView unreadCountText = null;
		public Button inviteButton = null;
	}

	ListView listView = null;
	private Activity activity;
	private ContactListListener actionListener;
	private XMPPClient xmppClient = null;
	/**
	 * An empty or null value turns off name highlighting in getView.
	 */
	private String filterText = "";
	private String groupId;
	private boolean multiSelectEnabled = true;
	/**
	 * Selected contacts keyed by getContactId. An entry here gives the row the selection colour
	 * and the visible selection button.
	 */
	public HashMap<String, Listing> selectedContacts;
	/**
	 * Contacts already in the group, keyed by getContactId. They get the member colour, and
	 * onClick ignores their rows.
	 */
	public HashMap<String, Listing> members;

	public ContactListAdapter(Activity activity, ListView listViewObj,
			String groupId, ContactListListener inDelegate) {
		// Counts and items come from the friends database through the overridden getCount, getItem
		// and getView, not from ArrayAdapter's own list.
		super(activity.getApplicationContext(), R.layout.contact_list_item);
		// Every row gets this id, which lets onLongClick tell a row apart from its child buttons,
		// whose ids come from the layout.
		itemViewId = 124;
		this.activity = activity;
		this.actionListener = inDelegate;
		this.groupId = groupId;
		xmppClient = XMPPClient.getInstanse();
		members = new HashMap<String, Listing>();
		listView = listViewObj;
		// With a null groupId the members map stays empty, so no row is shown as a member and no
		// click is ignored for membership.
		if (groupId != null) {
			ArrayList<Listing> contact = xmppClient.friendsDataBase.groupTable
					.getMembersForGroup(groupId);

			for (int i = 0; i < contact.size(); i++) {
				// If two entries share a contact id, the later one replaces the earlier.
				members.put(contact.get(i).getContactId(), contact.get(i));
			}
		}

		selectedContacts = new HashMap<String, Listing>();
	}

	@Override
	public final int getCount() {
		// The count is read from the database on every call, and ListView calls this often, so
		// onCountChanged can be sent many times with the same value.
		int mContactCount = xmppClient.getFriendsDataBase().countFriends();
		
		Logger2.logInfo("Cliyp Count ==== " + mContactCount);

		if (actionListener != null) {
		    Logger2.logInfo("FORWARDCASE contact Handler not null ");
		    actionListener.onCountChanged(mContactCount);
		}
		
		return mContactCount;
	}

	@Override
	public final Object getItem(int i) {
		Logger2.logInfo("called get item");
		// Position i is looked up in statusTable as a Ticket, whereas getView looks up the same
		// position with getCliypContact.
		return xmppClient.getFriendsDataBase().statusTable.getTicket(i);
	}

	// id given to every list row view
	private final int itemViewId;

	/**
	 * Binds the contact at position to a row. Any exception is caught and the row is still
	 * returned, so a failure leaves a row that is only partly filled rather than crashing the
	 * list.
	 */
	@Override
	public final View getView(int position, View listItem, ViewGroup parent) {
		Bitmap bitmap = null;
		ViewHolder viewHolder = null;
		View v = listItem;
		try {				
				
			// Setup runs only for a new row: inflate, find the children, register this adapter as
			// listener and tag the views with the holder. A reused row just reads its holder back
			// from the tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the layout parameters come from the ListView when
				// the row is attached.
				v = vi.inflate(R.layout.contact_list_item, null, false);
				viewHolder = new ViewHolder();
				Logger2.logInfo("viewHolder " + viewHolder);	
				
				viewHolder.rootView = v;
                viewHolder.profileButton = (ImageButton) v.findViewById(R.id.btn_contact_profile);
                viewHolder.profilePicButton = (ImageButton) v.findViewById(R.id.btn_contact_profile_pic);
                viewHolder.msgStatusIcon = (ImageView) v.findViewById(R.id.btn_msg_status);
                viewHolder.msgStatusAnimIcon = (ImageView) v.findViewById(R.id.btn_msg_status_ani);
                viewHolder.nameText = (TextView) v.findViewById(R.id.contact_name);
                viewHolder.typeText = (TextView) v.findViewById(R.id.contact_type);
                viewHolder.timeText = (TextView) v.findViewById(R.id.msg_time);

                v.findViewById(R.id.btn_contact_info).setVisibility(View.GONE);
                viewHolder.infoButton = (ImageButton) v.findViewById(R.id.btn_contact_info);

                viewHolder.infoButton.setTag(viewHolder);
                viewHolder.infoButton.setOnClickListener(this);

                viewHolder.messageStateView = v.findViewById(R.id.message_state_view);
                viewHolder.messageProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_message);
                viewHolder.selectionButton = (ImageButton) v.findViewById(R.id.btn_selection);
                viewHolder.detailsText = (TextView) v.findViewById(R.id.contact_details_1);
                viewHolder.contentTypeIcon = (ImageView) v.findViewById(R.id.msg_content_type_icon);

                v.findViewById(R.id.contact_details_1).setVisibility(View.GONE);

                // The details text view is an EmojiconTextView, so its emoji size is set here once
                // per inflated row.
                EmojiconTextView emojiconTextView = ((EmojiconTextView) v.findViewById(R.id.contact_details_1));
                emojiconTextView.setEmojiconSize(10);
                viewHolder.categoryTitleView = v.findViewById(R.id.category_title_view);
                viewHolder.categoryTitle = (TextView) v.findViewById(R.id.category_title);

                viewHolder.detailsView = v.findViewById(R.id.contact_details_view);
                viewHolder.inviteButton = (Button) v.findViewById(R.id.btn_invite_friends);
                viewHolder.inviteButton.setOnClickListener(this);
                viewHolder.inviteButton.setTag(viewHolder);

                viewHolder.selectionButton.setOnClickListener(this);

                viewHolder.messageStateView.setOnClickListener(this);
                viewHolder.messageProgressBar.setOnClickListener(this);
                viewHolder.profileButton.setOnClickListener(this);
                viewHolder.profileButton.setTag(viewHolder);

                viewHolder.profilePicButton.setOnClickListener(this);
                viewHolder.profilePicButton.setTag(viewHolder);


                viewHolder.messageProgressBar.setTag(viewHolder);
                viewHolder.messageStateView.setTag(viewHolder);

                viewHolder.selectionButton.setTag(viewHolder);

                viewHolder.infoButton.setVisibility(View.GONE);
                viewHolder.selectionButton.setVisibility(View.GONE);
                viewHolder.detailsText.setVisibility(View.VISIBLE);

                FontHelper.setOpenSansRegular(viewHolder.nameText);
                
                viewHolder.unreadCountText = (TextView)  v.findViewById(R.id.tab_unread_msg_count);
                FontHelper.setOpenSansRegular(viewHolder.unreadCountText);
	           

                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.messageStateView.setVisibility(View.GONE);
                viewHolder.msgStatusIcon.setVisibility(View.GONE);
                viewHolder.messageProgressBar.setVisibility(View.GONE);
                // The id check in onLongClick relies on this id.
                v.setId(this.itemViewId);
                viewHolder.detailsText.setVisibility(View.VISIBLE);
                viewHolder.contentTypeIcon.setVisibility(View.GONE);
				v.setTag(viewHolder);
				// Row clicks reach onClick with the row's id, which matches no case, so they fall
				// to the default branch.
				v.setOnClickListener(this);
				v.setOnLongClickListener(this);
				
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
			
			// A reused row still carries the visibility state of its last position, so it is reset
			// before binding.
			viewHolder.categoryTitleView.setVisibility(View.INVISIBLE);
			viewHolder.detailsView.setVisibility(View.VISIBLE);
			viewHolder.detailsText.setVisibility(View.VISIBLE);
			viewHolder.contentTypeIcon.setVisibility(View.GONE);
			viewHolder.msgStatusIcon.setVisibility(View.GONE);
			viewHolder.msgStatusAnimIcon.setVisibility(View.GONE);
			viewHolder.unreadCountText.setVisibility(View.INVISIBLE);
			viewHolder.timeText.setVisibility(View.GONE);

			viewHolder.categoryTitleView.setVisibility(View.INVISIBLE);
			// The contact is looked up by list position in the database each time, so the row
			// reflects the database's current order.
			Listing contact = xmppClient.getFriendsDataBase().getCliypContact(position);
			
			// Positions with no contact give a hidden but still returned row, and the photo,
			// selection and recordIndex steps are skipped.
			if ( contact == null ) {
			    Logger2.logWarning("1 position is more then countacts count why ?");
			    viewHolder.rootView.setVisibility(View.INVISIBLE);
			    return v;
			}
			
			if (contact != null) {

				viewHolder.rootView.setVisibility(View.VISIBLE);
				viewHolder.categoryTitleView.setVisibility(View.GONE);
				viewHolder.detailsView.setVisibility(View.VISIBLE);
				viewHolder.detailsText.setVisibility(View.GONE);
				viewHolder.contentTypeIcon.setVisibility(View.GONE);

				// type 1 is a group row
				if (contact.getContactType() == 1) {
					viewHolder.nameText.setText(contact.getNickName());
					Logger2.logInfo("updateViewHolder group name is " + contact.getNickName()
							+ "  " + Integer.toString(position));
				} else {
					// Contacts of type 3 hide the invite button, and every other non-group type
					// shows it.
					if (contact.getContactType() != 3) {
						viewHolder.inviteButton.setVisibility(View.VISIBLE);
					} else {
						viewHolder.inviteButton.setVisibility(View.GONE);
					}
					// contact name with the part matching the filter text in bold
					if (filterText != null && filterText.length() > 0) {
						// Case-insensitive search, but the pieces are cut from the original
						// nickname so its case is kept. For example, nickname "Annabel" with
						// filter "NAB" gives index 2, and the name shows as "An" + bold "nab" +
						// "el". Each piece is HTML-encoded so characters in the name are not read
						// as markup.
						int startIndex = contact.getNickName().toLowerCase()
								.indexOf(filterText.toLowerCase());
						if (startIndex >= 0) {
							String spannedString = TextUtils.htmlEncode(contact.getNickName().substring(
									0, startIndex))
									+ "<b>"
									+ TextUtils.htmlEncode(contact.getNickName().substring(
											startIndex,
											startIndex + filterText.length()))
									+ "</b>"
									+ TextUtils.htmlEncode(contact
											.getNickName()
											.substring(
													startIndex
															+ filterText
																	.length()));
							viewHolder.nameText.setText(Html.fromHtml(spannedString));
						} else {
							viewHolder.nameText.setText(contact.getNickName());

						}
					} else {
						viewHolder.nameText.setText(contact.getNickName());
					}

					// The number type is shown in parentheses beside the name only when the
					// contact has more than one number.
					if (contact.getContactCount() > 1) {
						viewHolder.typeText.setVisibility(View.VISIBLE);
						viewHolder.typeText.setText("  (" + contact.getNumberType() + ") ");
					} else {
						viewHolder.typeText.setVisibility(View.GONE);
					}
					Logger2.logInfo("updateViewHolder member name is " + contact.getNickName()
							+ "  " + Integer.toString(position));
				}

				Logger2.logInfo("updateViewHolder photo path = " + contact.getPhotoPath() + " width = " + viewHolder.profileButton.getLayoutParams().width + " height = " + viewHolder.profileButton.getLayoutParams().height );
				
				// An embedded status photo is used only when its path is non-null and is neither
				// "N/A" nor empty.
				if ( contact.getStatusPhotoPath() != null && !contact.getStatusPhotoPath().equals("N/A") && !contact.getStatusPhotoPath().equals("")) {
					Logger2.logNotice("ProfilePicUpdate --- Status Photo is there for " + contact.getNumber());  				  				
				   { 
					   byte[] profile_bytes = contact.getStatusPhoto();					   
					   // Arrays of five bytes or fewer are skipped, and bitmap stays null so the
					   // URI path below is tried.
					   if ( profile_bytes != null && profile_bytes.length > 5) {
						   Logger2.logNotice("ProfilePicUpdate --- byte array is proper");

						   bitmap = DevUtil.decodeBitmap(profile_bytes);
						   if ( bitmap != null ) {
							   // The list_profile_pic_width dimension is used for both sides, so
							   // the decoded image becomes a square before it is rounded to that
							   // size.
							   bitmap = Bitmap.createScaledBitmap(
									   bitmap,
									   (int) activity.getResources().getDimension(R.dimen.list_profile_pic_width),
									   (int) activity.getResources().getDimension(R.dimen.list_profile_pic_width),
									   false);

							   bitmap = DevUtil.toRoundedBitmap(bitmap, (int) activity.getResources().getDimension(R.dimen.list_profile_pic_width)); 
						   }

					   }
				   }
				}
				   
				// Without an embedded picture, the URI from getPhotoPath is used. The shared cache
				// is tried first, and otherwise the picture is loaded asynchronously while the
				// placeholder button shows.
				if ( bitmap == null ) {
					if (contact.getPhotoPath() != null
							&& !contact.getPhotoPath().equals("N/A")) {
						// Stored before the cache check so that, if an asynchronous load starts,
						// onBitmapLoaded can match its URI to this row.
						viewHolder.photoUri = contact.getPhotoPath();

						bitmap = XMPPClient.getInstanse().getBitmapCache()
								.get(contact.getPhotoPath());
						if (bitmap == null) {
							// The row view is passed as the task's object, and
							// onBitmapLoaded reads the ViewHolder back from its tag.
							BitmapLoadTask loadBitmapTask = new BitmapLoadTask(
									activity, contact.getPhotoPath(), this, v,
									XMPPClient.getInstanse().getBitmapCache());
							// The task gets its inputs through its constructor, so execute is
							// called with null arguments.
							loadBitmapTask.execute(null, null, null);
						}

					} else {

						// Clearing the URI makes onBitmapLoaded drop any load still pending for a
						// contact this reused row showed before.
						viewHolder.photoUri = null;
					}
				} else {
					// The status photo is already in place, so a late load for an earlier contact
					// must not overwrite it.
					viewHolder.photoUri = null;
				}


				// Selection is checked before membership, so a contact in both maps gets the
				// selection colour.
				if (selectedContacts.get(contact.getContactId()) != null) {
					viewHolder.rootView.setBackgroundResource(R.color.color_call_history_selection);
					viewHolder.selectionButton.setVisibility(View.VISIBLE);
				} else {
					if ( members.get(contact.getContactId()) != null) {
						viewHolder.rootView.setBackgroundResource(R.color.color_memeber_selection);
						viewHolder.selectionButton.setVisibility(View.GONE);
					} else {
						viewHolder.rootView.setBackgroundResource(R.color.color_call_history_default);
						viewHolder.selectionButton.setVisibility(View.GONE);
					}
					
				}

				// The placeholder button and the picture button share a place in the row.
				// INVISIBLE keeps the hidden one's space so the layout does not shift.
				if (bitmap == null) {
					viewHolder.profileButton.setVisibility(View.VISIBLE);
					viewHolder.profilePicButton.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.profilePicButton.setImageBitmap(bitmap);
					viewHolder.profilePicButton.setVisibility(View.VISIBLE);
					viewHolder.profileButton.setVisibility(View.INVISIBLE);
				}

				// Set last and only for a found contact, so click handlers fetch the same position
				// that was drawn.
				viewHolder.recordIndex = position;

			}
        } catch (Exception e) {
            e.printStackTrace();
        }
		return v;
	}

	/**
	 * Selection is keyed by getContactId. Removing a selection calls onContactDeselected and adding one
	 * calls onContactClick. The row background changes only when a listener is set.
	 */
	private void toggleSelection(ViewHolder viewHolder) {

		// The contact is fetched again by index rather than kept on the holder, so the toggle acts
		// on what is at that position in the database now.
		int index = viewHolder.recordIndex;
		Listing selectedContact = xmppClient
				.getFriendsDataBase().getCliypContact(index);

		if (selectedContact != null) {
			Logger2.logInfo("selectedContactsListList.count = "
					+ selectedContacts.size()
					+ " value = "
					+ String.valueOf(selectedContacts.get(selectedContact
							.getContactId())));
			if (selectedContacts.get(selectedContact.getContactId()) != null) {
				selectedContacts.remove(selectedContact.getContactId());
				if (actionListener != null) {
					actionListener.onContactDeselected(selectedContact);
					viewHolder.rootView.setBackgroundResource(R.color.color_call_history_default);
					viewHolder.selectionButton.setVisibility(View.GONE);
				}
			} else {

				selectedContacts.put(selectedContact.getContactId(),
						selectedContact);
				if (actionListener != null) {
					actionListener.onContactClick(selectedContact);
					viewHolder.rootView.setBackgroundResource(R.color.color_call_history_selection);
					viewHolder.selectionButton.setVisibility(View.VISIBLE);

				}
			}

		}

	}

	/**
	 * Sorts a click by the id of the clicked view. The ViewHolder tag gives the row's position,
	 * and the contact at that position decides whether the click selects, opens, shows a profile
	 * or invites.
	 */
	@Override
	public final void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder) v.getTag();
        Ticket ticket = xmppClient.getFriendsDataBase().statusTable.getTicket(viewHolder.recordIndex);
    
		Logger2.logError("onclick start viewHolder.recordIndex = " + viewHolder.recordIndex);
		// Negative means the row was never bound to a contact.
		if (viewHolder.recordIndex < 0) {
			return;
		}
		Listing selectedContact = xmppClient
				.getFriendsDataBase().getCliypContact(viewHolder.recordIndex);

		// Existing group members cannot be selected or opened from the list.
		if (selectedContact != null && members.get(selectedContact.getContactId()) != null) {
			Logger2.logError("onclick already member contactId = "
					+ selectedContact.getContactId() + " name = "
					+ selectedContact.getNickName());
			return;

		}

		// While multi-select is on, every click that gets this far toggles selection, whichever
		// child was tapped, and the switch below is not reached.
		if (multiSelectEnabled) {
			toggleSelection(viewHolder);
			return;
		}

		
		switch (v.getId()) {
		// Taps on the message state area or the progress bar are taken in and do nothing.
		case R.id.message_state_view: 
		case R.id.btn_message_state:
		case R.id.progress_bar_message:
			break;

		case R.id.btn_audio_call_category:
		case R.id.btn_video_call_category:
		case R.id.btn_message_category:
			if (selectedContact == null) {
				// A Listing is built from the ticket's contact id and host. The contact id fills
				// several fields, and the remaining arguments are fixed values.
				selectedContact = new Listing(ticket.getContactId(),
						ticket.getHost(), null, null, ticket.getContactId(), ticket.getContactId(),
						ticket.getContactId(), null, 1, null,
						3, 0);
			}
			if (actionListener != null) {
				actionListener.onContactClick(selectedContact);
			}
			break;

		case R.id.btn_contact_profile:
		case R.id.btn_contact_profile_pic:

			if (selectedContact == null) {
				selectedContact = new Listing(ticket.getContactId(),
						ticket.getHost(), null, null, ticket.getContactId(), ticket.getContactId(),
						ticket.getContactId(), null, 1, null,
						3, 0);
			}
			if (actionListener != null) {
				actionListener.onProfileClick(selectedContact);
			}
			break;

		case R.id.btn_invite_friends:

			if (selectedContact != null) {
				actionListener.onInviteFriend(selectedContact);
				// Each invite is also recorded as an analytics event with the contact's number and
				// number type.
				AnalyticsTracker
						.getInstance(activity)
						.sendEvent(
								"EditGroup",
								"Adding Friend - "
										+ selectedContact.getNumber()
										+ " ( "
										+ selectedContact.getNumberType()
										+ ")");
			}
			break;

		case R.id.btn_contact_selection:
		default:
			// Once anything is selected, or the selection button itself is tapped, clicks toggle
			// selection, but only for indexes below the chat history count.
			if ((selectedContacts.size() > 0)
					|| (v.getId() == R.id.btn_contact_selection)) {
				
				if ( viewHolder.recordIndex < XMPPClient.getInstanse().friendsDataBase.statusTable.getChatHistoryCount()) {
					toggleSelection(viewHolder);
				}
				
			} else {
				// With nothing selected, a click opens the contact unless the index equals the
				// chat history count.
				if (viewHolder.recordIndex != xmppClient.getFriendsDataBase().statusTable
						.getChatHistoryCount() && actionListener != null) {
					if (selectedContact == null) {
						selectedContact = new Listing(ticket.getContactId(),
								ticket.getHost(), null, null, ticket.getContactId(), ticket.getContactId(),
								ticket.getContactId(), null, 1, null,
								3, 0);
					}
					actionListener.onContactClick(selectedContact);
				}
				break;
			}

		}
	}

	/**
	 * Handles a long press only when it is on a row, using the id set in getView. Returning true
	 * consumes the event, so no click follows the long press.
	 */
	@Override
	public final boolean onLongClick(View v) {

		Logger2.logInfo("enter here ");
		
		if (v.getId() == itemViewId) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			
			Logger2.logInfo("enter 123 here ");
			// The same chat-history-count bound as onClick applies, and a long press that fails it
			// returns false.
			if ( viewHolder.recordIndex < XMPPClient.getInstanse().friendsDataBase.statusTable.getChatHistoryCount()) {
			
				toggleSelection(viewHolder);
				return true;
					
			}

		}
		return false;
	}

	/**
	 * The list is not refreshed here, so the new filter shows up the next time getView binds each
	 * row.
	 */
	public final void setFilterText(String text) {
		filterText = text;
	}

	/**
	 * Called when a BitmapLoadTask finishes. inObject is the row view that getView passed to the
	 * task.
	 */
	@Override
	public final void onBitmapLoaded(Object inObject, Bitmap bitmap,
			String uri) {
		Logger2.logInfo("ChatListHistoryAdapter: enter into loadBitmapTaskDoneCallback "
				+ uri);
		// A missing view, bitmap or URI, or a finishing activity, leaves the row unchanged.
		if (inObject == null || bitmap == null || uri == null
				|| activity.isFinishing() == true) {
			return;
		}
		ViewHolder viewHolder = (ViewHolder) ((View) inObject).getTag();
		// The row may have been reused for another contact while loading, so the bitmap is applied
		// only if the row still expects this URI.
		if (viewHolder.photoUri != null && viewHolder.photoUri.equals(uri) == true) {
			viewHolder.profilePicButton.setImageBitmap(bitmap);
			viewHolder.profilePicButton.setVisibility(View.VISIBLE);
			viewHolder.profileButton.setVisibility(View.INVISIBLE);

		}
	}

}
