/*
 * Backs a list of profile rows for one broadcaster user, choosing which rows exist from who is
 * viewed and a flag, then binding each row from the user object. buildRows fills rowTypes with
 * type codes, getCount reports its size, and getView maps each code to a title plus either a
 * switch or a value text. Clicking a switch reads the row type stored in the switch's tag and
 * sends the matching mute, follow or block request through the XMPP client before flipping the
 * same flag on the user. updateUser and onUserDetailsReceived swap the user object, and only
 * updateUser rebuilds the rows.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.util.ArrayList;

public final class ProfileAdapter extends ArrayAdapter<Integer> implements View.OnClickListener, Serializable {
    /**
     * getView reads its flags and counts, and onClick flips isMuted, isFollowing or isBlocked
     * after each request, so the switches show the flipped state on the next bind.
     */
    private SliqLiveBroadcasterUserAllDetails user;
    private Activity activity;
    /**
     * Ordered row type codes built by buildRows; positions index this list, not the ArrayAdapter's
     * own items, which nothing here adds.
     */
    private ArrayList<Integer> rowTypes;
    /**
     * Sent only with mute and unmute requests; stays null unless passed to the constructor or set
     * by setStreamId.
     */
    private String streamId = null;

    /**
     * Caches the child views of one inflated row so a recycled row is rebound without calling
     * findViewById again.
     */
    public final class ProfileViewHolder {
        public View rootLayout = null;
        public TextView titleText = null;
        public ImageButton detailsButton = null;
        public TextView detailsText = null;
        public SwitchCompat switchView = null;
    }

    public ProfileAdapter(Activity activity, SliqLiveBroadcasterUserAllDetails user, boolean hideMuteFollow, String streamId) {
        super(activity, R.layout.live_stream_profile_cell_view);
        this.activity = activity;
        this.user = user;
        this.streamId = streamId;
        this.rowTypes = new ArrayList<Integer>();
        // Rows are built once here; a later change of user goes through updateUser, which rebuilds
        // them.
        this.buildRows(hideMuteFollow);
    }

    // Row types: 0 mute, 1 follow, 2 block, 3 coins, 4 followers, 5 following, 6 tags, 7 id
    private void buildRows(boolean hideMuteFollow) {
        // Clearing first keeps updateUser from appending a second set of rows after the old ones.
        rowTypes.clear();
        // Type 7 and type 3 are always present; follow, mute and block depend on the user.
        // Example: another user with the flag true gives [7, 1, 3, 0, 2]; the viewer's own id
        // gives [7, 3] whatever the flag.
        rowTypes.add(Integer.valueOf(7));
        // Comparing with the XMPP client's own id keeps the follow row off the viewer's own
        // profile.
        if (!this.user.getUserId().equals(XMPPClient.getInstanse().getMyID())) {
            rowTypes.add(Integer.valueOf(1));
        }
        rowTypes.add(Integer.valueOf(3));
        // Mute and block are added only when the flag is true and the user is not the viewer.
        if (hideMuteFollow && !this.user.getUserId().equals(XMPPClient.getInstanse().getMyID())) {
            Logger2.logInfo("myId = " + XMPPClient.getInstanse().getMyID() + " viewerId = " + this.user.getUserId());
            rowTypes.add(Integer.valueOf(0));
            rowTypes.add(Integer.valueOf(2));
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Row count comes from rowTypes alone, so getView is asked for one position per built row.
        return this.rowTypes.size();
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup container) {
        View rowView = convertView;
        ProfileViewHolder viewHolder;
        try {
            // A fresh row is inflated, its views cached in a holder stored as the row's tag, and
            // both the switch and the whole row get this adapter as click listener; onClick acts
            // only on the switch's id.
            if (rowView == null) {
                rowView = ((LayoutInflater) this.activity
                        .getSystemService("layout_inflater"))
                        .inflate(R.layout.live_stream_profile_cell_view, null, false);
                viewHolder = new ProfileViewHolder();
                viewHolder.rootLayout = rowView.findViewById(R.id.root_profile_cell_layout);
                viewHolder.titleText = (TextView) rowView.findViewById(R.id.txt_profile_row_title);
                viewHolder.detailsButton = (ImageButton) rowView.findViewById(R.id.img_profile_row_details);
                viewHolder.detailsText = (TextView) rowView.findViewById(R.id.txt_profile_row_details);
                viewHolder.switchView = (SwitchCompat) rowView.findViewById(R.id.switch_row_profile);
                viewHolder.switchView.setOnClickListener(this);
                rowView.setTag(viewHolder);
                rowView.setOnClickListener(this);
            } else {
                // Recycled rows carry their holder in the tag, so each case below sets every
                // child's visibility and text, or values from the previous row would still show.
                viewHolder = (ProfileViewHolder) rowView.getTag();
            }
            Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
            Logger2.logInfo("position " + position);
            // A position past the row list returns the view unbound rather than reaching
            // rowTypes.get.
            if (position >= this.rowTypes.size()) {
                return rowView;
            }
            // Bind based on row type
            switch (this.rowTypes.get(position).intValue()) {
                // This switch shows user.isMuted(), and onClick case 0 flips that same flag. Keep
                // the two paired.
                case 0:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_mute));
                    viewHolder.switchView.setVisibility(View.VISIBLE);
                    if (this.user.isMuted()) {
                        viewHolder.switchView.setChecked(true);
                    } else {
                        viewHolder.switchView.setChecked(false);
                    }
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(4);
                    // The row type stored on the switch is what onClick reads to choose mute,
                    // follow or block; cases 0 to 2 each set it.
                    viewHolder.switchView.setTag(Integer.valueOf(0));
                    return rowView;
                case 1:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_follow));
                    viewHolder.switchView.setVisibility(View.VISIBLE);
                    if (this.user.isFollowing()) {
                        viewHolder.switchView.setChecked(true);
                    } else {
                        viewHolder.switchView.setChecked(false);
                    }
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(4);
                    viewHolder.switchView.setTag(Integer.valueOf(1));
                    return rowView;
                case 2:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_block));
                    viewHolder.switchView.setVisibility(View.VISIBLE);
                    if (this.user.isBlocked()) {
                        viewHolder.switchView.setChecked(true);
                    } else {
                        viewHolder.switchView.setChecked(false);
                    }
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(4);
                    viewHolder.switchView.setTag(Integer.valueOf(2));
                    return rowView;
                case 3:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_coins));
                    // Value rows hide the switch with INVISIBLE (4), so it keeps its space in the
                    // layout, and show their number in the details text.
                    viewHolder.switchView.setVisibility(4);
                    viewHolder.detailsButton.setVisibility(View.VISIBLE);
                    viewHolder.detailsText.setVisibility(View.VISIBLE);
                    // Coins is the only value row that also shows the details button.
                    viewHolder.detailsText.setText(Integer.valueOf(this.user.getCoinCount()).toString());
                    return rowView;
                case 4:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_followers));
                    viewHolder.switchView.setVisibility(4);
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(View.VISIBLE);
                    viewHolder.detailsText.setText(Integer.valueOf(this.user.getFollowerCount()).toString());
                    return rowView;
                case 5:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_following));
                    viewHolder.switchView.setVisibility(4);
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(View.VISIBLE);
                    viewHolder.detailsText.setText(Integer.valueOf(this.user.getFollowingCount()).toString());
                    return rowView;
                case 6:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_tags));
                    viewHolder.switchView.setVisibility(4);
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(View.VISIBLE);
                    viewHolder.detailsText.setText(Integer.valueOf(this.user.getTagCount()).toString());
                    break;
                case 7:
                    viewHolder.titleText.setText(this.activity.getResources().getString(R.string.str_sliq_id));
                    viewHolder.switchView.setVisibility(4);
                    viewHolder.detailsButton.setVisibility(4);
                    viewHolder.detailsText.setVisibility(View.VISIBLE);
                    // The id row shows the user's tagline text rather than a number.
                    viewHolder.detailsText.setText(this.user.getTagline());
                    return rowView;
            }
            return rowView;
        } catch (Exception e) {
            e.printStackTrace();
            return rowView;
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the switch id is handled; clicks on a row's root view also reach here and are
        // ignored.
        switch (v.getId()) {
            case R.id.switch_row_profile: {
                // The tag holds the row type set in getView, for example 1 on the follow switch.
                int action = ((Integer) v.getTag()).intValue();
                Logger2.logInfo(" switch tag = " + v.getTag());
                switch (action) {
                    case 0:
                        // The request is chosen from the state before the click: a muted user gets
                        // an unmute for this stream, otherwise a mute, and only then is the local
                        // flag flipped.
                        if (this.user.isMuted()) {
                            XMPPClient.getInstanse().sendUnmuteUserForStream(this.streamId, this.user.getUserId());
                        } else {
                            XMPPClient.getInstanse().sendMuteUserForStream(this.streamId, this.user.getUserId());
                        }
                        this.user.setMuted(!this.user.isMuted());
                        return;
                    case 1:
                        // Follow and unfollow are not tied to the stream; following also sends the
                        // user's name.
                        if (this.user.isFollowing()) {
                            XMPPClient.getInstanse().sendUnfollowUser(this.user.getUserId());
                        } else {
                            XMPPClient.getInstanse().sendFollowUser(this.user.getUserId(), this.user.getUserName());
                        }
                        this.user.setFollowing(!this.user.isFollowing());
                        return;
                    case 2:
                        // The listing is looked up under the default host. Its getHost() value,
                        // when present, is used as the user's server for both the block state and
                        // the request.
                        Listing lastFeed = XMPPClient.getInstanse().friendsDataBase.getContactById(
                                new ContactKey(this.user.getUserId(), ServerConfig.xmppHost));
                        // Example: with no stored listing the user's server stays the default
                        // host; with a listing its host replaces it in both the ContactInfo and
                        // the ContactKey below.
                        String userServer = ServerConfig.xmppHost;
                        if (lastFeed != null) {
                            userServer = lastFeed.getHost();
                        }
                        String userName = this.user.getUserName();
                        if (this.user.isBlocked()) {
                            // The local members table is updated before the unblock or block
                            // request goes out, and a short toast (duration 0) then names the user
                            // and the new state.
                            XMPPClient.getInstanse().friendsDataBase.memberTable.setBlockStatus(
                                    new ContactInfo(this.user.getUserId(), userServer, userName, -1), false);
                            XMPPClient.getInstanse().unblockContactRequest(
                                    new ContactKey(this.user.getUserId(), userServer));
                            Toast.makeText(this.activity, this.user.getUserName() + " " + this.activity.getResources().getString(R.string.string_is_unblocked), 0).show();
                        } else {
                            XMPPClient.getInstanse().friendsDataBase.memberTable.setBlockStatus(
                                    new ContactInfo(this.user.getUserId(), userServer, userName, -1), true);
                            XMPPClient.getInstanse().blockContactRequest(
                                    new ContactKey(this.user.getUserId(), userServer));
                            Toast.makeText(this.activity, this.user.getUserName() + " " + this.activity.getResources().getString(R.string.string_is_blocked), 0).show();
                        }
                        // Flipping after the branch keeps isBlocked matching the request just
                        // sent.
                        this.user.setBlocked(!this.user.isBlocked());
                        return;
                }
                return;
            }
        }
    }

    /**
     * Replaces the user and rebuilds the rows but does not itself call notifyDataSetChanged.
     */
    public final void updateUser(SliqLiveBroadcasterUserAllDetails newUser, boolean hideMuteFollow) {
        this.user = newUser;
        this.buildRows(hideMuteFollow);
    }

    public final void onUserDetailsReceived(SliqLiveBroadcasterUserAllDetails receivedUser) {
        Logger2.logInfo("receivedUserDetails   lUserId = " + this.user.getUserId() + " recived id = " + receivedUser.getUserId());
        // Details for any other user are ignored; a match replaces the user object and refreshes
        // the list, while rowTypes stays as built for the earlier object.
        if (receivedUser.getUserId().equals(this.user.getUserId())) {
            this.user = receivedUser;
            notifyDataSetChanged();
        }
    }

    /**
     * Affects only mute and unmute requests sent after this call.
     */
    public final void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}
