/*
 * Backs a list of recent calls, optionally followed by a section of address-book contacts, and
 * builds each row from the shared XMPPClient friends database. Taps on a row or its buttons become
 * listener callbacks. Rows are laid out by index: positions below the call table size are calls,
 * the position equal to that size is a section header, and higher positions map to contact index
 * position minus one minus the call count. getView binds a reused ViewHolder to each row and
 * stores that index in it; onClick, onLongClick and toggleSelection read the index back to find
 * the record, and selection lives in two maps keyed by call id and contact id. Profile pictures
 * come from stored bytes, a shared bitmap cache or an asynchronous load that reports back through
 * onBitmapLoaded, and downloadProfileFromS3Done shows a fetched picture and saves it.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.selririx.android.cliyp.DetailProfileActivity;
import com.selririx.android.cliyp.SelectionListener;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.FileInputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Acts as its own click, long-click, bitmap-load and profile-download listener. Every row child
 * shares one click handler, which tells the children apart by view id and finds the row through
 * the ViewHolder tag.
 */
public final class CallListHistoryAdapter extends ArrayAdapter implements View.OnClickListener, View.OnLongClickListener, ProfileDownloadCallback, BitmapLoadListener, Serializable
{
    /**
     * Supplies resources, the system 24-hour setting and startActivity; the ArrayAdapter itself is
     * built on the application context instead.
     */
    private Activity activity = null;
    private android.view.View.OnClickListener clickListener = null;
    /**
     * Receives profile, contact, invite, selection and count callbacks from the click handlers and
     * getCount.
     */
    private ContactListListener adapterListener = null;
    /**
     * Set to the singleton in the constructor; its friends database holds the call table and the
     * contact list that together define every row.
     */
    private XMPPClient xmppClient = null;
    /**
     * Selected call rows keyed by call id, where a present key means selected; getView paints
     * those rows with the selection color. While it is non-empty, a plain row tap toggles
     * selection instead of opening the contact.
     */
    public HashMap<String, CallInfo> selectedFriends;
    /**
     * Selected contact rows keyed by contact id, filled only by toggleSelection for rows past the
     * header.
     */
    public HashMap<String, Listing> selectedContactsList;
    private boolean pendingRefresh = false;
    /**
     * Set true by the constructor. getView reads it only when it first inflates a row, so a later
     * change affects only rows inflated after it.
     */
    private boolean longClickEnabled = false;
    private boolean headerVisible = false;
    /**
     * Given the call record when the media message state view or button of a row is tapped.
     */
    private SelectionListener mediaMessageListener = null;
    /**
     * Text to show in bold inside names; null or empty turns highlighting off. In getCount a
     * non-empty query also adds the contact section when there are contacts.
     */
    private String searchQuery = "";
    /**
     * When true, getCount adds the header row and the contact rows even without a search query.
     */
    private boolean forceSection = false;
    /**
     * When true, every tap on a row or its buttons goes to toggleSelection and no other action
     * runs.
     */
    private boolean selectionMode = false;
    /**
     * Matches the id 123 that getView gives each row root and that onLongClick checks for.
     */
    private final int rowId = 123;
    /**
     * Its pattern follows the system 24-hour setting; it is created in the constructor and rebuilt
     * in getCount when that setting changes.
     */
    private SimpleDateFormat timeFormat = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
    /**
     * Records which pattern timeFormat holds, so getCount rebuilds it only when the system setting
     * no longer matches.
     */
    private boolean is24HourFormat = false;

    /**
     * Shows the message state area with the given drawable and hides the progress bar; getView
     * uses it for the message states that are not in progress.
     */
    private void setMessageStateDrawable(ViewHolder viewholder, int resId)
    {
        viewholder.progressBar.setVisibility(View.INVISIBLE);
        viewholder.messageStateView.setVisibility(View.VISIBLE);
        viewholder.messageStateButton.setVisibility(View.VISIBLE);
        viewholder.messageStateButton.setBackground(activity.getResources().getDrawable(resId));
    }

    /**
     * Flips the selection of the record under the row. For a call row the call id is added to or
     * removed from selectedFriends; for a contact row the contact id is added to or removed from
     * selectedContactsList. The listener hears onContactClick(null) on select and
     * onContactDeselected(null) on deselect, and the row background changes with it. With no
     * listener the map still changes but the color does not. The header row, whose index equals
     * the call count, matches neither branch and is ignored.
     */
    private void toggleSelection(ViewHolder viewholder)
    {
        if(viewholder.recordIndex < XMPPClient.getInstanse().friendsDataBase.accountTable.size())
        {
            CallInfo callinfo = xmppClient.getFriendsDataBase().accountTable.get(viewholder.recordIndex);
            if(selectedFriends.get(callinfo.getCallId()) != null)
            {
                selectedFriends.remove(callinfo.getCallId());
                if(adapterListener != null)
                {
                    adapterListener.onContactDeselected(null);
                    viewholder.rootView.setBackgroundResource(R.color.color_call_history_default);
                }
            } else
            {
                selectedFriends.put(callinfo.getCallId(), callinfo);
                if(adapterListener != null)
                {
                    adapterListener.onContactClick(null);
                    viewholder.rootView.setBackgroundResource(R.color.color_call_history_selection);
                }
            }
        } else
        if(viewholder.recordIndex > XMPPClient.getInstanse().friendsDataBase.accountTable.size())
        {
            // Turns the row index into a contact index by skipping the calls and the one header
            // row: with 3 calls, row 5 gives 5 - 1 - 3 = 1.
            int j = (viewholder.recordIndex - 1) - xmppClient.getFriendsDataBase().accountTable.size();
            Listing listing = xmppClient.getFriendsDataBase().getCliypContact(j);
            // A contact index with no listing leaves the selection untouched.
            if(listing != null)
            {
                Logger2.logInfo((new StringBuilder("selectedContactsListList.count = ")).append(selectedContactsList.size()).append(" value = ").append(String.valueOf(selectedContactsList.get(listing.getContactId()))).toString());
                if(selectedContactsList.get(listing.getContactId()) != null)
                {
                    selectedContactsList.remove(listing.getContactId());
                    if(adapterListener != null)
                    {
                        adapterListener.onContactDeselected(null);
                        viewholder.rootView.setBackgroundResource(R.color.color_call_history_default);
                    }
                } else
                {
                    selectedContactsList.put(listing.getContactId(), listing);
                    if(adapterListener != null)
                    {
                        adapterListener.onContactClick(null);
                        viewholder.rootView.setBackgroundResource(R.color.color_call_history_selection);
                    }
                }
            }
        }
    }

