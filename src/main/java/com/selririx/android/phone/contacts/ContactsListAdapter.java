/*
 * Binds a list of ContactInfo to selectable rows, each showing a name, a selection toggle and a
 * profile picture. getView fills recycled or newly inflated rows through a ViewHolder stored as
 * the tag of the row and its buttons. onClick uses that tag to find the row's contact and toggle
 * it in selectedContacts, keyed by jid, notifying ContactListListener. Pictures come from
 * XMPPClient's bitmap cache, or from a BitmapLoadTask whose result arrives in onBitmapLoaded,
 * which checks the holder's pending url before showing it.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.model.ContactInfo;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public final class ContactsListAdapter extends ArrayAdapter implements View.OnClickListener, BitmapLoadListener, Serializable {
	private Activity activity;

	/**
	 * Held by reference and read directly; ArrayAdapter's own item storage stays empty and is
	 * bypassed by getCount and getItem.
	 */
	private ArrayList<ContactInfo> contacts = null;
	private ContactListListener listener;
	/**
	 * When true, getView shows every row as selected regardless of selectedContacts.
	 */
	private boolean allSelected = false;
	private boolean multiSelect = false;
	/**
	 * Selected contacts keyed by jid, so two entries with the same jid count as one selection.
	 */
	public HashMap<String,ContactInfo> selectedContacts;
	private XMPPClient xmppClient = null;
	
	public ContactsListAdapter(Activity activity,  ArrayList<ContactInfo> contacts, ContactListListener listener) {
		super(activity.getApplicationContext(), R.layout.contact_list_item);
		this.activity = activity;
		this.contacts = contacts;
		this.listener = listener;
		xmppClient = XMPPClient.getInstanse();
		selectedContacts = new HashMap<String,ContactInfo>();
	}

	/**
	 * Reports the count to the listener on every call, and the list view calls this often, not
	 * only when the data changes.
	 */
	public int getCount() {
		int count = 0;
		if (null != contacts) {
			count = contacts.size();

		}
		Logger2.logInfo("blocked contacts count = " + count);
		if (listener != null) {
			listener.onCountChanged(count);
		}
		return count;
	}

	public Object getItem(int position) {
		Logger2.logInfo("called get item");
		return contacts.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder viewHolder;
		try {
			// A recycled row already has its listeners and tag, so only the per-position binding
			// below is redone.
			if (null != convertView) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.contact_list_item, null,
						false);
				viewHolder = new ViewHolder();
				Logger2.logInfo("viewHolder " + viewHolder);
				viewHolder.itemView = view;
				viewHolder.profileButton = (ImageButton) view
						.findViewById(R.id.btn_contact_profile);
				viewHolder.profilePicButton = (ImageButton) view
						.findViewById(R.id.btn_contact_profile_pic);
				viewHolder.nameView = (TextView) view
						.findViewById(R.id.contact_name);
				viewHolder.infoButton = (ImageButton) view.findViewById(R.id.btn_contact_info);
				viewHolder.selectButton = (ImageButton) view
						.findViewById(R.id.btn_contact_selection);
				viewHolder.detailsView = (TextView)view.findViewById(R.id.contact_details_1);
				viewHolder.infoButton.setOnClickListener(this);
				// The info button, select button and row view all carry the same holder as tag,
				// which is what onClick reads.
				viewHolder.infoButton.setTag(viewHolder);
				viewHolder.selectButton.setOnClickListener(this);
				viewHolder.itemView.setOnClickListener(this);
				viewHolder.selectButton.setTag(viewHolder);
				viewHolder.profilePicButton.setClickable(false);
				viewHolder.profileButton.setClickable(false);
				viewHolder.selectButton.setVisibility(View.VISIBLE);
				viewHolder.infoButton.setVisibility(View.GONE);
				viewHolder.detailsView.setVisibility(View.GONE);
				view.setTag(viewHolder);
				view.setOnClickListener(this);
			}
			Logger2.logInfo("position = " + position + " viewHolder = "
					+ viewHolder);
			Logger2.logInfo("viewHolder " + viewHolder);
			Logger2.logInfo("position " + position);
			// Rows past the end of contacts are hidden instead of bound.
			if (position < contacts.size()) {
				viewHolder.itemView.setVisibility(View.VISIBLE);
				Logger2.logInfo(" enter into NonCliypContactsListAdapter for position " + position);

				ContactInfo ii = contacts.get(position);
				if (ii != null) {
					// Shows getDisplayName when it is non-empty; otherwise shows the formatted jid.
					if(ii.getDisplayName() != null && ii.getDisplayName().length() > 0)
						viewHolder.nameView.setText(ii.getDisplayName());
					else
						viewHolder.nameView.setText(DevUtil.formatPhoneNumber(ii.getJid()));
					Logger2.logInfo("member name is " + ii.getDisplayName() + "  "+ Integer.toString(position));
					
					viewHolder.position = position;
					boolean selected = false;
					// Under allSelected the button is marked selected without consulting
					// selectedContacts.
					if (allSelected)
						viewHolder.selectButton.setSelected(true);
					else {
						if (null != selectedContacts.get(ii.getJid()))
							selected = true;

						viewHolder.selectButton.setSelected(selected);
					}

					Bitmap bitmap = null;
					String url = ii.getPhotoPath();
					// getPhotoPath is used as the picture url, and "N/A" means no picture. On a
					// cache miss, the row view is passed as user data so onBitmapLoaded can find
					// its holder.
					if ((url != null) && (url.equals("N/A") == false)) {
						viewHolder.profileImageUrl = url;
						bitmap = XMPPClient.getInstanse().getBitmapCache().get(url);
						if (bitmap == null) {
							// The row view is passed as user data so onBitmapLoaded can find its
							// holder; the task is told to store into the same cache.
							BitmapLoadTask loadTask = new BitmapLoadTask(this.activity, url, this, view, XMPPClient.getInstanse().getBitmapCache());
							loadTask.execute(new Void[] { (Void) null, (Void) null, (Void) null });
						}
					} else {
						viewHolder.profileImageUrl = null;
					}

					// With no cached bitmap the generic profile button stands in until
					// onBitmapLoaded replaces it.
					if (bitmap == null) {
						viewHolder.profileButton.setVisibility(View.VISIBLE);
						viewHolder.profilePicButton.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.profilePicButton.setImageBitmap(bitmap);
						viewHolder.profilePicButton.setVisibility(View.VISIBLE);
						viewHolder.profileButton.setVisibility(View.INVISIBLE);
					}
				} else
					Logger2.logWarning("contact details is null why ?");
			} else {
				Logger2.logWarning("position is more then countacts count why ?");
				viewHolder.itemView.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder)v.getTag();
		// Uses the position stored at the last bind, so a recycled row maps to the contact it
		// currently shows.
		ContactInfo cinfo = contacts.get(viewHolder.position);
		v.getId();

		ImageButton button = viewHolder.selectButton;
		
		// The toggle follows the button's look: a selected button removes the jid (a no-op if
		// absent), an unselected one adds it.
		if (button.isSelected()) {
			button.setSelected(false);
			selectedContacts.remove(cinfo.getJid());
			if (listener != null) {
				// Both listener calls pass null rather than the clicked contact.
				listener.onContactDeselected(null);
			}
		} else {
			button.setSelected(true);
			selectedContacts.put(cinfo.getJid(), cinfo);

			if (listener != null) {
				listener.onContactClick(null);
			}
		}
	}

	/**
	 * Per-row state: position is -1 until bound, and profileImageUrl is the url the row last asked
	 * for, or null when the contact has none.
	 */
	public final class ViewHolder {
		public View itemView = null;
		public ImageButton selectButton = null;
		public ImageButton profilePicButton = null;
		public ImageButton profileButton = null;
		public TextView nameView = null;
		public ImageButton infoButton = null;
		public TextView detailsView = null;
		public int position  = -1;
		public String profileImageUrl = null;

	}
	
	/**
	 * Only swaps the reference; nothing here asks the list to redraw.
	 */
	public final void setContacts(ArrayList<ContactInfo> contactList) {
		this.contacts = contactList;
	}

	@Override
	public final void onBitmapLoaded(Object userData, Bitmap bitmap, String url) {
		Logger2.logInfo("BlockedCliypContactsListAdapter: enter into loadBitmapTaskDoneCallback");
		// Results arriving after the activity starts finishing are dropped.
		if ((userData != null) && (bitmap != null) && (url != null) && !activity.isFinishing()) {
			View viewFromCall = (View)userData;
			ViewHolder viewHolder = (ViewHolder) viewFromCall.getTag();
			
			// A row rebound to another contact while loading has a different url, so the older
			// bitmap is not shown on it.
			if((viewHolder.profileImageUrl != null) && viewHolder.profileImageUrl.equals(url)) {
				viewHolder.profilePicButton.setImageBitmap(bitmap);	
				viewHolder.profilePicButton.setVisibility(View.VISIBLE);
				viewHolder.profileButton.setVisibility(View.INVISIBLE);			
			}
		}
	}
}
