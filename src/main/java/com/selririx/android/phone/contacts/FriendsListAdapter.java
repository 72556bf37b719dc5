/*
 * Backs a contact list view in which row n shows entry n of the friends database, with no title
 * rows or call-log section. getView inflates each row once and keeps its views in a
 * FriendViewHolder stored as the row's tag. updateViewHolder fills in only the nickname and
 * records the bound index. onClick reads that index back and hands the Listing to the
 * ContactListListener.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.model.Listing;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;

/**
 * Adapter implementation of contact list
 * Only Cliq Contact is shown in the list
 */
public final class FriendsListAdapter extends ArrayAdapter<Object> implements View.OnClickListener, Serializable {
    
    /**
     * Caches one row's views. position is the database index bound last and stays -1 until a
     * successful bind.
     */
    public final class FriendViewHolder {
        public View rowView = null;
        public ImageButton selectionButton = null;
        public TextView nameText = null;
        public ImageButton profileButton = null;
        public ImageButton profilePicButton = null;
        public ImageButton infoButton = null;
        public TextView detailsText = null;
        public int position = -1;
    }
    
    private Activity activity = null;
    private XMPPClient xmppClient = null;

    private View.OnClickListener clickListener = null;
    private ContactListListener listener = null;
    /**
     * Fixed at true, since no method in this class changes it.
     */
    private boolean holdPosition = true;
    private boolean showAll = false;

    /**
     * Looks the position up directly, matching the one-to-one row layout.
     */
    @Override
    public Object getItem(int position) {
        Logger2.logInfo("called get item");
        return xmppClient.getFriendsDataBase().getCliypContact(position);
    }

    public FriendsListAdapter(Activity activity, View.OnClickListener clickListener, ContactListListener listener) {
        super(activity.getApplicationContext(), R.layout.contact_list_item);
        this.activity = activity;
        this.clickListener = clickListener;
        this.listener = listener;
        xmppClient = XMPPClient.getInstanse();
    }

    /**
     * Each call reads the contact count fresh from the database, so the list length follows the
     * database whenever the view asks again.
     */
    @Override
    public int getCount() {
        Logger2.logInfo("count = " + xmppClient.getFriendsDataBase().getCliypContactCount());
        return xmppClient.getFriendsDataBase().getCliypContactCount();
    }

    /**
     * Inflates a row only when no recycled view is given; a recycled row already carries its
     * FriendViewHolder. An exception during inflation or binding is printed, and the view is
     * returned as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder viewHolder = null;

        try {
            if (convertView == null) {
                convertView = ((LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_list_item, null, false);
                viewHolder = new FriendViewHolder();
                Logger2.logInfo("viewHolder " + viewHolder);
                viewHolder.rowView = convertView;
                viewHolder.profileButton = (ImageButton)convertView.findViewById(R.id.btn_contact_profile);
                viewHolder.profilePicButton = (ImageButton)convertView.findViewById(R.id.btn_contact_profile_pic);
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.contact_name);
                viewHolder.infoButton = (ImageButton)convertView.findViewById(R.id.btn_contact_info);
                viewHolder.selectionButton = (ImageButton)convertView.findViewById(R.id.btn_contact_selection);
                viewHolder.detailsText = (TextView)convertView.findViewById(R.id.contact_details_1);
                
                viewHolder.infoButton.setOnClickListener(this);
                // The profile buttons take no taps themselves. Only the info button and the row
                // itself are wired to onClick, and the info button starts hidden.
                viewHolder.profileButton.setClickable(false);
                viewHolder.profilePicButton.setClickable(false);
                viewHolder.infoButton.setTag(viewHolder);
                viewHolder.selectionButton.setVisibility(View.GONE);
                viewHolder.infoButton.setVisibility(View.GONE);
                viewHolder.detailsText.setVisibility(View.GONE);
                // The row and the info button share the holder as their tag, so onClick can read
                // the bound position from either one.
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(this);
            } else {
                viewHolder = (FriendViewHolder) convertView.getTag();
            }

            Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);

            updateViewHolder(position, viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Fills a row with the nickname of its database entry and hides rows past the current count.
     */
    private void updateViewHolder(int position, FriendViewHolder viewHolder) {
        Listing details = null;

        Logger2.logInfo("viewHolder " + viewHolder);
        Logger2.logInfo("position " + position);

        int contactsCount = xmppClient.getFriendsDataBase().getCliypContactCount();
        // The bound check uses the row position before any shift below.
        if(position < contactsCount) {
            viewHolder.rowView.setVisibility(View.VISIBLE);

            // holdPosition is true in this class, so row n shows database entry n.
            // Example: row 0 shows entry 0.
            if(!holdPosition) {
                position++;    
            }

            Logger2.logInfo(" enter into FriendsListAdapter for position " + Integer.toString(position));
            details = xmppClient.getFriendsDataBase().getCliypContact(position);
            if(details != null) {
                // Both branches set the nickname; contact type 1 changes only which log line is
                // written.
                if (details.getContactType() == 1) {
                    viewHolder.nameText.setText(details.getNickName());
                    Logger2.logInfo("group name is " + details.getNickName() + "  " + Integer.toString(position));
                } else {
                    viewHolder.nameText.setText(details.getNickName());
                    Logger2.logInfo("member name is " + details.getNickName() + "  " + Integer.toString(position));
                }

                // The bound index is stored, so onClick opens the same entry the row shows.
                viewHolder.position = position;
            } else {
                // A null Listing only logs a warning, and the row keeps its previous name and
                // position.
                Logger2.logWarning("contact details is null why ?");
            }
        } else {
            Logger2.logWarning("position is more then countacts count why ?");
            // Out-of-range rows are hidden rather than bound, and their stored position is left as
            // it was.
            viewHolder.rowView.setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * Looks the Listing up by the holder's stored position and passes it to onContactClick; with
     * no listener the tap is ignored.
     */
    @Override
    public void onClick(View view) {
        FriendViewHolder viewHolder = (FriendViewHolder) view.getTag();

        if (listener != null) {
            Listing detail = xmppClient.getFriendsDataBase().getCliypContact(viewHolder.position);
            listener.onContactClick(detail);
        }
    }
}