    /**
     * Counts the call rows and adds one header row plus every contact when forceSection is set, or
     * when a non-empty query meets a non-empty contact list. With 4 calls, 2 contacts and query
     * "an" the count is 4 + 2 + 1 = 7; with an empty query and forceSection false it is 4. The
     * count is also reported to the listener, and timeFormat is rebuilt if the system 24-hour
     * setting has changed, so the times getView writes follow that setting.
     */
    @Override
    public final int getCount()
    {
        int i = xmppClient.getFriendsDataBase().accountTable.size();
        Logger2.logInfo((new StringBuilder("count = ")).append(i).toString());
        if(forceSection || searchQuery != null && searchQuery.length() > 0 && xmppClient.getFriendsDataBase().getCliypContactCount() != 0)
            i = i + xmppClient.getFriendsDataBase().getCliypContactCount() + 1;
        if(adapterListener != null)
            adapterListener.onCountChanged(i);
        if(DateFormat.is24HourFormat(activity) != is24HourFormat)
        {
            if(DateFormat.is24HourFormat(activity))
            {
                timeFormat = new SimpleDateFormat("HH:mm");
                is24HourFormat = true;
            } else
            {
                timeFormat = new SimpleDateFormat("hh:mm a");
                is24HourFormat = false;
            }
            // Both formats are set to the current default zone again, so a zone change since the
            // last rebuild is picked up too.
            dateFormat.setTimeZone(TimeZone.getDefault());
            timeFormat.setTimeZone(TimeZone.getDefault());
        }
        return i;
    }

    public final void clearPendingRefresh()
    {
        pendingRefresh = false;
    }

