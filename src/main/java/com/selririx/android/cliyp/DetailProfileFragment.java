/*
 * Shows one contact's profile screen: a header with the name and picture, and a list built by
 * ProfileDetailsAdapter from the contact's listings and call history. createView reads the
 * fragment arguments, looks the contact up in the friends database and builds the adapter.
 * onResume and onPause register and unregister this fragment with XMPPClient so call and session
 * callbacks reach it. User actions come in as adapter callbacks (call, block, unblock, invite,
 * select) or view clicks (delete selected, clear history); most are confirmed by a dialog before
 * the call or block store is changed and the adapter refreshed. One progress dialog, kept in the
 * activity's optionsButton slot, is shared by showConnectingDialog and hideProgressAndRefresh.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.ProfileDetailsAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as XMPPClient's session and call callback target and as the listener handed twice to the
 * ProfileDetailsAdapter constructor, so list events, call results and media events all land in the
 * methods below.
 */
public class DetailProfileFragment extends BaseFragment implements
        OnClickListener, OnTouchListener, PlayerEventListener,
        ContactListListener, SessionListener, ServiceCallbacks {

    /**
     * Set in createView and then used by the lifecycle and callback methods without a null check.
     */
    private XMPPClient xmppClient;

    /**
     * Together with contactHost this forms the ContactKey used for lookups, history clearing and
     * block requests; on its own it drives lookups of calls by id, stopCall and the '+'-prefixed
     * phone number.
     */
    private String contactId;

    private String contactHost;


    /**
     * Paired with detailsAdapter; each call-history refresh goes through
     * detailsAdapter.setCallHistory.
     */
    private ListView detailsList = null;

    private ProfileDetailsAdapter detailsAdapter = null;

    /**
     * Listings shown by the adapter. It stays null when createView finds no listing, which sends
     * history lookups to getCallsById and block/unblock to the single-id path.
     */
    private ArrayList<Listing> contacts = null;

    /**
     * Passed with the key to getContactByGroup and to startCall.
     */
    private String contactGroupId = null;

    /**
     * Set only when a picture bitmap actually loads, otherwise left empty; passed as-is to the
     * chat history screen.
     */
    private String profilePicPath = "";

    /**
     * Name shown in the header, reused as the chat history nickname.
     */
    private String nickName = "";

    /**
     * Only read here to hand to the adapter constructor.
     */
    private boolean showCallHistoryLast = false;
    /**
     * Chooses between one listing and every listing in its group in createView, and between
     * getContactsByIdOrGroup and getContactsById after block or unblock.
     */
    private boolean isLinkedContacts = false;

    @Override
    public View createView(final LayoutInflater inflater,
                           final ViewGroup container) {
        Logger2.logError("mActivity = " + mActivity);
        Bundle arguments = getArguments();

        // The arguments are read first because every later lookup uses them; a missing key yields
        // null for the strings and false for showCallHistoryLast.
        contactId = arguments.getString("contactId");
        contactHost = arguments.getString("contactHost");
        contactGroupId = arguments.getString("contactGroupId");
        showCallHistoryLast = arguments.getBoolean("showCallHistoryLast");

        myView = inflater.inflate(R.layout.profile_tab_view, container, false);

        xmppClient = XMPPClient.getInstanse();

        mActivity.callListener.setText(resources().getString(
                R.string.str_detail_info));

        mActivity.hideSoftInput();

        // Removed again in onPause.
        xmppClient.registerLoginlistener(this);

        Logger2.logError("libphone profile contactId = " + contactId);
        // The contact is found by its key within contactGroupId; a null result means no stored
        // listing, handled in the else branch.
        Listing listing = xmppClient.friendsDataBase.getContactByGroup(
                new ContactKey(contactId, contactHost), contactGroupId);

        if (listing != null) {
            ((TextView) myView.findViewById(R.id.txt_tab_contact_name))
                    .setText(listing.getNickName());


            // While isLinkedContacts is false, contacts holds just this listing; otherwise it
            // holds every listing sharing its group id.
            if (!isLinkedContacts) {
                contacts = new ArrayList<Listing>();
                contacts.add(listing);
            } else {

                contacts = xmppClient.friendsDataBase.getContactsByGroupId(listing.getGroupId());

            }


            Bitmap bitmap = null;
            ImageView ivProfilePic = (ImageView) myView
                    .findViewById(R.id.img_tab_contact_profile_pic);
            // A path equal to "N/A" is treated like a missing path, so no load is attempted and
            // the placeholder is shown.
            if (listing.getPhotoPath() != null && !listing.getPhotoPath().equals("N/A")) {


                bitmap = AppUtils
                        .loadListProfilePicture(mActivity, listing.getPhotoPath());
            }

            // Exactly one of the two image views ends up visible: the loaded picture, or the
            // placeholder view whenever bitmap is still null.
            if (bitmap != null) {
                profilePicPath = listing.getPhotoPath();
                ivProfilePic.setImageBitmap(bitmap);
                ivProfilePic.setVisibility(View.VISIBLE);
                myView.findViewById(R.id.img_tab_contact_profile)
                        .setVisibility(View.INVISIBLE);

            } else {
                myView.findViewById(R.id.img_tab_contact_profile)
                        .setVisibility(View.VISIBLE);

                ivProfilePic.setVisibility(View.INVISIBLE);
            }
            // The text shown as the contact name comes from getNickName().
            nickName = listing.getNickName();

        } else {

            // With no stored listing the header shows contactId formatted as a phone number,
            // contacts stays null and profilePicPath stays empty.
            Logger2.logDebug("libphone DetailProfileFragment");
            ((TextView) myView.findViewById(R.id.txt_tab_contact_name))
                    .setText(DevUtil.formatPhoneNumber(contactId));
            nickName = DevUtil.formatPhoneNumber(contactId);
        }

        ArrayList<CallInfo> callInfos;

        // Calls are matched by raw id when there are no listings, otherwise for every listing in
        // contacts; reloadCallHistory and the delete handler repeat this same choice.
        if (contacts == null || contacts.size() == 0) {
            callInfos = xmppClient.friendsDataBase.callStore
                    .getCallsById(contactId);

        } else {
            callInfos = xmppClient.friendsDataBase.callStore
                    .getCallsFor(contacts);

        }
        detailsList = (ListView) myView.findViewById(R.id.tab_details_list);

        // The adapter gets the key, listings, calls and display flag; this fragment is passed for
        // both listener parameters.
        detailsAdapter = new ProfileDetailsAdapter(mActivity, new ContactKey(
                contactId, contactHost), contacts, callInfos, showCallHistoryLast, this, this, false);
        detailsList.setAdapter(detailsAdapter);
        detailsList.setOnTouchListener(this);
        FontHelper.setOpenSansRegular((TextView) myView.findViewById(R.id.txt_tab_contact_name));

        mActivity.profileView.setVisibility(View.VISIBLE);

        myView.findViewById(R.id.tab_details_list).setOnTouchListener(this);


        return myView;
    }

    @Override
    public Animation createAnimation(final int transition) {
        // A transition of 0 means no animation; any other value is used as an animation resource
        // id.
        if (transition == 0) {
            return null;
        }

        Animation animation = AnimationUtils.loadAnimation(mActivity,
                transition);

        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Logger2.logError("DetailProfileFragment Animation started.");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger2.logError("DetailProfileFragment Animation repeating.");

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.logError("DetailProfileFragment Animation ended.");
                // The tab strip is hidden only once the animation ends, so it stays visible during
                // the transition.
                mActivity.showTab(false);
            }
        });

        return animation;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The call listener is registered before the pending-call check below, which may show a
        // connecting dialog whose outcome arrives through this listener.
        xmppClient.registerCallListener(this);
        // Reloaded on each resume so calls logged while the fragment was paused appear.
        reloadCallHistory();
        // This button belongs to the activity, so its click handler is pointed back at this
        // fragment on every resume.
        mActivity.findViewById(R.id.btn_fragment_menu_clear_history)
                .setOnClickListener(this);
        mActivity.showTab(3);
        mActivity.actionButton.setOnClickListener(this);
        mActivity.headerView.setVisibility(View.VISIBLE);
        mActivity.profileView.setVisibility(View.VISIBLE);
        mActivity.actionButton.setVisibility(View.GONE);
        mActivity.searchView.setVisibility(View.GONE);
        mActivity.menuView.setVisibility(View.GONE);
        mActivity.callMenuView.setVisibility(View.GONE);

        Listing listing = xmppClient.friendsDataBase.getContactByGroup(
                new ContactKey(contactId, contactHost), contactGroupId);

        // The shared profile view is hidden for a stored listing whose contact type is not 3; it
        // stays visible for type 3 or when no listing exists, and onPause makes it visible again.
        if (listing != null && listing.getContactType() != 3) {
            mActivity.profileView.setVisibility(View.INVISIBLE);

        }

        // A pending call reopens the connecting dialog, labelled with the contact name or, when
        // that is null, the contact id; for example a null name and id "123" gives the connecting
        // text followed by " 123...".
        CallInfo callInfo = xmppClient.isThereAnyPendingCall();

        if (callInfo != null && (callInfo.getContactName() != null || callInfo.getContactId() != null)) {

            Logger2.logError(" showing dialog because app came from background");

            showConnectingDialog(resources().getString(R.string.str_connecting) + " " + (callInfo.getContactName() != null ? callInfo.getContactName() : callInfo.getContactId()) + "...");


            xmppClient.registerCallListener(this);
        }


        // A blocked contact is not shown: the fragment leaves through onBackPressed right after
        // resuming.
        if (listing != null && listing.isBlocked()) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed before the listeners are removed, since no result
        // callback will arrive to close it while paused.
        hideProgressAndRefresh();

        xmppClient.unRegisterCallListener();
        // Restored because onResume may have made it invisible.
        mActivity.profileView.setVisibility(View.VISIBLE);
        xmppClient.unRegisterLoginlistener(this);
    }

    @Override
    public void onStop2() {
        super.onStop2();
        // Removes the call listener here as well.
        xmppClient.unRegisterCallListener();
    }

    // Reloads the call history shown by the adapter
    private void reloadCallHistory() {
        ArrayList<CallInfo> callInfos;

        if (contacts == null || contacts.size() == 0) {
            callInfos = xmppClient.friendsDataBase.callStore
                    .getCallsById(contactId);

        } else {
            callInfos = xmppClient.friendsDataBase.callStore
                    .getCallsFor(contacts);

        }

        // Only the call list is replaced; the adapter's listing data is left unchanged.
        detailsAdapter.setCallHistory(callInfos);

    }

    @Override
    public void onClick(View v) {
        // Any click first closes the activity's options menu.
        mActivity.hideOptionsMenu();
        Logger2.logError("here id is " + v.getId());
        final AlertDialog alert;
        switch (v.getId()) {

            // Deletes the history rows currently selected in the adapter, after a confirmation
            // dialog built from the shared custom_alert_view layout.
            case R.id.btn_action_bar_delete:
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                View alertdialog = inflater.inflate(
                        R.layout.custom_alert_view, null);
                alert = new AlertDialog.Builder(mActivity).create();
                alert.setView(alertdialog);
                TextView textView = (TextView) alertdialog
                        .findViewById(R.id.txt_alert);
                textView.setText(resources().getString(
                        R.string.str_alert_delete_selected_history));
                Button yesButton = (Button) alertdialog
                        .findViewById(R.id.btn_alert_yes);
                Button cancelButton = (Button) alertdialog
                        .findViewById(R.id.btn_alert_cancel);
                FontHelper.setRobotoRegular(yesButton);
                FontHelper.setRobotoRegular(cancelButton);
                FontHelper.setRobotoRegular(textView);
                yesButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        mActivity.hideOptionsMenu();
                        // With nothing selected the dialog just closes. Only the values' getCallId()
                        // ids are deleted; map keys are ignored.
                        if (detailsAdapter.selectedItems.size() > 0) {
                            ArrayList<String> id = new ArrayList<String>();
                            CallInfo info;
                            for (Map.Entry<String, CallInfo> entry : detailsAdapter.selectedItems
                                    .entrySet()) {
                                entry.getKey();
                                info = entry.getValue();

                                Logger2.logError("call id is = " + info.getCallId());
                                id.add(info.getCallId());
                            }
                            xmppClient.friendsDataBase.callStore
                                    .deleteCalls(id);
                            ArrayList<CallInfo> callInfos;
                            if (contacts == null || contacts.size() == 0) {
                                callInfos = xmppClient.friendsDataBase.callStore
                                        .getCallsById(contactId);

                            } else {
                                callInfos = xmppClient.friendsDataBase.callStore
                                        .getCallsFor(contacts);

                            }

                            detailsAdapter.setCallHistory(callInfos);
                            // The action button that opens this dialog is hidden again once the
                            // selected calls are deleted.
                            mActivity.actionButton
                                    .setVisibility(View.GONE);
                        }
                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
                break;

            // Clears the whole history for this contact's key, not only the selected rows.
            case R.id.btn_fragment_menu_clear_history:

                inflater = LayoutInflater.from(mActivity);
                alertdialog = inflater.inflate(R.layout.custom_alert_view, null);
                alert = new AlertDialog.Builder(mActivity).create();
                alert.setView(alertdialog);
                textView = (TextView) alertdialog.findViewById(R.id.txt_alert);
                textView.setText(resources().getString(
                        R.string.str_alert_clear_history));
                yesButton = (Button) alertdialog.findViewById(R.id.btn_alert_yes);
                cancelButton = (Button) alertdialog.findViewById(R.id.btn_alert_cancel);
                FontHelper.setRobotoRegular(yesButton);
                FontHelper.setRobotoRegular(cancelButton);
                FontHelper.setRobotoRegular(textView);
                yesButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        // Clears the call history before reloading the list.
                        xmppClient.friendsDataBase.callStore
                                .clearContactHistory(new ContactKey(contactId,
                                        contactHost));
                        reloadCallHistory();
                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
                break;

            default:
                // Any other view id is passed on to BaseFragment's handler.
                super.onClick(v);
                break;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mActivity.hideOptionsMenu();
        // Returning false leaves the event unconsumed, so the list still scrolls and handles item
        // taps; the touch only closes the options menu.
        return false;
    }



    /**
     * Dismisses the shared progress dialog, if one exists, and empties the activity slot so
     * showConnectingDialog can create a fresh one, then reloads the history so the outcome of the
     * call shows up.
     */
    private void hideProgressAndRefresh() {

        mActivity.hideOptionsMenu();
        if (mActivity.optionsButton != null) {
            mActivity.optionsButton.dismiss();
            mActivity.optionsButton = null;
        }

        reloadCallHistory();

    }

    @Override
    public void callRequestCompleted() {
        // A finished call ends the connecting state and refreshes the history.
        hideProgressAndRefresh();
    }

    @Override
    public void callRequestFailed(int i, CallInfo callInfo) {
        hideProgressAndRefresh();
        // Codes -3, -2, -4 and -5 each pick their own message; any other code, such as -1, falls
        // back to the internet-connection alert. For -2 the text is formatted with the contact
        // name, or the formatted number when the name is null, and an invite dialog is offered to
        // "+" plus the contact id.
        if (i == -3) {
            DevUtil.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.str_error_usr_not_available));
        } else if (i == -2) {
            String callInfoMessage = String.format(
                    mActivity.getResources().getString(R.string.str_not_cliyp_user), callInfo.getContactName() == null ? DevUtil.formatPhoneNumber(callInfo.getContactId()) : callInfo.getContactName());
            DevUtil.showInviteDialog(mActivity, callInfoMessage, " +" + callInfo.getContactId());
        } else if (i == -4) {
            DevUtil.showThemedAlertDialog(mActivity, resources().getString(R.string.str_unable_to_reach_server));
        } else if (i == -5) {
            DevUtil.showThemedAlertDialog(mActivity, resources().getString(R.string.str_error_usr_busy));
        } else {
            DevUtil.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.failed_due_to_internet_conn));
        }

    }

    @Override
    public void mediaMessageSendStatusChanged() {
        // Media message events also refresh the history list.
        reloadCallHistory();

    }

    @Override
    public void mediaMessageReceived() {
        reloadCallHistory();
    }

    private void showConnectingDialog(String message) {

        // The dialog is created only when the activity slot is empty, so a second call while one
        // is open keeps the first dialog and its message.
        if (mActivity.optionsButton == null) {

            mActivity.optionsButton = new ProgressDialog(mActivity);
            mActivity.optionsButton.setTitle(resources().getString(R.string.app_name));
            mActivity.optionsButton.setMessage(message);
            // The dismiss listener is attached only when the runtime object implements
            // DialogInterface.OnDismissListener.
            if (this instanceof DialogInterface.OnDismissListener) {
                mActivity.optionsButton.setOnDismissListener((DialogInterface.OnDismissListener) this);
            }
            // A touch outside does not close the dialog; only a cancel reaches the listener that
            // stops the call.
            mActivity.optionsButton.setCanceledOnTouchOutside(false);
            mActivity.optionsButton
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public synchronized void onCancel(DialogInterface dialog) {
                            // Cancelling stops the call by contactId and empties the slot so a
                            // later call can show a new dialog.
                            xmppClient.stopCall(contactId);
                            mActivity.optionsButton = null;

                        }
                    });

            mActivity.optionsButton.show();

        }
    }

    @Override
    public void onCallRequested(ContactKey contact, boolean audioOnly) {

        // Without a network connection no call is attempted and the internet-connection alert is
        // shown.
        if (DevUtil.isNetworkConnected(mActivity
                .getApplicationContext())) {


            // This local nickName hides the field. It takes the first listing whose id equals
            // contact.id and falls back to the formatted number when none matches.
            String nickName = null;
            if (contacts != null) {
                for (Listing listing : contacts) {
                    if (listing.getContactId().equals(contact.id)) {
                        nickName = listing.getNickName();
                        break;
                    }
                }
            }

            Logger2.logDebug("DetailProfileFragment libphone: nickName = " + nickName);

            if (nickName == null) {
                nickName = DevUtil.formatPhoneNumber(contact.id);

                Logger2.logDebug("DetailProfileFragment libphone: nickName = " + nickName);

            }

            boolean hasOverlayPermission = true;

            // On API 23 and above the overlay permission is checked with Settings.canDrawOverlays;
            // without it only the permission dialog is shown and no call starts.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(mActivity)) {
                hasOverlayPermission = false;
            }


            if (!hasOverlayPermission) {
                Logger2.logInfo("Marshmallow OverLay Dialog From Base Activity");
                DevUtil.showOverlayPermissionDialog(mActivity);
            } else {

                // Status 1 shows the already-calling toast and 2 the invalid-number alert. Any
                // value other than 1, 2 or 3, such as 0, is treated as a started call and opens
                // the connecting dialog, which callRequestCompleted or callRequestFailed later
                // closes.
                int callStatus = xmppClient.startCall(contact, contactGroupId, this, 0, audioOnly, nickName);


                if(callStatus==1){
                    Toast.makeText(mActivity, R.string.str_call_while_already_calling, Toast.LENGTH_SHORT).show();
                }else if(callStatus==3){
                    // No feedback for status 3
                } else if(callStatus==2){
                    DevUtil.showAlertDialog(mActivity, resources().getString(R.string.str_enter_vaild_number));
                }else {

                    showConnectingDialog(resources().getString(R.string.str_connecting) + " " + nickName + "...");
                }

            }

        } else {
            DevUtil.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.failed_due_to_internet_conn));
        }
    }

    @Override
    public void onBlockRequested() {

        // Blocking needs both a network connection and a login status of 0; otherwise the
        // internet-connection alert is shown.
        if (DevUtil.isNetworkConnected(mActivity
                .getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View alertdialog = inflater.inflate(
                    R.layout.custom_alert_view, null);
            final AlertDialog alert = new AlertDialog.Builder(mActivity).create();
            alert.setView(alertdialog);
            TextView textView = (TextView) alertdialog.findViewById(R.id.txt_alert);
            textView.setText(resources().getString(
                    R.string.str_alert_block_user));
            Button yesButton = (Button) alertdialog.findViewById(R.id.btn_alert_yes);
            Button cancelButton = (Button) alertdialog.findViewById(R.id.btn_alert_cancel);
            FontHelper.setRobotoRegular(yesButton);
            FontHelper.setRobotoRegular(cancelButton);
            FontHelper.setRobotoRegular(textView);
            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    alert.dismiss();

                    // Without listings the raw contactId is blocked, passed also as the
                    // ContactInfo name, with -1 as the last argument, and a block request is sent
                    // for the same key.
                    if (contacts == null) {
                        xmppClient.friendsDataBase.blockStore
                                .setBlocked(new ContactInfo(
                                        contactId, contactHost,
                                        contactId,
                                        -1), true);

                        xmppClient.blockContactRequest(new ContactKey(contactId, contactHost));
                    } else {
                        for (Listing listing : contacts) {

                            // Only listings of contact type 3 are blocked; the Listing returned by
                            // setBlocked supplies the key for the server request.
                            if (listing.getContactType() == 3) {
                                Listing newListing = xmppClient.friendsDataBase.blockStore
                                        .setBlocked(new ContactInfo(
                                                listing.getContactId(), listing.getHost(),
                                                listing.getNickName(), -1), true);

                                xmppClient.blockContactRequest(new ContactKey(newListing.getContactId(), newListing.getHost()));
                            }

                        }

                        // Listings are read again after blocking so the adapter reflects the new
                        // state. This lookup uses getContactById without the group, unlike
                        // createView.
                        Listing listing = xmppClient.friendsDataBase.getContactById(new ContactKey(contactId, contactHost));
                        if (isLinkedContacts) {
                            contacts = xmppClient.friendsDataBase.getContactsByIdOrGroup(listing.getContactId(), listing.getGroupId());
                        } else {
                            contacts = xmppClient.friendsDataBase.getContactsById(listing.getContactId());
                        }

                        detailsAdapter.setContactDetails(contacts);

                    }

                    // Leaves the profile in both branches once the user confirms.
                    mActivity.onBackPressed();
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            alert.show();

        } else {
            DevUtil.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.failed_due_to_internet_conn));
        }

    }

    @Override
    public void onUnblockRequested() {
        // Mirrors onBlockRequested, with the same network and login checks and the same
        // per-listing loop, but sets blocked to false.
        if (DevUtil.isNetworkConnected(mActivity
                .getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View alertdialog = inflater.inflate(
                    R.layout.custom_alert_view, null);
            final AlertDialog alert = new AlertDialog.Builder(mActivity)
                    .create();
            alert.setView(alertdialog);
            TextView textView = (TextView) alertdialog
                    .findViewById(R.id.txt_alert);
            textView.setText(resources().getString(
                    R.string.str_alert_unblock_user));
            Button yesButton = (Button) alertdialog
                    .findViewById(R.id.btn_alert_yes);
            Button cancelButton = (Button) alertdialog
                    .findViewById(R.id.btn_alert_cancel);
            FontHelper.setRobotoRegular(yesButton);
            FontHelper.setRobotoRegular(cancelButton);
            FontHelper.setRobotoRegular(textView);
            yesButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    alert.dismiss();

                    if (contacts == null) {
                        xmppClient.friendsDataBase.blockStore
                                .setBlocked(new ContactInfo(
                                                contactId, contactHost,
                                                contactId,
                                                -1),
                                        false);
                        xmppClient.unblockContactRequest(new ContactKey(contactId, contactHost));
                    } else {
                        for (Listing listing : contacts) {

                            if (listing.getContactType() == 3) {
                                Listing newListing = xmppClient.friendsDataBase.blockStore
                                        .setBlocked(new ContactInfo(
                                                listing.getContactId(), listing.getHost(),
                                                listing.getNickName(), -1), false);

                                xmppClient.unblockContactRequest(new ContactKey(newListing.getContactId(), newListing.getHost()));
                            }

                        }

                        Listing listing = xmppClient.friendsDataBase.getContactById(new ContactKey(contactId, contactHost));
                        if (isLinkedContacts) {
                            contacts = xmppClient.friendsDataBase.getContactsByIdOrGroup(listing.getContactId(), listing.getGroupId());
                        } else {
                            contacts = xmppClient.friendsDataBase.getContactsById(listing.getContactId());
                        }

                        detailsAdapter.setContactDetails(contacts);

                    }

                    // Unlike blocking, the screen stays open and the adapter is told to redraw
                    // with the unblocked state.
                    detailsAdapter.notifyDataSetChanged();
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    alert.dismiss();
                }
            });
            alert.show();

        } else {
            DevUtil.showAlertDialog(mActivity, mActivity.getResources().getString(R.string.failed_due_to_internet_conn));
        }
    }

    @Override
    public void onContactClick(Listing groupInfo) {
        Logger2.logError("entered  " + detailsAdapter.selectedItems.size());
        // The action button is shown while at least one history row is selected;
        // onContactDeselected hides it once the count drops to 0.
        if (detailsAdapter.selectedItems.size() != 0) {
            Logger2.logError("setting to visable");
            mActivity.actionButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onContactDeselected(Listing groupInfo) {
        Logger2.logError("entered  " + detailsAdapter.selectedItems.size());
        if (detailsAdapter.selectedItems.size() == 0) {
            mActivity.actionButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCountChanged(int count) {
        // The clear-history button is enabled only when count is non-zero.
        if (count == 0) {
            mActivity.findViewById(R.id.btn_fragment_menu_clear_history).setEnabled(false);
        } else {
            mActivity.findViewById(R.id.btn_fragment_menu_clear_history).setEnabled(true);
        }
    }

    @Override
    public void onProfileClick(Listing groupInfo) {

    }

    @Override
    public void onAddContactClick() {
        // Opens the system insert-contact screen with the phone prefilled as "+" plus contactId,
        // so "123" becomes "+123"; the request code is 0.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+" + contactId);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onInviteFriend(Listing groupInfo) {
        Logger2.logDebug("DetailProfileFragment sendInviteViaSMS() " + groupInfo.getStatusPhotoPath());
        // The value from getStatusPhotoPath is used as the SMS address and must be longer than 5
        // characters: "12345" is ignored and "123456" proceeds.
        if (groupInfo.getStatusPhotoPath() != null && groupInfo.getStatusPhotoPath().length() > 5) {

            String phone = groupInfo.getStatusPhotoPath();

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // At least KitKat
                {
                    // On KitKat and later the send intent is pinned to the default SMS app when
                    // one is reported.
                    String defaultSmsPackageName = Telephony.Sms
                            .getDefaultSmsPackage(mActivity);

                    Logger2.logDebug("DetailProfileFragment sendTextMessage() above KITKAT");


                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The message is placed under both sms_body and EXTRA_TEXT, so a receiver
                    // reading either key gets it.
                    sendIntent.putExtra("address", phone);
                    sendIntent.putExtra("smsto:", phone);
                    sendIntent.putExtra("sms_body", messageText());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, messageText());
                    if (defaultSmsPackageName != null)// Null when there is no default SMS app
                    {
                        sendIntent.setPackage(defaultSmsPackageName);
                        Logger2.logDebug("DetailProfileFragment sendTextMessage() defaultSmsPackageName = " + defaultSmsPackageName);
                    }
                    launchIntent(sendIntent);

                } else // Below KitKat
                {
                    // Before KitKat a VIEW intent with the mms-sms type is used instead of
                    // ACTION_SEND.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                    Logger2.logDebug("DetailProfileFragment sendTextMessage() below KITKAT");

                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.putExtra("address", phone);
                    smsIntent.putExtra("sms_body", messageText());
                    launchIntent(smsIntent);
                }
            } catch (Exception e) {

                // Any exception while building or launching either intent is logged and reported
                // with the errorText() alert instead of propagating.
                Logger2.logException(e);

                Logger2.logError("DetailProfileFragment unable to open SMS app");

                DevUtil.showAlertDialog(mActivity, errorText());
            }
        }
    }

    @Override
    public void onInviteViewClick() {


    }

    @Override
    public void loginNotificationReceived(int status) {
    }

    @Override
    public void rosterRequestCompleted() {
        // Hides the action-bar progress bar only when the needToShowToastSyncContactsToServer flag
        // is false (its default) and the bar exists and is visible.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Cliyp", 0);
        boolean needtoShowToast = sharedPreferences.getBoolean("needToShowToastSyncContactsToServer", false);
        ProgressBar progressBar = (ProgressBar) mActivity.findViewById(R.id.progress_bar_action_bar);
        Logger2.logError("mActivity = progressBar " + progressBar);
        if (!needtoShowToast && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void openChatHistory() {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Cliyp", 0);
        // The stored emoticon version is a numeric string that defaults to "0". A value of 0 or
        // below shows a toast instead of opening chat: "0" shows the toast and "2" opens the
        // history.
        String emoticonVersion = sharedPreferences.getString("emoticonVerion", "0");

        if (Integer.parseInt(emoticonVersion) <= 0) {
            Logger2.logInfo("EmoticonVer --- call History  = " + emoticonVersion);
            Toast.makeText(mActivity, R.string.emoticon_not_ready, Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent();
            // NEW_TASK with CLEAR_TOP reuses an existing ChatHistoryActivity on the stack rather
            // than piling another on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, ChatHistoryActivity.class);
            intent.putExtra("profileContactId", contactId);
            intent.putExtra("profileContactHost", contactHost);
            // An empty nickName falls back to "+" plus contactId, so "" with id "123" sends
            // "+123".
            intent.putExtra("profileContactNickName", nickName.equals("") ? "+" + contactId : nickName);
            intent.putExtra("profileContactGroupId", contactGroupId);
            intent.putExtra("profileContactPhotoPath", profilePicPath);
            launchIntent(intent);
        }
    }
}
