/*
 * Shows contacts read by position from the friends database through getNonCliypContact and
 * getNonCliypContactCount, with a selection button on each row. Selection lives in
 * selectedContacts, keyed by contact id, plus a selectAll flag that makes every row draw as
 * selected. Taps on the row or its buttons toggle a contact, and setSelectAll fills or clears the
 * whole set; both report to the ContactListListener. Names can show a search match in bold, and
 * photos come from the shared bitmap cache or from a BitmapLoadTask whose result returns through
 * onBitmapLoaded.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.model.Listing;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.util.HashMap;

public final class NonCliypContactListAdapter extends ArrayAdapter implements
        View.OnClickListener, BitmapLoadListener, Serializable {
    private Activity activity = null;
    /**
     * Receives the count on every getCount() call and a selection event on every toggle; it may be
     * null, and each call is guarded.
     */
    private ContactListListener listener = null;
    private XMPPClient client = null;
    private View.OnClickListener clickListener = null;
    /**
     * Maps getContactId() to getFirstName() for each selected contact. A key being present is what marks a
     * row as selected.
     */
    public HashMap<String, String> selectedContacts = null;
    /**
     * While true, every bound row is drawn selected whatever selectedContacts holds; a single
     * deselect clears it.
     */
    private boolean selectAll = false;
    private boolean loaded = false;
    /**
     * An empty or null value turns highlighting off; a new value only shows when rows are bound
     * again, since setSearchText does not refresh the list.
     */
    private String searchText = "";

    public NonCliypContactListAdapter(Activity activity,
            View.OnClickListener clickListener, ContactListListener listener) {
        super(activity.getApplicationContext(), R.layout.contact_list_item);

        this.activity = activity;
        this.clickListener = clickListener;
        this.listener = listener;

        client = XMPPClient.getInstanse();
        selectedContacts = new HashMap<String, String>();
    }

    /**
     * The count is read from the database on each call rather than from ArrayAdapter storage, and
     * reported to the listener each time, so the listener hears it on every layout pass.
     */
    @Override
    public int getCount() {

        int count = client.getFriendsDataBase().getNonCliypContactCount();
        Logger2.logInfo("count = " + count);

        if (listener != null) {
            listener.onCountChanged(count);
        }
        return count;
    }

    /**
     * Positions map straight to database rows; nothing is ever added to this adapter's own
     * ArrayAdapter list.
     */
    @Override
    public final Object getItem(int position) {
        Logger2.logInfo("called get item");
        return client.getFriendsDataBase().getNonCliypContact(position);
    }

    /**
     * Stored as the tag of the row and of its two tappable buttons, so onClick can find the
     * position and selection button from any of them.
     */
    public final class ContactViewHolder {
        public View rowView = null;
        public ImageButton selectionButton = null;
        public TextView nameText = null;
        public ImageButton profileButton = null;
        public ImageButton profilePicButton = null;
        public ImageButton infoButton = null;
        public TextView detailsText = null;
        public int position = -1;
        public String photoPath = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder = null;
        View rowView = convertView;
        try {

            // A recycled row keeps its holder, fonts and listeners from inflation, and only its
            // data is bound again.
            if (convertView != null) {
                viewHolder = (ContactViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.contact_list_item, null,
                        false);

                viewHolder = new ContactViewHolder();

                Logger2.logInfo("viewHolder " + viewHolder);
                viewHolder.rowView = rowView;
                viewHolder.profileButton = (ImageButton) rowView
                        .findViewById(R.id.btn_contact_profile);
                viewHolder.profilePicButton = (ImageButton) rowView
                        .findViewById(R.id.btn_contact_profile_pic);
                viewHolder.nameText = (TextView) rowView
                        .findViewById(R.id.contact_name);
                viewHolder.infoButton = (ImageButton) rowView
                        .findViewById(R.id.btn_contact_info);
                viewHolder.selectionButton = (ImageButton) rowView
                        .findViewById(R.id.btn_contact_selection);
                viewHolder.detailsText = (TextView) rowView
                        .findViewById(R.id.contact_details_1);

                // The info and selection buttons share onClick with the row; each carries the
                // holder as its tag, because onClick casts the tag to ContactViewHolder.
                viewHolder.infoButton.setOnClickListener(this);
                viewHolder.infoButton.setTag(viewHolder);
                viewHolder.selectionButton.setOnClickListener(this);
                viewHolder.selectionButton.setTag(viewHolder);
                // The two profile image buttons get no listener and are set not clickable.
                viewHolder.profileButton.setClickable(false);
                viewHolder.profilePicButton.setClickable(false);
                FontHelper.setOpenSansRegular(viewHolder.nameText);
                FontHelper.setOpenSansLight(viewHolder.detailsText);
                // In this list only the selection button is shown; the info button is hidden.
                viewHolder.selectionButton.setVisibility(View.VISIBLE);
                viewHolder.infoButton.setVisibility(View.GONE);
                rowView.setTag(viewHolder);
                rowView.setOnClickListener(this);
            }

            Logger2.logInfo("position = " + position + " viewHolder = "
                    + viewHolder);
            Logger2.logInfo("viewHolder " + viewHolder);
            Logger2.logInfo("position " + position);
            // Positions past the database count hide the row instead of binding it.
            if (position < client.getFriendsDataBase().getNonCliypContactCount()) {
                viewHolder.rowView.setVisibility(View.VISIBLE);
                Logger2.logInfo(" enter into NonCliypContactsListAdapter for position "
                                + position);

                Listing contactDetails = null;
                String contactName = null;
                int routeType = 0;

                contactDetails = client.getFriendsDataBase().getNonCliypContact(
                        position);
                if (contactDetails != null) {
                    routeType = contactDetails.getContactType();
                    // For a contact type of 1 the nick name is shown as is, with no search
                    // highlight.
                    if (routeType == 1) {
                        contactName = contactDetails.getNickName();
                        viewHolder.nameText.setText(contactName);
                        Logger2.logInfo("group name is "
                                        + contactDetails.getNickName() + "  "
                                        + Integer.toString(position));
                    } else {
                        if (searchText != null && searchText.length() > 0) {
                            // Matching ignores case on both sides; for example nick name "Anna
                            // Smith" with search text "sm" gives pos 5 and the markup "Anna
                            // <b>Sm</b>ith".
                            int pos = contactDetails.getNickName()
                                    .toLowerCase()
                                    .indexOf(searchText.toLowerCase());
                            if (pos >= 0) {
                                // bold the matched part; the name itself is escaped so it is not read as markup
                                String newname = TextUtils.htmlEncode(contactDetails.getNickName()
                                        .substring(0, pos))
                                        + "<b>"
                                        + TextUtils.htmlEncode(contactDetails.getNickName()
                                                .substring(
                                                        pos,
                                                        pos
                                                                + searchText
                                                                        .length()))
                                        + "</b>"
                                        + TextUtils.htmlEncode(contactDetails.getNickName()
                                                .substring(
                                                        pos
                                                                + searchText
                                                                        .length()));
                                viewHolder.nameText.setText(Html
                                        .fromHtml(newname));
                            } else
                                viewHolder.nameText.setText(contactDetails
                                        .getNickName());
                        } else {
                            viewHolder.nameText.setText(contactDetails
                                    .getNickName());
                        }
                        Logger2.logInfo("member name is "
                                + contactDetails.getNickName() + "  "
                                + Integer.toString(position));
                    }
                    viewHolder.position = position;
                    viewHolder.detailsText.setText(DevUtil
                            .formatPhoneNumber(contactDetails.getNumber()));

                    // A row counts as selected when selectAll is set or when its contact id is a
                    // key in selectedContacts.
                    if (selectAll) {
                        viewHolder.selectionButton.setSelected(true);
                    } else {
                        String isSel = selectedContacts.get(contactDetails
                                .getContactId());
                        viewHolder.selectionButton.setSelected(isSel != null);
                    }

                    Bitmap bitmap = null;
                    // A path of "N/A" counts as no photo, and photoPath is cleared so a late load
                    // for this row's previous contact is ignored.
                    if (contactDetails.getPhotoPath() != null
                            && !contactDetails.getPhotoPath().equals("N/A")) {
                        viewHolder.photoPath = contactDetails.getPhotoPath();
                        bitmap = XMPPClient.getInstanse()
                                .getBitmapCache()
                                .get(contactDetails.getPhotoPath());
                        // On a cache miss the placeholder is shown now, and BitmapLoadTask later
                        // calls onBitmapLoaded with this row view and the path.
                        if (bitmap == null) {
                            new BitmapLoadTask(activity,
                                    contactDetails.getPhotoPath(), this,
                                    viewHolder.rowView, XMPPClient
                                            .getInstanse().getBitmapCache())
                                    .execute((Void) null, (Void) null,
                                            (Void) null);
                        }
                    } else {
                        viewHolder.photoPath = null;
                    }

                    if (bitmap == null) {
                        viewHolder.profileButton.setVisibility(View.VISIBLE);
                        viewHolder.profilePicButton.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.profilePicButton.setImageBitmap(bitmap);
                        viewHolder.profilePicButton
                                .setVisibility(View.VISIBLE);
                        viewHolder.profileButton.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.position = position;
                } else {
                    Logger2.logWarning("contact details is null why ?");
                }
            } else {
                Logger2.logWarning("position is more then countacts count why ?");
                viewHolder.rowView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any failure while binding prints the trace and hides the row rather than showing
            // half-bound data.
            e.printStackTrace();
            if (viewHolder != null && viewHolder.rowView != null) {
                viewHolder.rowView.setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Any tap on the row or one of its tagged buttons toggles selection. Deselecting reports
     * through onContactDeselected(null), and selecting through onContactClick(null).
     */
    @Override
    public final void onClick(View v) {
        // Reads the contact again from the database at the holder's stored position, so the toggle
        // applies to whatever the row was last bound to.
        ContactViewHolder viewHolder = (ContactViewHolder) v.getTag();
        Listing ci = client.getFriendsDataBase().getNonCliypContact(viewHolder.position);
        if (ci != null) {
            // Every view id falls through to the same toggle branch.
            switch (v.getId()) {
                case R.id.btn_contact_info:
                default: {
                        ImageButton tempButton = viewHolder.selectionButton;
                        if (tempButton.isSelected()) {
                            tempButton.setSelected(false);
                            selectedContacts.remove(ci.getContactId());
                            // Clearing selectAll leaves selectedContacts as setSelectAll filled
                            // it; for example after selecting all 3 contacts and tapping one, its
                            // key is removed and the other 2 rows still draw selected through the
                            // map.
                            selectAll = false;
                            if (listener != null)
                                listener.onContactDeselected(null);
                        } else {
                            tempButton.setSelected(true);
                            selectedContacts.put(ci.getContactId(), ci.getFirstName());
                            if (listener != null)
                                listener.onContactClick(null);
                        }
                    }
                break;
            }
        } else {
            // When the position no longer maps to a contact, the list is redrawn instead of
            // changing the selection.
            notifyDataSetChanged();
        }
    }

    /**
     * The map is cleared first, so turning selectAll off leaves nothing selected and turning it on
     * rebuilds the map from scratch; rows on screen are not redrawn here.
     */
    public final void setSelectAll(boolean selectAll) {
        selectedContacts.clear();
        this.selectAll = selectAll;

        if (selectAll) {
            Listing ci = null;
            // This getCount() call also sends onCountChanged to the listener before the map is
            // filled.
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ci = client.getFriendsDataBase().getNonCliypContact(i);
                selectedContacts.put(ci.getContactId(), ci.getFirstName());
            }
            if (listener != null)
                listener.onContactClick(null);
        } else {
            if (listener != null)
                listener.onContactDeselected(null);
        }
    }

    public final void setSearchText(String text) {
        this.searchText = text;
    }

    /**
     * arg0 is the row view given to BitmapLoadTask in getView, and arg2 the path that was loaded.
     */
    @Override
    public final void onBitmapLoaded(Object arg0, Bitmap arg1, String arg2) {
        Logger2.logInfo("NonCliypContactsListAdapter: enter into loadBitmapTaskDoneCallback");
        View rowView = (View) arg0;
        Bitmap thumbBmp = arg1;
        String uriPath = arg2;

        if (rowView != null && thumbBmp != null && uriPath != null && !activity.isFinishing()) {
            ContactViewHolder viewHolder = (ContactViewHolder) rowView
                    .getTag();
            // Applied only if the row still waits for this path, because a recycled row may have
            // moved on to another contact's photo.
            if (viewHolder.photoPath != null && viewHolder.photoPath.equals(uriPath)) {
                viewHolder.profilePicButton.setImageBitmap(thumbBmp);
                viewHolder.profilePicButton.setVisibility(View.VISIBLE);
                viewHolder.profileButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