    /**
     * Handles taps on the row and on each of its buttons, which all share the ViewHolder tag. It
     * first resolves the record: the call for a call row, otherwise null. Outside selection mode
     * it then finds the contact listing, by contact key and group for a call row or by contact
     * index for a row past the header. The view id then chooses the action. Where a call has no
     * matching listing, the profile, call and default branches build one from the call so that
     * listeners receive a Listing.
     */
    @Override
    public final void onClick(View view)
    {
        ViewHolder viewholder = (ViewHolder)view.getTag();
        // Rows at or past the call count have no call, so callinfo is null for the header and for
        // contact rows.
        CallInfo callinfo = viewholder.recordIndex < xmppClient.getFriendsDataBase().accountTable.size() ? xmppClient.getFriendsDataBase().accountTable.get(viewholder.recordIndex) : null;
        Logger2.logError((new StringBuilder("onclick start viewHolder.recordIndex = ")).append(viewholder.recordIndex).toString());
        // Selection mode returns here, before any listing lookup is made.
        if(selectionMode)
        {
            toggleSelection(viewholder);
            return;
        }
        Listing listing = null;
        if(xmppClient.getFriendsDataBase().accountTable.size() > viewholder.recordIndex)
        {
            listing = xmppClient.getFriendsDataBase().getContactByGroup(new ContactKey(callinfo.getContactId(), callinfo.getHost()), callinfo.getGroupId());
        } else
        {
            // the section header row between recent calls and phone book contacts
            if(xmppClient.getFriendsDataBase().accountTable.size() == viewholder.recordIndex)
                return;
            if(xmppClient.getFriendsDataBase().accountTable.size() != viewholder.recordIndex)
            {
                // Same index conversion as toggleSelection: skip the calls and the one header row.
                int i = (viewholder.recordIndex - 1) - xmppClient.getFriendsDataBase().accountTable.size();
                listing = xmppClient.getFriendsDataBase().getCliypContact(i);
                Logger2.logInfo((new StringBuilder("selected contact name = ")).append(listing.getNickName()).toString());
            }
        }
        switch(view.getId())
        {
        case R.id.btn_contact_profile:
        case R.id.btn_contact_profile_pic:
            if(adapterListener != null)
            {
                if(listing == null)
                {
                    // For a call with no matching contact, the profile listener gets a Listing
                    // built from the call's contact id and host, tagged with the call's group id.
                    listing = new Listing(callinfo.getContactId(), callinfo.getHost(), null, null, callinfo.getContactId(), callinfo.getContactId(), callinfo.getContactId(), null, 1, null, 3, 0);
                    listing.setGroupId(callinfo.getGroupId());
                }
                adapterListener.onProfileClick(listing);
            }
            break;

        case R.id.btn_contact_info:
            // Opens DetailProfileActivity for the call, passing the contact id, host, group, call
            // id and photo path as extras.
            Intent intent = new Intent();
            intent.setFlags(0x14000000);
            intent.setClass(activity, DetailProfileActivity.class);
            intent.putExtra("profileContactId", callinfo.getContactId());
            intent.putExtra("profileContactHost", callinfo.getHost());
            intent.putExtra("profileContactGroupId", callinfo.getGroupId());
            intent.putExtra("mediaMessageId", callinfo.getCallId());
            // True only for call type 0, the same type for which getView shows the audio call
            // button.
            intent.putExtra("mediaMessageIsAudio", callinfo.getCallType() == 0);
            intent.putExtra("showCallHistoryLast", false);
            intent.putExtra("profileContactPhotoPath", callinfo.getPhotoPath());
            intent.putExtra("needToLoadTabId", R.id.call_tab_btn);
            activity.startActivity(intent);
            break;

        case R.id.btn_invite_friends:
            // Acts only when a listing was found; the listing goes to the listener, and an
            // analytics event records its number and number type.
            if(listing != null)
            {
                adapterListener.onInviteFriend(listing);
                AnalyticsTracker.getInstance(activity).sendEvent("Invite", (new StringBuilder("Inviting Friend - ")).append(listing.getNumber()).append(" ( ").append(listing.getNumberType()).append(")").toString());
            }
            break;

        case R.id.btn_audio_call_category:
        case R.id.btn_video_call_category:
        case R.id.btn_message_category:
            if(adapterListener != null)
            {
                Listing listing3 = listing;
                if(listing == null)
                    listing3 = new Listing(callinfo.getContactId(), callinfo.getHost(), null, null, callinfo.getContactId(), callinfo.getContactId(), callinfo.getContactId(), null, 1, null, 3, 0);
                // The call kind copies the call type: 2 stays 2, 0 stays 0 and any other type
                // becomes 1. The kind therefore follows the logged call, whichever of the three
                // buttons was tapped.
                if(callinfo.getCallType() == 2)
                    listing3.setCallKind(2);
                else
                if(callinfo.getCallType() == 0)
                    listing3.setCallKind(0);
                else
                    listing3.setCallKind(1);
                adapterListener.onContactClick(listing3);
            }
            break;

        // The message state view and the state button both pass the call record to
        // mediaMessageListener.
        case R.id.message_state_view:
        case R.id.btn_message_state:
            Logger2.logInfo("enter media message task");
            if(mediaMessageListener != null)
                mediaMessageListener.onItemSelected(callinfo);
            break;

        // A tap on the progress bar is consumed and does nothing.
        case R.id.progress_bar_message:
            break;

        // Row taps and the selection button end up here. With nothing selected, a row tap opens
        // the record: contact type 4 goes to onProfileClick and any other type to onContactClick.
        // Once any call is selected, or when the selection button is tapped, the tap toggles
        // selection instead, and only for call rows.
        default:
            if(selectedFriends.size() <= 0 && view.getId() != R.id.btn_contact_selection)
            {
                if(viewholder.recordIndex != xmppClient.getFriendsDataBase().accountTable.size() && adapterListener != null)
                {
                    Listing listing6 = listing;
                    if(listing == null)
                        listing6 = new Listing(callinfo.getContactId(), callinfo.getHost(), null, null, callinfo.getContactId(), callinfo.getContactId(), callinfo.getContactId(), null, 1, null, 3, 0);
                    if(listing6.getContactType() == 4)
                        adapterListener.onProfileClick(listing6);
                    else
                        adapterListener.onContactClick(listing6);
                }
                break;
            }
            if(viewholder.recordIndex < XMPPClient.getInstanse().friendsDataBase.accountTable.size())
                toggleSelection(viewholder);
            break;
        }
    }

    /**
     * Only the row root, which getView gives id 123, reacts. A long press on a call row toggles
     * its selection and returns true, so the press counts as handled. Contact rows, the header and
     * child views return false.
     */
    @Override
    public final boolean onLongClick(View view)
    {
        Logger2.logInfo("enter here ");
        if(view.getId() == 123)
        {
            ViewHolder viewholder = (ViewHolder)view.getTag();
            Logger2.logInfo("enter 123 here ");
            if(viewholder.recordIndex < XMPPClient.getInstanse().friendsDataBase.accountTable.size())
            {
                toggleSelection(viewholder);
                return true;
            }
        }
        return false;
    }

    /**
     * Completes the asynchronous load started in getView: obj is the row view passed to
     * BitmapLoadTask and s is the photo path that was loaded. Rows are reused, so the picture is
     * applied only if the holder's photoPath still equals s; a row rebound to another record in
     * the meantime keeps its current picture. Nothing happens while the activity is finishing or
     * when any argument is null.
     */
    @Override
    public final void onBitmapLoaded(Object obj, Bitmap bitmap, String s)
    {
        Logger2.logInfo((new StringBuilder("CallListHistoryAdapter: enter into loadBitmapTaskDoneCallback ")).append(s).toString());
        if(obj != null && bitmap != null && s != null && !activity.isFinishing())
        {
            ViewHolder viewholder = (ViewHolder)((View)obj).getTag();
            if(viewholder.photoPath != null && viewholder.photoPath.equals(s))
            {
                viewholder.profilePicButton.setImageBitmap(bitmap);
                viewholder.profilePicButton.setVisibility(0);
                viewholder.profileButton.setVisibility(4);
            }
        }
    }

