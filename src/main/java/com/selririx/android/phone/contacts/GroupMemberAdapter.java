/*
 * Binds one row per member of a group held as a Playlist, taking its groupId from the constructor.
 * Every getCount() call reloads the group with its members from the friends database, so getView
 * and onClick see the list as it was at the last count. getView builds and recycles rows through
 * GroupMemberViewHolder, which is stored as each row's tag. It tags the clickable views with the
 * member's Listing, picks a label, and sets a photo from the status photo bytes, the bitmap cache
 * or a BitmapLoadTask. onBitmapLoaded sets that photo later, and a tap opens the member's profile
 * with group details.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.cliyp.ProfileViewActivity;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public final class GroupMemberAdapter extends ArrayAdapter<Listing>
        implements View.OnClickListener, BitmapLoadListener {
    /**
     * The activity inflates rows, resolves resources and dimensions, starts the profile screen,
     * and is checked with isFinishing() before late bitmaps are applied.
     */
    Activity activity = null;
    /**
     * Replaced on every getCount() call by a fresh copy loaded from the database, so getView and
     * onClick index into whatever was loaded most recently.
     */
    Playlist group = null;
    /**
     * Kept apart from group because getCount() reloads the group by this id.
     */
    String groupId = null;

    /**
     * contactGroup must be non-null, since its group id is read here and used for every later
     * reload.
     */
    public GroupMemberAdapter(Activity activity, Playlist contactGroup) {
        super(activity, R.layout.group_member_item);

        this.activity = activity;
        group = contactGroup;
        groupId = contactGroup.getGroupId();
    }

    @Override
    public int getCount() {
        int count = 0;

        // Logs the size of the copy loaded before this call, not the one about to be read.
        Logger2.logNotice("Video Count =  " + group.getItems().size());

        // reload the group so the member list is current
        group = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroupWithMembers(groupId);
        // If the reload returned null, this line throws.
        count = group.getItems().size();
        return count;
    }

    /**
     * Kept as the row view's tag so a recycled row reuses its child views; photoPath names the
     * image this row is waiting for from BitmapLoadTask.
     */
    public final class GroupMemberViewHolder {
        View rowView = null;
        ImageButton iconButton = null;
        ImageButton adminIcon = null;
        TextView nameText = null;
        ImageButton profilePicButton = null;
        View detailsView = null;
        int position = -1;
        String photoPath = null;
    }

    @Override
    public void onClick(View view) {
        // All four ids get the same handling; getView tags each of these views with the member's
        // Listing, and the tag is read back here.
        switch (view.getId()) {
            case R.id.member_details_view:
            case R.id.img_member_profile_pic:
            case R.id.img_member_icon:
            case R.id.txt_member_name: {
                Listing key = (Listing) view.getTag();
                Logger2.logNotice(" GroupInfoOptios --- click item   " + key + " name = " + key.getFirstName()
                        + " member type = " + key.getMemberActiveType());
                // Tapping your own entry does nothing; any other member opens ProfileViewActivity
                // for that member's id and host.
                if (!key.getContactId().equals(XMPPClient.getInstanse().getMyID())) {
                    Intent intent = new Intent();
                    // CLEAR_TOP removes any activities above an existing ProfileViewActivity in
                    // the task instead of stacking a second copy on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(activity, ProfileViewActivity.class);
                    intent.putExtra("profileContactId", key.getContactId());
                    intent.putExtra("profileContactHost", key.getHost());
                    intent.putExtra("showCallHistoryLast", true);
                    intent.putExtra("showCallHistorySkip", true);

                    // The last member is treated as this client's own entry. If its contact id matches
                    // our id, its getMemberActiveType() value is sent as our role in the group; otherwise -1
                    // is sent.
                    if (group.getItems().size() > 0) {
                        Listing me = group.getItems().get(group.getItems().size() - 1);
                        if (me.getContactId().equals(XMPPClient.getInstanse().getMyID())) {
                            Logger2.logInfo("viewMemberInfo: this client is member or admin of this group "
                                    + me.getMemberActiveType());
                            intent.putExtra("profileGroupMyActiveType", me.getMemberActiveType());
                        } else {
                            Logger2.logInfo("viewMemberInfo: this client is not member or not admin in this group");
                            intent.putExtra("profileGroupMyActiveType", -1);
                        }

                        // The group id, title and the tapped member's own active type are sent
                        // only when the group has members.
                        intent.putExtra("profileGroupId", group.getGroupId());
                        intent.putExtra("profileGroupName", group.getTitle());
                        intent.putExtra("profileGroupMemberActiveType", key.getMemberActiveType());

                    } else {
                        Logger2.logInfo("viewMemberInfo: members size is 0, how possiable size = "
                                + group.getItems().size());
                    }
                    // The profile screen is started for a result, which comes back to activity
                    // under request code 402.
                    activity.startActivityForResult(intent, 402);
                }
            }
                break;
        }
    }

    /**
     * arg0 is the row view handed to BitmapLoadTask in getView, arg1 the loaded bitmap and arg2
     * the photo path that was loaded.
     */
    @Override
    public void onBitmapLoaded(Object arg0, Bitmap arg1, String arg2) {
        Logger2.logInfo(" enter into loadBitmapTaskDoneCallback uriPath = " + arg2);
        Bitmap thumbBmp = arg1;
        String uriPath = arg2;

        // Results that arrive after the activity has begun finishing, or with any null argument,
        // are ignored.
        if (arg0 != null && thumbBmp != null && uriPath != null && !activity.isFinishing()) {
            View rowView = (View) arg0;
            if (rowView != null) {
                GroupMemberViewHolder viewHolder = (GroupMemberViewHolder) rowView.getTag();
                if (viewHolder != null) {
                    // A recycled row may now show another member, so the bitmap is applied only if
                    // the row still waits for this path; for example a load for path A that lands
                    // after the row was rebound to path B is dropped.
                    if (viewHolder.photoPath != null && viewHolder.photoPath.equals(uriPath)) {

                        viewHolder.iconButton.setImageBitmap(thumbBmp);
                        viewHolder.iconButton.setVisibility(View.VISIBLE);
                        viewHolder.profilePicButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Logger2.logNotice("GroupInfoPic ... ViewHolder is null");
                }
            } else {
                Logger2.logNotice("GroupInfoPic ... View is null");
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMemberViewHolder viewHolder = null;
        View rowView = convertView;
        Bitmap history_profilePicBitmal = null;
        try {

            // A recycled view already carries its holder and listeners, so only the data is bound
            // again below.
            if (convertView != null) {
                viewHolder = (GroupMemberViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with parent and attachToRoot false applies the parent's layout params
                // without adding the row to it.
                rowView = inflater.inflate(R.layout.group_member_item, parent, false);

                viewHolder = new GroupMemberViewHolder();

                Logger2.logInfo("viewHolder " + viewHolder);
                viewHolder.rowView = rowView;
                viewHolder.iconButton = (ImageButton) rowView.findViewById(R.id.img_member_icon);
                viewHolder.profilePicButton = (ImageButton) rowView.findViewById(R.id.img_member_profile_pic);
                viewHolder.nameText = (TextView) rowView.findViewById(R.id.txt_member_name);
                viewHolder.detailsView = rowView.findViewById(R.id.member_details_view);
                viewHolder.adminIcon = (ImageButton) rowView.findViewById(R.id.img_admin_icon);
                viewHolder.position = position;

                // Listeners are attached only when the row is first inflated; the tags set here
                // are replaced on every bind further down.
                if (position < group.getItems().size()) {

                    viewHolder.iconButton.setOnClickListener(this);
                    viewHolder.profilePicButton.setOnClickListener(this);
                    viewHolder.nameText.setOnClickListener(this);
                    viewHolder.detailsView.setOnClickListener(this);

                    viewHolder.iconButton.setTag(group.getItems().get(position));
                    viewHolder.profilePicButton.setTag(group.getItems().get(position));
                    viewHolder.nameText.setTag(group.getItems().get(position));
                    viewHolder.detailsView.setTag(group.getItems().get(position));
                }

                rowView.setTag(viewHolder);
            }

            Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
            // Calling getCount() here also reloads group from the database before the bounds check
            // below.
            Logger2.logError("[HACK] position = " + position + " getCount() = " + getCount());

            viewHolder.position = position;
            // Hidden by default so a recycled row does not keep another member's admin icon. It is
            // shown again only when getMemberActiveType() is 1 or 3.
            viewHolder.adminIcon.setVisibility(View.GONE);

            // Binds only positions that fall inside the member list as it is now loaded; other
            // rows are returned without new data.
            if (viewHolder.position == position && position < group.getItems().size()) {

                Listing contactDetails = null;
                String groupMemeberName = null;
                String mobileNumber = null;
                String country = null;

                contactDetails = group.getItems().get(position);
                // Each bind tags all four clickable views with this position's member so onClick
                // opens the right profile after recycling.
                viewHolder.iconButton.setTag(contactDetails);
                viewHolder.profilePicButton.setTag(contactDetails);
                viewHolder.nameText.setTag(contactDetails);
                viewHolder.detailsView.setTag(contactDetails);

                Logger2.logNotice(" GroupInfoOptios --- ContactID()  " + contactDetails.getContactId() + " nick name = "
                        + contactDetails.getNickName() + " status name = " + contactDetails.getStatusName());

                // Label rules: our own id shows the "you" string. Otherwise a non-empty
                // getNickName() is used. Otherwise a non-empty getStatusName() is added as a second
                // line under the normalized number, e.g. "number\nchecksum".
                if (contactDetails != null) {
                    // The default label is the member's contact id passed through
                    // DevUtil.normalizePhoneNumber; the rules below may replace it or add a second
                    // line.
                    mobileNumber = contactDetails.getContactId();
                    mobileNumber = DevUtil.normalizePhoneNumber(mobileNumber);
                    groupMemeberName = mobileNumber;

                    if (contactDetails.getContactId().equals(XMPPClient.getInstanse().getMyID())) {
                        groupMemeberName = activity.getResources().getString(R.string.str_you);

                    } else if (contactDetails.getNickName() != null && contactDetails.getNickName().length() > 0
                            && !contactDetails.getNickName().equals("")) {
                        groupMemeberName = contactDetails.getNickName();

                    } else if (contactDetails.getStatusName().length() > 0 && !contactDetails.getStatusName().equals("")) {
                        country = contactDetails.getStatusName();
                    }

                    if (country == null) {
                        viewHolder.nameText.setText(groupMemeberName);

                    } else {
                        viewHolder.nameText.setText(groupMemeberName + "\n" + country);
                    }
                    if (contactDetails.getMemberActiveType() == 1
                            || contactDetails.getMemberActiveType() == 3) {
                        viewHolder.adminIcon.setVisibility(View.VISIBLE);
                    }
                }
                // For your own entry, the record stored under the fixed ContactKey on
                // ServerConfig.xmppHost is used for the photo when the database has one; otherwise
                // the group's entry is kept.
                if (contactDetails != null) {
                    if (contactDetails.getContactId().equals(XMPPClient.getInstanse().getMyID())) {
                        ContactKey key = new ContactKey("123456789012345678", ServerConfig.xmppHost);
                        Listing temp = XMPPClient.getInstanse().friendsDataBase.getContactById(key);
                        if (temp != null) {
                            contactDetails = temp;
                        }
                    }

                    // Cleared first so a recycled row cannot accept a late bitmap meant for the
                    // member it showed before.
                    viewHolder.photoPath = null;
                    // Status Photo
                    if (contactDetails.getStatusPhotoPath() != null && !contactDetails.getStatusPhotoPath().equals("N/A")
                            && !contactDetails.getStatusPhotoPath().equals("")) {
                        Logger2.logNotice("GroupInfoPic --- Status Photo is there for " + contactDetails.getFirstName());
                        byte[] data = contactDetails.getStatusPhoto();
                        Logger2.logNotice("GroupInfoPic --- lenght = " + data.length);
                        // Byte arrays of five bytes or fewer are skipped, which leaves the bitmap
                        // null and moves on to the photo path fallback.
                        if (data.length > 5) {
                            Logger2.logNotice("GroupInfoPic --- byte array is proper for " + contactDetails.getFirstName());
                            Bitmap bmp = DevUtil.decodeBitmap(data);
                            if (bmp != null) {
                                // The decoded image is scaled to a square using
                                // list_profile_pic_width for both width and height, then rounded
                                // at that same size.
                                bmp = Bitmap
                                        .createScaledBitmap(
                                                bmp,
                                                (int) activity.getResources().getDimension(
                                                        R.dimen.list_profile_pic_width),
                                                (int) activity.getResources().getDimension(
                                                        R.dimen.list_profile_pic_width), false);
                                history_profilePicBitmal = DevUtil.toRoundedBitmap(bmp, (int) activity
                                        .getResources().getDimension(R.dimen.list_profile_pic_width));
                            }
                        }
                    }
                    // Fallback to the photo path in getPhotoPath(). On a cache miss a BitmapLoadTask
                    // fills the row later through onBitmapLoaded, which matches the row by the
                    // photoPath set here.
                    if (history_profilePicBitmal == null) {
                        if (contactDetails.getPhotoPath() != null && !contactDetails.getPhotoPath().equals("N/A")) {
                            // Set before the cache lookup so onBitmapLoaded can match a load
                            // started just below.
                            viewHolder.photoPath = contactDetails.getPhotoPath();
                            // Load photo from cache
                            history_profilePicBitmal = XMPPClient.getInstanse().getBitmapCache()
                                    .get(contactDetails.getPhotoPath());
                            Logger2.logNotice("GroupInfoPic --- contact photo saved for  " + contactDetails.getFirstName()
                                    + " Lru Bitmap = " + history_profilePicBitmal);

                            if (history_profilePicBitmal == null) {
                                new BitmapLoadTask(activity, contactDetails.getPhotoPath(), this, viewHolder.rowView,
                                        XMPPClient.getInstanse().getBitmapCache()).execute((Void) null, (Void) null,
                                        (Void) null);
                            }
                        } else {
                            Logger2.logNotice("GroupInfoPic --- No contact photo saved for  " + contactDetails.getFirstName());
                            viewHolder.photoPath = null;
                        }
                    }
                }

                // Set profile picture
                if (history_profilePicBitmal == null) {
                    Logger2.logNotice("GroupInfoPic --- Bitmap NUll ... " + contactDetails.getFirstName());
                    viewHolder.profilePicButton.setVisibility(View.VISIBLE);
                    viewHolder.iconButton.setVisibility(View.INVISIBLE);
                } else {
                    Logger2.logNotice("GroupInfoPic --- Set Bitmap Bitmap ......" + contactDetails.getFirstName());
                    viewHolder.iconButton.setImageBitmap(history_profilePicBitmal);
                    viewHolder.iconButton.setVisibility(View.VISIBLE);
                    viewHolder.profilePicButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            // Any exception while binding is printed, and the row is returned as far as it had
            // been filled.
            e.printStackTrace();
        }

        return rowView;
    }
}