    /**
     * Shows and saves a downloaded profile picture. obj is the row view, obj1 the CallInfo the
     * download was for, s the status photo path to record and s1 the local file holding the bytes.
     * On success the bitmap is scaled to a square of list_profile_pic_width, rounded and shown in
     * place of the default profile button. The path and the file's bytes are then saved on the
     * record and in the friends database, so later binds in getView can decode the stored bytes.
     */
    @Override
    public final void downloadProfileFromS3Done(int i, Object obj, Bitmap bitmap, Object obj1, String s, String s1, String s2)
    {
        // Any non-zero result is a failed download. The picture download for this key is marked
        // failed and the row view is left unchanged.
        if(i != 0)
        {
            Logger2.logInfo((new StringBuilder("DownloadprofileFromS3DAN profile ... save failed for ")).append(((CallInfo)obj1).getContactId()).toString());
            XMPPClient.getInstanse().friendsDataBase.markProfileDownloadFailed(((CallInfo)obj1).getContactId());
            return;
        }
        Logger2.logNotice((new StringBuilder("UploadProfileToS3 -- DownLoad Done  data = ")).append(obj).append(" Bitmap = ").append(bitmap).append(" Ob Id  = ").append(obj1).append(" Tag = ").append(s).toString());
        // The picture is shown only when both the row view and the bitmap are present, but the
        // path and bytes are saved either way.
        if(obj != null && bitmap != null)
        {
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), false);
            bitmap1 = DevUtil.toRoundedBitmap(bitmap1, (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width));
            ViewHolder viewholder = (ViewHolder)((View)obj).getTag();
            viewholder.profilePicButton.setImageBitmap(bitmap1);
            viewholder.profilePicButton.setVisibility(0);
            viewholder.profileButton.setVisibility(4);
        }
        ((CallInfo)obj1).setStatusPhotoPath(s);
        // Try-with-resources closes the file after its bytes are read, even when reading or the
        // database update throws.
        try(FileInputStream fileinputstream = new FileInputStream(s1))
        {
            // the stream can only be read once, so the same bytes go to the record and to the database
            byte[] data = IOUtils.toByteArray(fileinputstream);
            ((CallInfo)obj1).setStatusPhoto(data);
            XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap(((CallInfo)obj1).getContactId(), data);
        }
        catch(Exception exception)
        {
            // A failed read or database update is only logged; the status photo path set just
            // above stays on the record.
            Logger2.logNotice((new StringBuilder("callListHistoryAdapter  Exception while saving downloaded bytes to DB . Exception = ")).append(exception).toString());
        }
    }

    /**
     * Binds row i using the holder pattern. A new row is inflated once, its children are looked up
     * and wired to this adapter, and the ViewHolder is stored as the tag of the row and of every
     * clickable child, so onClick can reach it from any view. Each bind then sets visibility,
     * text, colors and picture again for the new record, because a reused row still shows its
     * previous one. If anything throws, the stack trace is printed and the row view is returned as
     * it stands.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View rowView = view;
        ViewHolder viewholder;
        try
        {
            if(view != null)
            {
                viewholder = (ViewHolder)view.getTag();
            } else
            {
                rowView = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(R.layout.contact_list_item, null, false);
                viewholder = new ViewHolder();
                Logger2.logInfo((new StringBuilder("viewHolder ")).append(viewholder).toString());
                viewholder.rootView = rowView;
                viewholder.profileButton = (ImageButton)rowView.findViewById(R.id.btn_contact_profile);
                viewholder.profilePicButton = (ImageButton)rowView.findViewById(R.id.btn_contact_profile_pic);
                viewholder.audioCallButton = (ImageButton)rowView.findViewById(R.id.btn_audio_call_category);
                // The three action buttons start invisible; each bind shows the one that matches
                // the call type.
                viewholder.audioCallButton.setVisibility(4);
                viewholder.audioCallButton.setOnClickListener(this);
                viewholder.audioCallButton.setTag(viewholder);
                viewholder.videoCallButton = (ImageButton)rowView.findViewById(R.id.btn_video_call_category);
                viewholder.videoCallButton.setVisibility(4);
                viewholder.videoCallButton.setTag(viewholder);
                viewholder.videoCallButton.setOnClickListener(this);
                viewholder.messageButton = (ImageButton)rowView.findViewById(R.id.btn_message_category);
                viewholder.messageButton.setVisibility(4);
                viewholder.messageButton.setTag(viewholder);
                viewholder.messageButton.setOnClickListener(this);
                viewholder.callTypeButton = (ImageButton)rowView.findViewById(R.id.btn_call_type);
                viewholder.nameText = (TextView)rowView.findViewById(R.id.contact_name);
                viewholder.typeText = (TextView)rowView.findViewById(R.id.contact_type);
                // The info button and the first details line are hidden on every row built here.
                rowView.findViewById(R.id.btn_contact_info).setVisibility(View.GONE);
                viewholder.messageStateButton = (ImageButton)rowView.findViewById(R.id.btn_message_state);
                viewholder.messageStateView = rowView.findViewById(R.id.message_state_view);
                viewholder.progressBar = (ProgressBar)rowView.findViewById(R.id.progress_bar_message);
                viewholder.selectButton = (ImageButton)rowView.findViewById(R.id.btn_contact_selection);
                rowView.findViewById(R.id.contact_details_1).setVisibility(View.GONE);
                viewholder.detailsText = (TextView)rowView.findViewById(R.id.contact_details_2);
                viewholder.categoryTitleView = rowView.findViewById(R.id.category_title_view);
                viewholder.categoryTitleText = (TextView)rowView.findViewById(R.id.category_title);
                viewholder.detailsView = rowView.findViewById(R.id.contact_details_view);
                viewholder.inviteButton = (Button)rowView.findViewById(R.id.btn_invite_friends);
                viewholder.inviteButton.setOnClickListener(this);
                viewholder.inviteButton.setTag(viewholder);
                viewholder.messageStateButton.setOnClickListener(this);
                viewholder.selectButton.setOnClickListener(this);
                viewholder.messageStateView.setOnClickListener(this);
                viewholder.progressBar.setOnClickListener(this);
                viewholder.profileButton.setOnClickListener(this);
                viewholder.profileButton.setTag(viewholder);
                viewholder.profilePicButton.setOnClickListener(this);
                viewholder.profilePicButton.setTag(viewholder);
                viewholder.messageStateButton.setTag(viewholder);
                viewholder.progressBar.setTag(viewholder);
                viewholder.messageStateView.setTag(viewholder);
                viewholder.selectButton.setTag(viewholder);
                // Visibility values are the View constants: 0 is VISIBLE, 4 INVISIBLE and 8 GONE.
                // The call type icon starts shown, while the state button and the selection button
                // start gone.
                viewholder.callTypeButton.setVisibility(0);
                viewholder.messageStateButton.setVisibility(8);
                viewholder.selectButton.setVisibility(8);
                viewholder.detailsText.setVisibility(0);
                FontHelper.setOpenSansRegular(viewholder.nameText);
                FontHelper.setOpenSansLight(viewholder.detailsText);
                // Gives the row root the id 123 that onLongClick tests, which tells a long press
                // on the row apart from one on a child.
                rowView.setId(123);
                viewholder.detailsText.setVisibility(0);
                rowView.setTag(viewholder);
                rowView.setOnClickListener(this);
                // The long-click listener is wired only if it was enabled when the row was
                // inflated.
                if(longClickEnabled)
                    rowView.setOnLongClickListener(this);
            }
            Logger2.logInfo((new StringBuilder("position = ")).append(i).append(" viewHolder = ").append(viewholder).toString());
            // rows: recent calls, then one header row, then phone book contacts
            int j = xmppClient.getFriendsDataBase().accountTable.size();
            if(xmppClient.getFriendsDataBase().getCliypContactCount() != 0)
                j = j + xmppClient.getFriendsDataBase().getCliypContactCount() + 1;
            Logger2.logInfo((new StringBuilder("position = ")).append(i).append(" rowCount = ").append(j).toString());
            if(i < j)
            {
                // A reused row may have been hidden or selected before, so visibility, background
                // and the number type label are reset first.
                viewholder.rootView.setVisibility(0);
                viewholder.rootView.setBackgroundResource(R.color.color_call_history_default);
                viewholder.typeText.setVisibility(8);
                Logger2.logInfo((new StringBuilder(" enter into CallListHistoryAdapter for position ")).append(Integer.toString(i)).toString());
                if(i < xmppClient.getFriendsDataBase().accountTable.size())
                {
                    CallInfo callinfo = xmppClient.getFriendsDataBase().accountTable.get(i);
                    if(callinfo != null)
                    {
                        viewholder.categoryTitleView.setVisibility(4);
                        viewholder.detailsView.setVisibility(0);
                        viewholder.detailsText.setVisibility(0);
                        viewholder.callTypeButton.setVisibility(0);
                        // A group row shows only the contact name, without search highlighting or
                        // a folded count.
                        if(callinfo.getGroupRow() == 1)
                        {
                            viewholder.nameText.setText(callinfo.getContactName());
                            Logger2.logInfo((new StringBuilder("group name is ")).append(callinfo.getContactName()).append("  ").append(Integer.toString(i)).toString());
                        } else
                        {
                            // Call rows hide the invite button that a contact row may have shown
                            // earlier on this reused view.
                            if(viewholder.inviteButton != null)
                                viewholder.inviteButton.setVisibility(8);
                            String s;
                            // A folded count is appended when more than one call is folded into
                            // the row, or when at least one is and the type is 2; a name with
                            // folded count 3 shows "Name (3)". Without a name, the formatted
                            // contact id is used.
                            if(callinfo.getFoldedCount() > 1 || callinfo.getFoldedCount() > 0 && callinfo.getCallType() == 2)
                            {
                                s = new StringBuilder()
                                         .append(callinfo.getContactName()!= null?callinfo.getContactName() : DevUtil.formatPhoneNumber(callinfo.getContactId()))
                                         .append(" (").append(callinfo.getFoldedCount()).append(")").toString();
                            } else
                            if(callinfo.getContactName() != null)
                                s = callinfo.getContactName();
                            else
                                s = DevUtil.formatPhoneNumber(callinfo.getContactId());
                            // The first case-insensitive match of the query is wrapped in bold,
                            // and each part is HTML-escaped so characters in the name are not read
                            // as markup. "Alice Smith" with query "smi" matches at 6 and becomes
                            // "Alice <b>Smi</b>th". With no match the plain text is shown.
                            if(searchQuery != null && searchQuery.length() > 0)
                            {
                                int i1 = s.toLowerCase().indexOf(searchQuery.toLowerCase());
                                if(i1 >= 0)
                                {
                                    s = (new StringBuilder()).append(TextUtils.htmlEncode(s.substring(0, i1))).append("<b>").append(TextUtils.htmlEncode(s.substring(i1, i1 + searchQuery.length()))).append("</b>").append(TextUtils.htmlEncode(s.substring(i1 + searchQuery.length()))).toString();
                                    viewholder.nameText.setText(Html.fromHtml(s));
                                } else
                                {
                                    viewholder.nameText.setText(s);
                                }
                            } else
                            {
                                viewholder.nameText.setText(s);
                            }
                            Logger2.logInfo((new StringBuilder("member name is ")).append(callinfo.getContactName()).append("  ").append(Integer.toString(i)).toString());
                        }
                        // calendar holds the current time and calendar1 the call time; both use
                        // the default zone, like the two formats.
                        Date date = new Date(callinfo.getTimestamp());
                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(callinfo.getTimestamp());
                        String s;
                        // A call on the current date gives the time plus str_today, and one on the
                        // previous date gives str_yesterday. Anything else
                        // gives the time and the "dd MMM" date, e.g. "09:05, 12 Mar" in 24-hour
                        // mode.
                        Calendar calendar2 = (Calendar)calendar.clone();
                        // Year and day of year are compared on a clone moved back one day, so a
                        // call on the last day of the previous year, seen on the first day of a
                        // new year, still matches, because the clone's year rolls back too.
                        calendar2.add(Calendar.DAY_OF_YEAR, -1);
                        if(calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR))
                            s = (new StringBuilder()).append(timeFormat.format(date)).append(", ").append(activity.getString(R.string.str_today)).toString();
                        else
                        if(calendar2.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar2.get(Calendar.DAY_OF_YEAR) == calendar1.get(Calendar.DAY_OF_YEAR))
                            s = (new StringBuilder()).append(timeFormat.format(date)).append(", ").append(activity.getString(R.string.str_yesterday)).toString();
                        else
                            s = (new StringBuilder()).append(timeFormat.format(date)).append(", ").append(dateFormat.format(date)).toString();
                        Logger2.logInfo((new StringBuilder("time stamp = ")).append(callinfo.getTimestamp()).append(" string = ").append(s).toString());
                        viewholder.detailsText.setText(s);
                        // Call state 2 colors the name and time with the missed call color and
                        // shows the missed_call icon. State 0 shows outgoing_call, any other state
                        // shows incoming_call, and both use the default colors.
                        if(callinfo.getCallState() == 2)
                        {
                            viewholder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_missed_call));
                            viewholder.detailsText.setTextColor(activity.getResources().getColor(R.color.color_text_view_missed_call));
                            viewholder.callTypeButton.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.missed_call));
                        } else
                        {
                            if(callinfo.getCallState() == 0)
                                viewholder.callTypeButton.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.outgoing_call));
                            else
                                viewholder.callTypeButton.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.incoming_call));
                            viewholder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                            viewholder.detailsText.setTextColor(activity.getResources().getColor(R.color.color_text_view_place_holder));
                        }
                        // Selection is drawn from selectedFriends, so it survives row reuse while
                        // scrolling.
                        if(selectedFriends.get(callinfo.getCallId()) != null)
                            viewholder.rootView.setBackgroundResource(R.color.color_call_history_selection);
                        else
                            viewholder.rootView.setBackgroundResource(R.color.color_call_history_default);
                        // The call type picks the one visible action button: 2 the message button,
                        // 0 the audio call button, and anything else the video call button.
                        if(callinfo.getCallType() == 2)
                        {
                            viewholder.messageButton.setVisibility(0);
                            viewholder.audioCallButton.setVisibility(4);
                            viewholder.videoCallButton.setVisibility(4);
                            viewholder.messageButton.setBackground(activity.getResources().getDrawable(R.drawable.media_message_unread_multistate));
                        } else
                        if(callinfo.getCallType() == 0)
                        {
                            viewholder.messageButton.setVisibility(4);
                            viewholder.audioCallButton.setVisibility(0);
                            viewholder.videoCallButton.setVisibility(4);
                        } else
                        {
                            viewholder.messageButton.setVisibility(4);
                            viewholder.audioCallButton.setVisibility(4);
                            viewholder.videoCallButton.setVisibility(0);
                        }
                        Bitmap bitmap = null;
                        // Pictures are looked up in order: stored status photo bytes, then the
                        // shared bitmap cache under photoPath, then a background BitmapLoadTask. A
                        // status path that is null, "N/A" or empty skips the stored bytes.
                        if(callinfo.getStatusPhotoPath() != null && !callinfo.getStatusPhotoPath().equals("N/A") && !callinfo.getStatusPhotoPath().equals(""))
                        {
                            Logger2.logNotice("ProfilePicUpdate --- Status Photo is there");
                            byte abyte0[] = callinfo.getStatusPhoto();
                            if(abyte0 != null && abyte0.length > 0)
                            {
                                Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
                                bitmap = DevUtil.decodeBitmap(abyte0);
                                if(bitmap != null)
                                {
                                    // Decoded bytes are scaled, without filtering, to a square
                                    // list_profile_pic_width wide, then rounded at that size.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), false);
                                    bitmap = DevUtil.toRoundedBitmap(bitmap, (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width));
                                }
                            }
                        }
                        if(bitmap == null)
                        {
                            if(callinfo.getPhotoPath() != null && !callinfo.getPhotoPath().equals("N/A"))
                            {
                                // photoPath is recorded before the load starts, so onBitmapLoaded
                                // can tell whether this row still wants the result.
                                viewholder.photoPath = callinfo.getPhotoPath();
                                bitmap = XMPPClient.getInstanse().getBitmapCache().get(callinfo.getPhotoPath());
                                // On a cache miss the row view is handed to the task. The picture
                                // arrives later through onBitmapLoaded, and until then the default
                                // profile button is shown.
                                if(bitmap == null)
                                    (new BitmapLoadTask(activity, callinfo.getPhotoPath(), this, rowView, XMPPClient.getInstanse().getBitmapCache())).execute(new Void[] {
                                        null, null, null
                                    });
                            } else
                            {
                                // Clearing photoPath makes onBitmapLoaded ignore a late load for a
                                // previous record on this reused row.
                                viewholder.photoPath = null;
                            }
                        }
                        if(bitmap == null)
                        {
                            Logger2.logNotice("ProfilePicUpdate --- Bitmap NUll ... ");
                            viewholder.profileButton.setVisibility(0);
                            viewholder.profilePicButton.setVisibility(4);
                        } else
                        {
                            Logger2.logNotice("ProfilePicUpdate --- Set Bitmap Bitmap ......");
                            viewholder.profilePicButton.setImageBitmap(bitmap);
                            viewholder.profilePicButton.setVisibility(0);
                            viewholder.profileButton.setVisibility(4);
                        }
                        Logger2.logInfo((new StringBuilder("media messgage state = ")).append(callinfo.getMediaMessageState()).toString());
                        // The media message state picks what the state area shows: 2 and 5 show
                        // the progress bar, 1 and 4 the unread drawable, 3 the failed drawable,
                        // and 6 a read drawable chosen by whether the call type is 0. Any other
                        // value hides the area.
                        switch(callinfo.getMediaMessageState())
                        {
                        default:
                            viewholder.messageStateView.setVisibility(8);
                            viewholder.messageStateButton.setVisibility(8);
                            viewholder.progressBar.setVisibility(8);
                            break;

                        case 2: // '\002'
                        case 5: // '\005'
                            viewholder.messageStateView.setVisibility(0);
                            viewholder.messageStateButton.setVisibility(8);
                            viewholder.progressBar.setVisibility(0);
                            break;

                        case 6: // '\006'
                            if(callinfo.getCallType() == 0)
                                setMessageStateDrawable(viewholder, R.drawable.media_message_audio_read_multistate);
                            else
                                setMessageStateDrawable(viewholder, R.drawable.media_message_video_read_multistate);
                            break;

                        case 1: // '\001'
                            setMessageStateDrawable(viewholder, R.drawable.media_message_unread_multistate);
                            break;

                        case 4: // '\004'
                            setMessageStateDrawable(viewholder, R.drawable.media_message_unread_multistate);
                            break;

                        case 3: // '\003'
                            setMessageStateDrawable(viewholder, R.drawable.media_message_failed_multistate);
                            break;
                        }
                    } else
                    {
                        // A null call record leaves whatever the reused row showed before.
                        Logger2.logInfo("member is not exist in ur db so setting name is ");
                    }
                } else
                if(i == xmppClient.getFriendsDataBase().accountTable.size())
                {
                    // The header row shows only the section title and hides the details area.
                    viewholder.categoryTitleView.setVisibility(0);
                    viewholder.detailsView.setVisibility(8);
                    viewholder.categoryTitleText.setText(activity.getResources().getString(R.string.contacts_from_phone_book));
                } else
                if(i - 1 - xmppClient.getFriendsDataBase().accountTable.size() < xmppClient.getFriendsDataBase().getCliypContactCount())
                {
                    viewholder.categoryTitleView.setVisibility(4);
                    Listing listing = xmppClient.getFriendsDataBase().getCliypContact(i - 1 - xmppClient.getFriendsDataBase().accountTable.size());
                    if(listing != null)
                    {
                        // Once the contact is found, the title and every call-only view are
                        // removed from the layout, including the time text.
                        viewholder.categoryTitleView.setVisibility(8);
                        viewholder.callTypeButton.setVisibility(8);
                        viewholder.detailsView.setVisibility(0);
                        viewholder.messageButton.setVisibility(8);
                        viewholder.audioCallButton.setVisibility(8);
                        viewholder.videoCallButton.setVisibility(8);
                        viewholder.detailsText.setVisibility(8);
                        // Contact type 1 shows only the nickname, with no highlighting or number
                        // type.
                        if(listing.getContactType() == 1)
                        {
                            viewholder.nameText.setText(listing.getNickName());
                            Logger2.logInfo((new StringBuilder("updateViewHolder group name is ")).append(listing.getNickName()).append("  ").append(Integer.toString(i)).toString());
                        } else
                        {
                            // Type 3 hides the invite button; any other type shows it.
                            if(listing.getContactType() != 3)
                                viewholder.inviteButton.setVisibility(0);
                            else
                                viewholder.inviteButton.setVisibility(8);
                            viewholder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                            if(searchQuery != null && searchQuery.length() > 0)
                            {
                                // Same bold highlighting as on call rows, applied to the nickname.
                                int j1 = listing.getNickName().toLowerCase().indexOf(searchQuery.toLowerCase());
                                if(j1 >= 0)
                                {
                                    String s1 = (new StringBuilder()).append(TextUtils.htmlEncode(listing.getNickName().substring(0, j1))).append("<b>").append(TextUtils.htmlEncode(listing.getNickName().substring(j1, j1 + searchQuery.length()))).append("</b>").append(TextUtils.htmlEncode(listing.getNickName().substring(j1 + searchQuery.length()))).toString();
                                    viewholder.nameText.setText(Html.fromHtml(s1));
                                } else
                                {
                                    viewholder.nameText.setText(listing.getNickName());
                                }
                            } else
                            {
                                viewholder.nameText.setText(listing.getNickName());
                            }
                            // When the contact has more than one entry, the number type follows
                            // the name in brackets, e.g. "  (mobile) " for a number type of
                            // mobile.
                            if(listing.getContactCount() > 1)
                            {
                                viewholder.typeText.setVisibility(0);
                                viewholder.typeText.setText((new StringBuilder("  (")).append(listing.getNumberType()).append(") ").toString());
                            }
                            Logger2.logInfo((new StringBuilder("updateViewHolder member name is ")).append(listing.getNickName()).append("  ").append(Integer.toString(i)).toString());
                        }
                        Logger2.logInfo((new StringBuilder("updateViewHolder photo path = ")).append(listing.getPhotoPath()).append(" width = ").append(viewholder.profileButton.getLayoutParams().width).append(" height = ").append(viewholder.profileButton.getLayoutParams().height).toString());
                        Bitmap bitmap1 = null;
                        // Same lookup order as on call rows, except that stored bytes must be
                        // longer than 5 to be decoded.
                        if(listing.getStatusPhotoPath() != null && !listing.getStatusPhotoPath().equals("N/A") && !listing.getStatusPhotoPath().equals(""))
                        {
                            Logger2.logNotice((new StringBuilder("ProfilePicUpdate --- Status Photo is there for ")).append(listing.getNumber()).toString());
                            byte abyte1[] = listing.getStatusPhoto();
                            if(abyte1 != null && abyte1.length > 5)
                            {
                                Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
                                bitmap1 = DevUtil.decodeBitmap(abyte1);
                                if(bitmap1 != null)
                                {
                                    bitmap1 = Bitmap.createScaledBitmap(bitmap1, (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width), false);
                                    bitmap1 = DevUtil.toRoundedBitmap(bitmap1, (int)activity.getResources().getDimension(R.dimen.list_profile_pic_width));
                                }
                            }
                        }
                        if(bitmap1 == null)
                        {
                            if(listing.getPhotoPath() != null && !listing.getPhotoPath().equals("N/A"))
                            {
                                viewholder.photoPath = listing.getPhotoPath();
                                bitmap1 = XMPPClient.getInstanse().getBitmapCache().get(listing.getPhotoPath());
                                if(bitmap1 == null)
                                    (new BitmapLoadTask(activity, listing.getPhotoPath(), this, rowView, XMPPClient.getInstanse().getBitmapCache())).execute(new Void[] {
                                        null, null, null
                                    });
                            } else
                            {
                                viewholder.photoPath = null;
                            }
                        }
                        if(bitmap1 == null)
                        {
                            viewholder.profileButton.setVisibility(0);
                            viewholder.profilePicButton.setVisibility(4);
                        } else
                        {
                            viewholder.profilePicButton.setImageBitmap(bitmap1);
                            viewholder.profilePicButton.setVisibility(0);
                            viewholder.profileButton.setVisibility(4);
                        }
                    } else
                    {
                        Logger2.logWarning("position is more then countacts count why ?");
                        // A contact index with no listing hides the row.
                        viewholder.rootView.setVisibility(4);
                    }
                } else
                {
                    Logger2.logWarning("position is more then countacts count why ?");
                    viewholder.rootView.setVisibility(4);
                }
                // Written after binding, so the click handlers resolve this row to position i.
                viewholder.recordIndex = i;
                return rowView;
            }
            // Positions at or past the computed row count are hidden and returned without binding.
            Logger2.logWarning("position is more then countacts count why ?");
            viewholder.rootView.setVisibility(4);
            return rowView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }

    /**
     * Stores the highlight text only. Nothing is redrawn here, so the list shows the new query
     * when rows are counted and bound again.
     */
    public final void setSearchQuery(String s)
    {
        searchQuery = s;
    }

	/**
	 * Reads the position straight from the call table, so it treats every position as a call row.
	 */
	@Override
	public final Object getItem(int position)
	{
	    Logger2.logInfo("called get item");
	    return xmppClient.getFriendsDataBase().accountTable.get(position);
	}

    /**
     * Builds the ArrayAdapter on the application context with the row layout, keeps the activity
     * and the listeners, and binds the XMPPClient singleton. It then picks the time pattern from
     * the 24-hour setting and creates the two empty selection maps. Long click is turned on here,
     * so every row getView inflates registers it.
     */
    public CallListHistoryAdapter(Activity activity1, android.view.View.OnClickListener onclicklistener, ContactListListener contactlistlistener, SelectionListener selectionlistener)
    {
        super(activity1.getApplicationContext(), R.layout.contact_list_item);
        xmppClient = null;
        pendingRefresh = false;
        longClickEnabled = false;
        headerVisible = false;
        mediaMessageListener = null;
        searchQuery = "";
        forceSection = false;
        selectionMode = false;
        timeFormat = null;
        dateFormat = new SimpleDateFormat("dd MMM");
        is24HourFormat = false;
        activity = activity1;
        clickListener = onclicklistener;
        adapterListener = contactlistlistener;
        xmppClient = XMPPClient.getInstanse();
        // The same pattern choice that getCount repeats when the setting changes: "HH:mm" for
        // 24-hour, otherwise "hh:mm a", e.g. 21:05 versus 09:05 PM.
        if(DateFormat.is24HourFormat(activity1))
        {
            timeFormat = new SimpleDateFormat("HH:mm");
            is24HourFormat = true;
        } else
        {
            timeFormat = new SimpleDateFormat("hh:mm a");
            is24HourFormat = false;
        }
        dateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat.setTimeZone(TimeZone.getDefault());
        longClickEnabled = true;
        mediaMessageListener = selectionlistener;
        selectedFriends = new HashMap<>();
        selectedContactsList = new HashMap<>();
    }


    /**
     * Caches a row's child views and the state bound to it: recordIndex, the position last bound,
     * which the click handlers read, and photoPath, which a pending picture load must match. It is
     * stored as the tag of the row and of each clickable child.
     */
    public final class ViewHolder
    {

        public TextView categoryTitleText;
        public Button inviteButton;
        public View rootView = null;
        public ImageButton selectButton = null;
        public TextView nameText = null;
        public TextView typeText = null;
        public ImageButton profileButton = null;
        public ImageButton profilePicButton = null;
        public ImageButton audioCallButton = null;
        public ImageButton videoCallButton = null;
        public ImageButton messageButton = null;
        public ImageButton callTypeButton = null;
        public ImageButton messageStateButton = null;
        public View messageStateView = null;
        public ProgressBar progressBar = null;
        public TextView detailsText = null;
        /**
         * -1 until the row is first bound.
         */
        public int recordIndex = -1;
        public String photoPath = null;
        public View categoryTitleView = null;
        public View detailsView = null;
    }
}
