/*
 * Backs a profile screen list made of a call-history title and its entries, the profile's numbers,
 * an add-contact row, and either a block row or group action rows. The constructor and
 * setCallHistory run rebuildRowIndexes, which fills the per-kind position fields and the row
 * counts that getCount adds up. getView maps each position to a row kind by checking it against
 * those fields and hands the row to bindRow. Taps return through onClick, which reads the row's
 * ViewHolder or a button's ProfileTag and passes a cell kind to handleCellClick, which calls the
 * listeners or toggles history expansion. Group setters and row flags take effect only at the next
 * rebuildRowIndexes.
 */
package com.selririx.android.phone.contacts;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.cliyp.GroupUpdateListener;
import com.selririx.android.cliyp.PlayerEventListener;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Acts as the click and long-click listener for every row and button it inflates. A row tap is
 * recognised by the view id CELL_TAG, whose tag is a ViewHolder; a button tap is recognised by the
 * button's resource id, whose tag is a ProfileTag.
 */
public final class ProfileDetailsAdapter extends ArrayAdapter implements View.OnClickListener, View.OnLongClickListener, Serializable {
    private XMPPClient xmppClient;

    /**
     * Row kinds stored in ViewHolder.rowType and ProfileTag.cellType and switched on by bindRow
     * and handleCellClick; values from 50 up name call or chat actions rather than rows.
     */
    private final int CELL_CALL_HISTORY_TITLE = 0;
    private final int CELL_CALL_HISTORY_ITEM = 1;
    private final int CELL_CONTACT = 2;
    private final int CELL_EMAIL = 3;
    private final int CELL_ADD_CONTACT = 4;
    private final int CELL_SHARE_CONTACT = 5;
    private final int CELL_BLOCK = 6;
    private final int CELL_INVITE = 7;
    private final int CELL_REMOVE_FROM_GROUP = 8;
    private final int CELL_MAKE_ADMIN_GROUP = 9;
    private final int CELL_ADD_TO_GROUP = 10;
    private final int CELL_CLIYP_VIDEO = 50;
    private final int CELL_CLIYP_AUDIO = 51;
    private final int CELL_CELLULAR_CALL = 52;
    private final int CELL_CELLULAR_SMS = 53;
    private final int CELL_CLIYP_CHAT = 54;
    /**
     * Id given to every row view, at inflation and again in bindRow, so onClick and onLongClick
     * can tell a row tap from a button tap.
     */
    private final int CELL_TAG = 999;


    /**
     * When false, history shows at most its title row; when true, the title plus one row per call.
     */
    private boolean callHistoryExpanded = false;
    private ArrayList<Listing> contactDetailsList = null;
    private ContactKey profileContact = null;
    private ArrayList<CallInfo> callHistoryList = null;
    /**
     * Stays 1 when the contact list is null or empty, which accounts for the single row showing
     * the profile's own number; it is set only in the constructor.
     */
    private int contactCount = 1;
    /**
     * 1 for a collapsed title, the list size plus one when expanded, 0 when history is empty or
     * hidden while collapsed; rebuildRowIndexes recomputes it.
     */
    private int callHistoryCount = 1;
    /**
     * Counts the add-contact row (only with no contact list), the block row and each group action
     * row. Example: no list, blockable, no group gives 2.
     */
    private int otherRowsCount = 1;
    /**
     * Cached by getCount and not read anywhere else in this adapter.
     */
    private int totalRowCount = 0;
    /**
     * When true, contacts start at 0 and the history title follows the last contact or action row;
     * when false, the history title is row 0 and the contacts follow the history.
     */
    private boolean callHistoryFirst = false;
    /**
     * Checked only in the collapsed layout; the expanded branch of rebuildRowIndexes does not read
     * it.
     */
    private boolean callHistoryHidden = false;
    /**
     * Receives count changes, add-contact, invite and selection events. getCount calls it without
     * a null check, so it must be non-null before the list asks for its count.
     */
    private ContactListListener profileListener = null;
    /**
     * Set once in the constructor. It gates the block row and, together with a non-null groupName,
     * the group action rows.
     */
    private boolean isBlockable = false;
    /**
     * These three flags are set by the enable methods and only add rows when isBlockable is true
     * and groupName is non-null.
     */
    private boolean hasMakeAdminRow = false;
    private boolean hasRemoveFromGroupRow = false;
    private boolean hasAddToGroupRow = false;
    /**
     * A non-null value makes assignRowIndexes place group rows instead of the block row.
     */
    private String groupName = null;
    /**
     * Passed unchanged to each group listener call.
     */
    private String groupId = null;


    /**
     * Adapter positions for each row kind, written by rebuildRowIndexes, with -1 meaning no such
     * row. getView tests them in a fixed order, so if two ever held the same position the earlier
     * test would win.
     */
    private int callHistoryTitleIndex = -1;
    private int callHistoryStartIndex = -1;
    private int callHistoryEndIndex = -1;
    private int blockContactIndex = -1;
    /**
     * Keeps its previous value when a contact list exists, because rebuildRowIndexes assigns it
     * only when the list is null; getView therefore also requires the list to be null or empty
     * before using it.
     */
    private int addContactIndex = -1;
    private int contactStartIndex = -1;
    private int contactEndIndex = -1;
    private int removeFromGroupIndex = -1;
    private int addToGroupIndex = -1;
    private int makeAdminIndex = -1;


    /**
     * Receives call, chat, block and unblock requests from handleCellClick, which calls it without
     * null checks.
     */
    private PlayerEventListener callHandler = null;
    /**
     * Chosen from the device's 24-hour setting; is24HourFormat records which pattern is loaded, so
     * getCount can swap the pattern when the setting changes.
     */
    private SimpleDateFormat timeFormat = null;
    /**
     * Used for history entries older than yesterday, after the time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM"); // e.g. 15 May
    private boolean is24HourFormat = false;

    /**
     * Used for resources, the layout inflater and the 24-hour check, while the base ArrayAdapter
     * is given the application context.
     */
    private Activity activity;
    /**
     * Optional; taps on group rows do nothing while it is null.
     */
    private GroupUpdateListener groupActionListener = null;


    /**
     * History entries selected by long-press, keyed by call id. While it is non-empty, a plain tap
     * on a history row toggles selection instead of starting a call or chat. setCallHistory clears
     * it.
     */
    public HashMap<String, CallInfo> selectedItems;

    /**
     * Places the action rows directly after lastIndex, the last contact or add-contact position,
     * and sets the kinds it does not place to -1. Group rows go in the order remove, make admin,
     * add to group. Example: lastIndex 2 with all three enabled gives remove 3, admin 4, add 5.
     * With groupName null, a single block row takes lastIndex + 1.
     */
    private void assignRowIndexes(int lastIndex) {
        blockContactIndex = -1;
        removeFromGroupIndex = -1;
        makeAdminIndex = -1;
        addToGroupIndex = -1;


        // A contact whose first listing is not type 3 or 7 gets neither a block row nor group
        // rows.
        if (isBlockable) {
            if (groupName != null) {
                if (hasRemoveFromGroupRow) {
                    lastIndex++;
                    removeFromGroupIndex = lastIndex;
                }

                if (hasMakeAdminRow) {
                    lastIndex++;
                    makeAdminIndex = lastIndex;
                }

                if (hasAddToGroupRow) {
                    lastIndex++;
                    addToGroupIndex = lastIndex;
                }

            } else {
                lastIndex++;
                blockContactIndex = lastIndex;
            }
        }
    }

    /**
     * Recomputes every position index, callHistoryCount and otherRowsCount from the lists and
     * flags. Three cases: collapsed with a title only (entry indexes stay -1), collapsed with
     * history empty or hidden (no history rows), and expanded (title plus entries). setCallHistory
     * and the history-title tap call it before notifyDataSetChanged.
     */
    private void rebuildRowIndexes() {
        callHistoryTitleIndex = -1;
        callHistoryStartIndex = -1;
        callHistoryEndIndex = -1;
        // Start with one history row for the title; the branches below drop it to 0 or raise it to
        // size + 1.
        callHistoryCount = 1;

        // Base count is the add-contact row (only with no list) plus the block row; the block row
        // is taken back out just below when it will not exist.
        if (contactDetailsList == null) {
            otherRowsCount = 2;

        } else {
            otherRowsCount = 1;
        }

        // No block row when the contact is not blockable or when group rows replace it.
        if (!isBlockable || groupName != null) {
            otherRowsCount--;
        }


        if (!callHistoryExpanded) {
            // Collapsed with calls to show: only the title row gets a position.
            if (!callHistoryHidden && callHistoryList != null && callHistoryList.size() != 0) {
                // History placed last: its title follows the last action row, checked from the
                // highest-placed kind down. If no action row exists, it follows the last contact or
                // add-contact row.
                if (callHistoryFirst) {
                    contactStartIndex = 0;

                    // With no list, the single contact position shows the profile's own number,
                    // and add-contact takes the next position.
                    if (contactDetailsList == null) {
                        contactEndIndex = contactStartIndex;
                        addContactIndex = contactEndIndex + 1;

                        assignRowIndexes(addContactIndex);
                    } else {
                        // The end is inclusive: three listings starting at 0 end at 2, and the
                        // action rows start at 3.
                        contactEndIndex = contactStartIndex + contactDetailsList.size() - 1;
                        assignRowIndexes(contactEndIndex);
                    }

                    if (addToGroupIndex >= 0) {
                        callHistoryTitleIndex = addToGroupIndex + 1;

                    } else if (makeAdminIndex >= 0) {
                        callHistoryTitleIndex = makeAdminIndex + 1;

                    } else if (removeFromGroupIndex >= 0) {
                        callHistoryTitleIndex = removeFromGroupIndex + 1;

                    } else if (blockContactIndex >= 0) {
                        callHistoryTitleIndex = blockContactIndex + 1;
                    } else {
                        callHistoryTitleIndex = (contactDetailsList == null ? addContactIndex : contactEndIndex) + 1;
                    }

                } else {
                    // Title at 0 and contacts from 1; entry indexes stay -1 because the list is
                    // collapsed. Example: two listings occupy 1 and 2, and the block row sits at
                    // 3.
                    callHistoryTitleIndex = 0;
                    callHistoryStartIndex = -1;
                    callHistoryEndIndex = -1;
                    contactStartIndex = callHistoryTitleIndex + 1;
                    if (contactDetailsList == null) {
                        contactEndIndex = contactStartIndex;
                        addContactIndex = contactEndIndex + 1;

                        assignRowIndexes(addContactIndex);
                    } else {
                        contactEndIndex = contactStartIndex + contactDetailsList.size() - 1;
                        assignRowIndexes(contactEndIndex);
                    }
                }
            } else {
                // No title and no entries: contacts start at 0 and history adds no rows.
                contactStartIndex = 0;
                if (contactDetailsList == null) {
                    contactEndIndex = contactStartIndex;
                    addContactIndex = contactEndIndex + 1;

                    assignRowIndexes(addContactIndex);
                } else {
                    contactEndIndex = contactStartIndex + contactDetailsList.size() - 1;
                    assignRowIndexes(contactEndIndex);
                }
                // Takes out the title row counted above, so getCount excludes history entirely.
                callHistoryCount = 0;
            }

        } else {
            // Expanded with calls: the hidden flag is not consulted, so the title and every entry
            // get positions.
            if (callHistoryList != null && callHistoryList.size() != 0) {
                // Title plus one row per call; four calls give 5.
                callHistoryCount = callHistoryList.size() + 1;
                if (callHistoryFirst) {
                    contactStartIndex = 0;
                    if (contactDetailsList == null) {
                        contactEndIndex = contactStartIndex;
                        addContactIndex = contactEndIndex + 1;
                        assignRowIndexes(addContactIndex);

                    } else {
                        contactEndIndex = contactStartIndex + contactDetailsList.size() - 1;
                        assignRowIndexes(contactEndIndex);
                    }

                    if (addToGroupIndex >= 0) {
                        callHistoryTitleIndex = addToGroupIndex + 1;

                    } else if (makeAdminIndex >= 0) {
                        callHistoryTitleIndex = makeAdminIndex + 1;

                    } else if (removeFromGroupIndex >= 0) {
                        callHistoryTitleIndex = removeFromGroupIndex + 1;

                    } else if (blockContactIndex >= 0) {
                        callHistoryTitleIndex = blockContactIndex + 1;
                    } else {
                        callHistoryTitleIndex = (contactDetailsList == null ? addContactIndex : contactEndIndex) + 1;
                    }

                    Logger2.logError("ProfileDetailsAdapter makeGroupAdminIndex = " + makeAdminIndex + " callHistoryTitleIndex = " + callHistoryTitleIndex);
                    // Entries follow the title. Example: title at 5 with four calls puts the
                    // entries at 6 through 9.
                    callHistoryStartIndex = callHistoryTitleIndex + 1;
                    callHistoryEndIndex = callHistoryTitleIndex + callHistoryList.size();
                } else {
                    // Title at 0 and entries 1 through size; four calls put the first contact at
                    // 5.
                    callHistoryTitleIndex = 0;
                    callHistoryStartIndex = (callHistoryTitleIndex + 1);
                    callHistoryEndIndex = (callHistoryTitleIndex + callHistoryList.size());
                    contactStartIndex = callHistoryEndIndex + 1;

                    if (contactDetailsList == null) {
                        contactEndIndex = contactStartIndex;
                        addContactIndex = contactEndIndex + 1;

                        assignRowIndexes(addContactIndex);
                    } else {
                        contactEndIndex = contactStartIndex + contactDetailsList.size() - 1;
                        assignRowIndexes(contactEndIndex);
                    }
                }
            } else {
                // Expanded but with no calls: contacts from 0 and no history positions.
                contactStartIndex = 0;

                if (contactDetailsList == null) {
                    contactEndIndex = contactStartIndex;
                    addContactIndex = contactEndIndex + 1;
                    assignRowIndexes(addContactIndex);

                } else {
                    contactEndIndex = contactStartIndex + contactDetailsList.size() - 1;
                    assignRowIndexes(contactEndIndex);
                }
            }
        }

        // Group rows are counted only after placement; the block row was already counted in the
        // base above.
        if (addToGroupIndex >= 0) {
            otherRowsCount++;
        }

        if (removeFromGroupIndex >= 0) {
            otherRowsCount++;
        }

        if (makeAdminIndex >= 0) {
            otherRowsCount++;
        }

        Logger2.logError("ProfileDetailsAdapter " + groupName + " makeAdminIndex = " + makeAdminIndex + " otherRowsCount = " + otherRowsCount + " blockContactIndex = " + blockContactIndex);

    }

    /**
     * The contact list, when non-null, must hold at least one listing, because its first entry
     * decides isBlockable. Group settings arrive later through setters, so the indexes computed
     * here contain no group rows until the next rebuild.
     */
    public ProfileDetailsAdapter(Activity ctx, ContactKey profileData, ArrayList<Listing> contactArr, ArrayList<CallInfo> callHistoryArr, boolean bCallHistoryFirst, PlayerEventListener eventListener, ContactListListener listener, boolean historyHidden) {
        super(ctx.getApplicationContext(), R.layout.profile_list_item);
        this.activity = ctx;
        this.profileContact = profileData;
        this.callHistoryList = callHistoryArr;
        this.contactDetailsList = contactArr;
        this.callHistoryFirst = bCallHistoryFirst;
        this.callHandler = eventListener;
        this.profileListener = listener;
        this.callHistoryHidden = historyHidden;
        // A profile with no listing counts as blockable; otherwise only the first listing's type
        // decides.
        if (contactArr != null) {
            this.isBlockable = contactArr.get(0).getContactType() == 3 || contactArr.get(0).getContactType() == 7;
        } else {
            this.isBlockable = true;
        }
        // Shared client used for the friends database, the blocked-member table and the
        // blocked-contacts request.
        xmppClient = XMPPClient.getInstanse();

        // The time pattern follows the device setting at construction; getCount checks it again on
        // each call.
        if (DateFormat.is24HourFormat(ctx)) {
            timeFormat = new SimpleDateFormat("HH:mm"); // e.g. 14:00
            is24HourFormat = true;
        } else {
            timeFormat = new SimpleDateFormat("hh:mm a"); // e.g. 03:00 PM
            is24HourFormat = false;
        }
        // Both formats render in the device's default zone, the same zone the Calendar comparisons
        // in bindRow use.
        dateFormat.setTimeZone(TimeZone.getDefault());
        timeFormat.setTimeZone(TimeZone.getDefault());

        selectedItems = new HashMap<>();


        // A null or empty list keeps the default of 1.
        if (contactDetailsList != null && contactDetailsList.size() > 0) {
            contactCount = contactDetailsList.size();
        }


        // Must run last, because it reads the lists and flags assigned above.
        rebuildRowIndexes();
    }

    /**
     * Clears the selection because it is keyed by the previous list's call ids. A null or empty
     * list forces the collapsed layout.
     */
    public void setCallHistory(ArrayList<CallInfo> callHistoryList) {
        this.callHistoryList = callHistoryList;
        selectedItems.clear();
        if (callHistoryList == null || callHistoryList.size() == 0) {
            callHistoryExpanded = false;
        }
        // The callHistoryCount written in either branch is overwritten by rebuildRowIndexes, which
        // derives it from the list and the expanded flag.
        if (!callHistoryExpanded) {
            callHistoryCount = 1;
            rebuildRowIndexes();
            notifyDataSetChanged();
        } else {
            callHistoryCount += callHistoryList.size();
            rebuildRowIndexes();
            notifyDataSetChanged();
        }

    }

    /**
     * Swaps only the list that binding, clicks and rebuildRowIndexes read. contactCount and
     * isBlockable are set only in the constructor, and the positions change at the next
     * rebuildRowIndexes.
     */
    public void setContactDetails(ArrayList<Listing> listings) {
        contactDetailsList = listings;
    }

    /**
     * The position goes straight to the friends database lookup and is not mapped through the row
     * indexes.
     */
    @Override
    public Object getItem(int position) {
        Logger2.logInfo("ProfileDetailsAdapter called get item");
        return xmppClient.getFriendsDataBase().getCliypContact(position);
    }

    /**
     * Returns the sum of the counts from the last rebuild. Example: no list, blockable, collapsed
     * history gives 1 + 1 + 2 = 4. It also reloads the time pattern when the 24-hour setting has
     * changed, so rows bound later use it, and it reports callHistoryCount to profileListener on
     * every call.
     */
    @Override
    public int getCount() {
        totalRowCount = contactCount + callHistoryCount + otherRowsCount;
        Logger2.logInfo("ProfileDetailsAdapter total row count = " + totalRowCount);
        if (DateFormat.is24HourFormat(activity) != is24HourFormat) {
            if (DateFormat.is24HourFormat(activity)) {
                timeFormat = new SimpleDateFormat("HH:mm"); // e.g. 14:00
                is24HourFormat = true;
            } else {
                timeFormat = new SimpleDateFormat("hh:mm a"); // e.g. 03:00 PM
                is24HourFormat = false;
            }
            dateFormat.setTimeZone(TimeZone.getDefault());
            timeFormat.setTimeZone(TimeZone.getDefault());
        }

        profileListener.onCountChanged(callHistoryCount);
        return totalRowCount;
    }


    /**
     * position is relative to the row's block for contact rows (listing index) and history rows
     * (call index), and is the adapter position for other kinds. All optional buttons and
     * details2Text are hidden first, because a recycled view may last have shown another kind;
     * each case then shows only what it needs.
     */
    private void bindRow(final ViewHolder viewHolder, int position, int row, View v) {
        Logger2.logInfo("ProfileDetailsAdapter ProfileDetailsAdapter viewHolder " + viewHolder);
        Logger2.logInfo("ProfileDetailsAdapter position " + position);
        // The title row paints its own background, so every bind resets it to transparent first.
        v.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        v.setId(CELL_TAG);

        FontHelper.setOpenSansRegular(viewHolder.nameText);
        // rowType drives click dispatch. callInfo is cleared so a recycled view that last showed a
        // call does not keep it for long-press.
        viewHolder.rowType = row;
        viewHolder.callInfo = null;
        viewHolder.videoButton.setVisibility(View.GONE);
        viewHolder.audioButton.setVisibility(View.GONE);
        viewHolder.chatButton.setVisibility(View.GONE);
        viewHolder.addContactButton.setVisibility(View.GONE);
        viewHolder.blockButton.setVisibility(View.GONE);
        viewHolder.unblockButton.setVisibility(View.GONE);
        viewHolder.hideHistoryButton.setVisibility(View.GONE);
        viewHolder.showHistoryButton.setVisibility(View.GONE);
        viewHolder.audioCallButton.setVisibility(View.GONE);
        viewHolder.videoCallButton.setVisibility(View.GONE);
        viewHolder.makeAdminButton.setVisibility(View.GONE);
        viewHolder.removeFromGroupButton.setVisibility(View.GONE);
        viewHolder.addToGroupButton.setVisibility(View.GONE);
        viewHolder.chatTypeButton.setVisibility(View.GONE);
        viewHolder.inviteButton.setVisibility(View.GONE);
        viewHolder.details2Text.setVisibility(View.GONE);

        switch (row) {
            case CELL_CALL_HISTORY_TITLE:
                // The title shows the total number of calls whether or not the list is expanded.
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_profile_call_history) + " (" + callHistoryList.size() + ")");
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.callTypeButton.setVisibility(View.GONE);
                viewHolder.details1Text.setVisibility(View.GONE);

                // Both history buttons carry the same title tag, so tapping either one toggles
                // expansion.
                if (callHistoryExpanded) {
                    viewHolder.showHistoryButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hideHistoryButton.setVisibility(View.VISIBLE);
                }
                v.setBackgroundColor(activity.getResources().getColor(R.color.color_call_history_title_background));

                break;
            case CELL_CALL_HISTORY_ITEM:
            {
                FontHelper.setRobotoRegular(viewHolder.nameText);
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.callTypeButton.setVisibility(View.VISIBLE);
                viewHolder.details1Text.setVisibility(View.VISIBLE);

                // Default background first; the selection check further down may replace it.
                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
                // position is the call's index in callHistoryList; an out-of-range index hides the
                // row instead of binding it.
                if (position < callHistoryList.size()) {
                    viewHolder.rowView.setVisibility(View.VISIBLE);

                    Logger2.logInfo("ProfileDetailsAdapter " + " enter into CallListHistoryAdapter for position " + position);
                    CallInfo item = callHistoryList.get(position);
                    if (item != null) {
                        String name = item.getContactName();

                        // Falls back to the profile's id when the call has no contact name.
                        if (name == null) {
                            name = profileContact.id;
                        }

                        viewHolder.nameText.setText(name);

                        Logger2.logInfo("ProfileDetailsAdapter " + "member name is " + name + "  " + position);

                        // getAttempts is treated as seconds. Under 60 shows seconds only; under
                        // 3600 shows minutes and seconds (95 gives 1 min 35 secs); otherwise
                        // hours, minutes and seconds (3725 gives 1 hr 2 mins 5 secs).
                        String durationString = null;
                        int SECONDS_FIRST = 60;
                        int MINUTES_FIRST = 3600;
                        if (SECONDS_FIRST > item.getAttempts()) {
                            durationString = Integer.valueOf(item.getAttempts()).toString() + " " + activity.getString(R.string.str_secs);
                        } else if (MINUTES_FIRST > item.getAttempts()) {
                            int value = item.getAttempts();
                            int minute = value / 60;
                            int second = value % 60;

                            durationString = minute + " " + activity.getString(R.string.str_mins) + " "
                                    + second + " " + activity.getString(R.string.str_secs);

                        } else {
                            int value = item.getAttempts();
                            int minute = value / 60;
                            int second = value % 60;

                            int hours = minute / 60;
                            minute = minute % 60;

                            durationString = hours + " " + activity.getString(R.string.str_hrs)
                                    + " " + minute + " " + activity.getString(R.string.str_mins) + " "
                                    + second + " " + activity.getString(R.string.str_secs);
                        }

                        // The timestamp is in milliseconds. Today and yesterday are matched by
                        // year and day of year, and yesterday is a clone of now moved back one
                        // day, so a January 1 call matched against December 31 of the prior year
                        // still reads as yesterday.
                        Date now = new Date(item.getTimestamp());

                        Calendar cal = Calendar.getInstance();
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(item.getTimestamp());
                        Calendar yesterday = (Calendar) cal.clone();
                        yesterday.add(Calendar.DAY_OF_YEAR, -1);


                        String result;
                        if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) { //checks whether it is today or not.

                            result = timeFormat.format(now) + ", " + activity.getString(R.string.str_today) + " : " + durationString;
                        } else if (yesterday.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                            result = timeFormat.format(now) + ", " + activity.getString(R.string.str_yesterday) + " : " + durationString;
                        } else {
                            // Older calls show the time plus day and month.
                            result = timeFormat.format(now) + ", " + dateFormat.format(now) + " : " + durationString;
                        }

                        Logger2.logInfo("ProfileDetailsAdapter time stamp = " + item.getTimestamp() + " string = " + result);

                        viewHolder.details1Text.setText(result);

                        // getCallType selects the media kind: 2 shows the chat icon, 0 the audio
                        // call icon, anything else the video icon. onClick uses the same mapping
                        // to choose the action for a tap.
                        if (item.getCallType() == 2) {
                            viewHolder.chatTypeButton.setVisibility(View.VISIBLE);
                            viewHolder.chatTypeButton.setBackground(activity.getResources().getDrawable(R.drawable.media_message_unread_multistate));

                        } else if (item.getCallType() == 0) {
                            viewHolder.audioCallButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.videoCallButton.setVisibility(View.VISIBLE);
                        }

                        // getCallState selects the direction icon: 2 is drawn as missed, 0 as outgoing,
                        // anything else as incoming.
                        if (item.getCallState() == 2) {
                            viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_missed_call));
                            viewHolder.callTypeButton.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.missed_call));
                        } else {
                            if (item.getCallState() == 0) {

                                viewHolder.callTypeButton.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.outgoing_call));
                            } else {
                                viewHolder.callTypeButton.setBackground(activity.getApplicationContext().getResources().getDrawable(R.drawable.incoming_call));
                            }
                            viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                        }

                        // Reapplied on every bind because recycled rows may carry another entry's
                        // highlight.
                        if (selectedItems.get(item.getCallId()) != null) {

                            viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
                        } else {
                            viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
                        }
                        // Set only when the entry exists; onLongClick ignores rows whose callInfo
                        // is null.
                        viewHolder.callInfo = item;
                    } else {
                        Logger2.logInfo("ProfileDetailsAdapter " + "member is not exist in ur db so setting name is ");
                    }

                    // onClick uses this index to fetch the CallInfo for a tap.
                    viewHolder.position = position;

                } else {
                    Logger2.logWarning("position is more then countacts count why ?");
                    viewHolder.rowView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case CELL_CONTACT: {
                // With no list, only relative position 0 is valid and shows the profile's own
                // number; otherwise the position must fall within the list.
                if ((contactDetailsList == null && position <= 0) || position < contactDetailsList.size()) {
                    Listing item = null;
                    //do we have any contact info
                    if (contactDetailsList == null) {
                        //formatted mobile number
                        viewHolder.details1Text.setText(DevUtil.formatPhoneNumber("+" + profileContact.id));
                        viewHolder.nameText.setText(activity.getResources().getString(R.string.str_mobile));
                    } else {
                        item = contactDetailsList.get(position);
                        viewHolder.details1Text.setText(item.getNumber());
                        viewHolder.nameText.setText(item.getNumberType());
                    }
                    
                    viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                    viewHolder.callTypeButton.setVisibility(View.GONE);
                    viewHolder.details1Text.setVisibility(View.VISIBLE);

                    // The profile's own number, or a listing of type 3 or 7, gets audio, video and
                    // chat buttons; any other listing gets only the invite button.
                    if (item == null || item.getContactType() == 3 || item.getContactType() == 7) {
                        viewHolder.audioButton.setVisibility(View.VISIBLE);
                        viewHolder.videoButton.setVisibility(View.VISIBLE);
                        viewHolder.chatButton.setVisibility(View.VISIBLE);

                        // The tags carry the listing index, so onClick can look up the listing's
                        // id and host for the request.
                        viewHolder.audioButton.setTag(new ProfileTag(position, CELL_CLIYP_AUDIO));
                        viewHolder.videoButton.setTag(new ProfileTag(position, CELL_CLIYP_VIDEO));
                        viewHolder.chatButton.setTag(new ProfileTag(position, CELL_CLIYP_CHAT));

                    } else {
                        viewHolder.inviteButton.setVisibility(View.VISIBLE);
                        viewHolder.inviteButton.setTag(new ProfileTag(position, CELL_INVITE));
                    }
                }
                break;
            }
            case CELL_EMAIL:
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_profile_email));
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.callTypeButton.setVisibility(View.GONE);
                viewHolder.details1Text.setVisibility(View.GONE);
                break;

            case CELL_ADD_CONTACT:
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_profile_add_contact));
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.callTypeButton.setVisibility(View.GONE);
                viewHolder.addContactButton.setVisibility(View.VISIBLE);
                viewHolder.details1Text.setVisibility(View.GONE);
                break;

            case CELL_SHARE_CONTACT:
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_profile_share_contact));
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.callTypeButton.setVisibility(View.GONE);
                viewHolder.details1Text.setVisibility(View.GONE);
                break;

            case CELL_BLOCK: {
                Logger2.logInfo("ProfileDetailsAdapter " + "ProfileDetailsAdapter pressed CELL_PROFILE_BLOCK");
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.callTypeButton.setVisibility(View.GONE);
                viewHolder.details1Text.setVisibility(View.GONE);

                Listing item = null;
                if (contactDetailsList != null) {
                    item = contactDetailsList.get(0);
                }
                // Blocked if the first listing says so or the member table has the profile marked
                // blocked; the row then offers unblock instead of block.
                boolean isBlocked = false;
                if (contactDetailsList != null && contactDetailsList.size() > 0) {
                    isBlocked = contactDetailsList.get(0).isBlocked();
                }
                if (isBlocked || xmppClient.friendsDataBase.memberTable.isBlocked(profileContact)) {
                    viewHolder.nameText.setText(activity.getResources().getString(R.string.str_profile_unblock_contact));
                    viewHolder.unblockButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.nameText.setText(activity.getResources().getString(R.string.str_profile_block_contact));
                    viewHolder.blockButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Group rows show fixed labels and one button; their taps are handled through the
            // button tags set in getView.
            case CELL_REMOVE_FROM_GROUP:
                String.format(activity.getResources().getString(R.string.str_remove_from_group), groupName);
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_remove_g));
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.removeFromGroupButton.setVisibility(View.VISIBLE);
                break;
            case CELL_MAKE_ADMIN_GROUP:
                String.format(activity.getResources().getString(R.string.str_make_admin_group), groupName);
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_make_as_admin));
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.makeAdminButton.setVisibility(View.VISIBLE);
                break;
            case CELL_ADD_TO_GROUP:
                String.format(activity.getResources().getString(R.string.str_remove_from_group), groupName);
                viewHolder.nameText.setText(activity.getResources().getString(R.string.str_add_to_group));
                viewHolder.nameText.setTextColor(activity.getResources().getColor(R.color.color_text_view_default_call));
                viewHolder.addToGroupButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }


    /**
     * A new view gets a ViewHolder once, with every button wired to this adapter and fixed tags
     * whose position is -1. Each call then maps the position to a kind, testing title, block,
     * add-contact, group rows, the contact range and the history range in that order. A position
     * matching none leaves the view as previously bound. Any exception is printed and the view is
     * returned as it is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        try {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.profile_list_item, null, false);

                //init view holder
                viewHolder = new ViewHolder();
                Logger2.logInfo("ProfileDetailsAdapter viewHolder " + viewHolder);

                viewHolder.rowView = view;
                viewHolder.callTypeButton = (ImageButton) view.findViewById(R.id.btn_profile_call_type);
                viewHolder.nameText = (TextView) view.findViewById(R.id.profile_number_name);
                viewHolder.details1Text = (TextView) view.findViewById(R.id.profile_details_1);
                viewHolder.details2Text = (TextView) view.findViewById(R.id.profile_details_2);

                viewHolder.videoButton = (ImageButton) view.findViewById(R.id.img_btn_video);
                viewHolder.audioButton = (ImageButton) view.findViewById(R.id.img_btn_audio);
                viewHolder.chatButton = (ImageButton) view.findViewById(R.id.img_btn_chat);
                viewHolder.addContactButton = (ImageButton) view.findViewById(R.id.img_btn_add_contact);
                viewHolder.blockButton = (ImageButton) view.findViewById(R.id.img_btn_block);
                viewHolder.unblockButton = (ImageButton) view.findViewById(R.id.img_btn_unblock);
                viewHolder.hideHistoryButton = (ImageButton) view.findViewById(R.id.img_btn_hide_history);
                viewHolder.showHistoryButton = (ImageButton) view.findViewById(R.id.img_btn_show_history);
                viewHolder.audioCallButton = (ImageButton) view.findViewById(R.id.img_btn_audio_call);
                viewHolder.videoCallButton = (ImageButton) view.findViewById(R.id.img_btn_video_call);
                viewHolder.chatTypeButton = (ImageButton) view.findViewById(R.id.img_btn_type_chat);


                viewHolder.removeFromGroupButton = (ImageButton) view.findViewById(R.id.img_btn_remove_from_group);
                viewHolder.makeAdminButton = (ImageButton) view.findViewById(R.id.img_btn_make_admin_group);
                viewHolder.addToGroupButton = (ImageButton) view.findViewById(R.id.img_btn_add_to_group);

                viewHolder.inviteButton = (Button) view.findViewById(R.id.btn_invite_friends);

                // Starts with -1; bindRow replaces the tag with the listing index for contact
                // rows.
                viewHolder.inviteButton.setOnClickListener(this);
                viewHolder.inviteButton.setTag(new ProfileTag(-1, CELL_INVITE));

                viewHolder.callTypeButton.setVisibility(View.GONE);
                viewHolder.details1Text.setVisibility(View.GONE);
                viewHolder.details2Text.setVisibility(View.GONE);

                viewHolder.videoButton.setVisibility(View.GONE);
                viewHolder.videoButton.setOnClickListener(this);

                viewHolder.audioButton.setVisibility(View.GONE);
                viewHolder.audioButton.setOnClickListener(this);
                viewHolder.chatButton.setVisibility(View.GONE);
                viewHolder.chatButton.setOnClickListener(this);

                viewHolder.addContactButton.setVisibility(View.GONE);
                viewHolder.addContactButton.setOnClickListener(this);
                // A position of -1 means the action applies to the profile contact rather than to
                // a listing.
                viewHolder.addContactButton.setTag(new ProfileTag(-1, CELL_ADD_CONTACT));

                viewHolder.blockButton.setVisibility(View.GONE);
                viewHolder.blockButton.setOnClickListener(this);
                viewHolder.blockButton.setTag(new ProfileTag(-1, CELL_BLOCK));

                viewHolder.unblockButton.setVisibility(View.GONE);
                viewHolder.unblockButton.setOnClickListener(this);
                viewHolder.unblockButton.setTag(new ProfileTag(-1, CELL_BLOCK));

                viewHolder.hideHistoryButton.setVisibility(View.GONE);
                viewHolder.hideHistoryButton.setOnClickListener(this);
                viewHolder.hideHistoryButton.setTag(new ProfileTag(-1, CELL_CALL_HISTORY_TITLE));

                viewHolder.showHistoryButton.setVisibility(View.GONE);
                viewHolder.showHistoryButton.setOnClickListener(this);
                viewHolder.showHistoryButton.setTag(new ProfileTag(-1, CELL_CALL_HISTORY_TITLE));

                viewHolder.audioCallButton.setVisibility(View.GONE);
                viewHolder.videoCallButton.setVisibility(View.GONE);

                viewHolder.removeFromGroupButton.setVisibility(View.GONE);
                viewHolder.removeFromGroupButton.setOnClickListener(this);
                viewHolder.removeFromGroupButton.setTag(new ProfileTag(-1, CELL_REMOVE_FROM_GROUP));

                viewHolder.addToGroupButton.setVisibility(View.GONE);
                viewHolder.addToGroupButton.setOnClickListener(this);
                viewHolder.addToGroupButton.setTag(new ProfileTag(-1, CELL_ADD_TO_GROUP));
                viewHolder.makeAdminButton.setVisibility(View.GONE);
                viewHolder.makeAdminButton.setOnClickListener(this);
                viewHolder.makeAdminButton.setTag(new ProfileTag(-1, CELL_MAKE_ADMIN_GROUP));


                viewHolder.chatTypeButton.setVisibility(View.GONE);
                viewHolder.chatButton.setVisibility(View.GONE);
                viewHolder.inviteButton.setVisibility(View.GONE);


                FontHelper.setOpenSansRegular(viewHolder.nameText);
                FontHelper.setOpenSansLight(viewHolder.details1Text);
                FontHelper.setOpenSansLight(viewHolder.details2Text);

                // The ViewHolder tag plus the CELL_TAG id are what the click handlers use to treat
                // this as a row tap.
                view.setTag(viewHolder);
                view.setOnClickListener(this);
                view.setClickable(true);
                view.setOnLongClickListener(this);
                view.setId(CELL_TAG);

            } else {
                Object tag = view.getTag();
                viewHolder = (ViewHolder) tag;
            }
            Logger2.logInfo("ProfileDetailsAdapter position = " + position + " viewHolder = " + viewHolder);

            if (position == callHistoryTitleIndex) {
                bindRow(viewHolder, position, CELL_CALL_HISTORY_TITLE, view);

            } else if (position == blockContactIndex) {
                bindRow(viewHolder, position, CELL_BLOCK, view);

            } else if (position == addContactIndex && (contactDetailsList == null || contactDetailsList.size() == 0)) {
                bindRow(viewHolder, position, CELL_ADD_CONTACT, view);

            } else if (position == removeFromGroupIndex) {
                bindRow(viewHolder, position, CELL_REMOVE_FROM_GROUP, view);

            } else if (position == addToGroupIndex) {
                bindRow(viewHolder, position, CELL_ADD_TO_GROUP, view);

            } else if (position == makeAdminIndex) {
                bindRow(viewHolder, position, CELL_MAKE_ADMIN_GROUP, view);

            } else if (position <= contactEndIndex && position >= contactStartIndex) {
                // Contact and history rows are bound with their index inside their own block.
                bindRow(viewHolder, position - contactStartIndex, CELL_CONTACT, view);

            } else if (position <= callHistoryEndIndex && position >= callHistoryStartIndex) {
                bindRow(viewHolder, position - callHistoryStartIndex, CELL_CALL_HISTORY_ITEM, view);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Performs the action for a cell kind. clickedContact is read only by the audio and video call
     * cases; the other kinds act on profileContact or on no contact.
     */
    private void handleCellClick(int clickedView, ContactKey clickedContact) {
        switch (clickedView) {
            case CELL_CALL_HISTORY_TITLE:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_CALL_HISTORY_TITLE");
                // Collapse or expand, then rebuild; rebuildRowIndexes recalculates
                // callHistoryCount from the list, so the adjustments here do not decide the final
                // count.
                if (callHistoryExpanded) {
                    callHistoryExpanded = false;
                    callHistoryCount = 1;
                    rebuildRowIndexes();
                    notifyDataSetChanged();
                } else {
                    callHistoryExpanded = true;
                    callHistoryCount += callHistoryList.size();
                    rebuildRowIndexes();
                    notifyDataSetChanged();
                }
                break;
            case CELL_EMAIL:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_PROFILE_EMAIL");
                break;
            case CELL_ADD_CONTACT:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_PROFILE_ADD");
                if (profileListener != null) {
                    profileListener.onAddContactClick();
                }
                break;
            case CELL_SHARE_CONTACT:
                Logger2.logInfo("ProfileDetailsAdapter pressed CELL_PROFILE_SHARE");


                xmppClient.getBlockedContactsRequest();
                break;
            case CELL_BLOCK: {
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_PROFILE_BLOCK");

                // onBlockRequested is issued when the contact is currently unblocked, and onUnblockRequested when it
                // is blocked. With a contact list, the first type 3 or 7 listing or the
                // blocked-contacts store decides. Without one, the blocked-contacts store decides.
                if (contactDetailsList == null) {
                    boolean isBlocked = xmppClient.friendsDataBase.memberTable.isBlocked(profileContact);
                    Logger2.logInfo("ProfileDetailsAdapter " + "going to new block status " + (!isBlocked));
                    if (!isBlocked) {
                        callHandler.onBlockRequested();
                    } else {
                        callHandler.onUnblockRequested();
                    }
                } else {
                    // With a list but no listing of type 3 or 7, neither request is made.
                    for (Listing item : contactDetailsList) {
                        if (item.getContactType() == 3 || item.getContactType() == 7) {
                            boolean isBlocked = item.isBlocked() || xmppClient.friendsDataBase.memberTable.isBlocked(profileContact);
                            Logger2.logInfo("ProfileDetailsAdapter " + "going to new block status " + (!isBlocked));
                            if (!isBlocked) {
                                callHandler.onBlockRequested();
                            } else {
                                callHandler.onUnblockRequested();
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case CELL_INVITE:
                Logger2.logInfo("ProfileDetailsAdapter " + "ProfileDetailsAdapter pressed CELL_PROFILE_INVITE");
                break;
            case CELL_REMOVE_FROM_GROUP:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_PROFILE_REMOVE_FROM_GROUP");
                if (groupActionListener != null) {
                    groupActionListener.onRemoveMemberRequested(groupId, profileContact.id);
                }
                break;
            case CELL_MAKE_ADMIN_GROUP:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_PROFILE_MAKE_ADMIN_GROUP");
                if (groupActionListener != null) {
                    groupActionListener.onMakeAdminRequested(groupId, profileContact.id);
                }
                break;
            case CELL_ADD_TO_GROUP:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_PROFILE_ADD_TO_GROUP");
                // Uses the stored contact when the friends database has one; otherwise a minimal
                // listing carrying only id and host.
                if (groupActionListener != null) {
                    ArrayList<Listing> groupSelectedList = new ArrayList<>();
                    Listing contactListing = xmppClient.friendsDataBase.getContactById(profileContact);
                    if (contactListing == null) {
                        contactListing = new Listing();
                        contactListing.setContactId(profileContact.id);
                        contactListing.setHost(profileContact.host);
                    }
                    groupSelectedList.add(contactListing);
                    groupActionListener.onAddMembersRequested(groupId, groupSelectedList);
                }
                break;
            case CELL_CLIYP_VIDEO:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_CLIYP_VIDEO");
                callHandler.onCallRequested(clickedContact, false);
                break;
            case CELL_CLIYP_AUDIO:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_CLIYP_AUDIO");
                callHandler.onCallRequested(clickedContact, true);
                break;
            case CELL_CELLULAR_CALL:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_CELLULAR_CALL");
                break;
            case CELL_CELLULAR_SMS:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_CELLULAR_SMS");
                break;
            case CELL_CLIYP_CHAT:
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_CLIYP_CHAT");
                callHandler.onChatRequested();
                break;
            default:
                break;
        }

    }


    /**
     * Dispatches by view id: CELL_TAG for row taps, the invite button's id, and the action
     * buttons' ids, whose ProfileTag gives the cell kind and listing index.
     */
    @Override
    public void onClick(View v) {
        Logger2.logInfo("ProfileDetailsAdapter pressed v.getChatId = " + v.getId());

        ContactKey clickedContact = null;
        Listing listing = null;
        switch (v.getId()) {
            case CELL_TAG: {
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed CELL_TAG");
                ViewHolder viewHolder = (ViewHolder) v.getTag();
                Logger2.logError("onclick start viewHolder.rowType = " + viewHolder.rowType);
                // While any entry is selected a tap extends or shrinks the selection; otherwise it
                // starts the action for that call, using the call's own contact id and host rather
                // than the profile's.
                if (viewHolder.rowType == CELL_CALL_HISTORY_ITEM) {
                    if (selectedItems.size() > 0) {
                        toggleCallHistorySelection(viewHolder);
                    } else {
                        CallInfo item = callHistoryList.get(viewHolder.position);
                        ContactKey tmp = new ContactKey(item.getContactId(), item.getHost());
                        if (item.getCallType() == 2) {
                            handleCellClick(CELL_CLIYP_CHAT, tmp);
                        } else if (item.getCallType() == 0) {
                            handleCellClick(CELL_CLIYP_AUDIO, tmp);
                        } else {
                            handleCellClick(CELL_CLIYP_VIDEO, tmp);
                        }
                    }

                } else if (viewHolder.rowType != CELL_CONTACT) {
                    if (contactDetailsList == null || contactDetailsList.size() <= 0) {
                        clickedContact = profileContact;
                    }
                    handleCellClick(viewHolder.rowType, clickedContact);
                }
                break;
            }


            case R.id.btn_invite_friends: {

                Logger2.logError("ProfileDetailsAdapter " + "pressed btn_invite_friends");
                ProfileTag viewTag = (ProfileTag) v.getTag();
                Logger2.logError("ProfileDetailsAdapter " + "pressed btn_invite_friends contactDetailsList " + contactDetailsList);
                // A tag of -1, or no listings, means inviting the profile contact; otherwise the
                // listing at the tagged index is invited.
                if (viewTag.position == -1 || contactDetailsList == null || contactDetailsList.size() <= 0) {
                    clickedContact = profileContact;

                    Logger2.logError("ProfileDetailsAdapter " + "pressed btn_invite_friends if viewTag.position = " + viewTag.position);
                } else {
                    listing = contactDetailsList.get(viewTag.position);
                    clickedContact = new ContactKey(listing.getContactId(), listing.getHost());

                    Logger2.logError("ProfileDetailsAdapter " + "pressed else viewTag.position = " + viewTag.position);
                }

                AnalyticsTracker.getInstance(activity).sendEvent("Invite", "Inviting Friend - " + listing.getFirstName() + " ( " + listing.getNumber() + ")");
                // With no listing, a minimal one is sent whose number is the contact id.
                if (profileListener != null) {
                    if (listing == null) {
                        listing = new Listing();
                        listing.setNumber(clickedContact.id);
                    }
                    profileListener.onInviteFriend(listing);
                }
                break;
            }

            case R.id.btn_profile_call_type: {
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed btn_profile_call_type");
                break;
            }


            case R.id.img_btn_audio:
            case R.id.img_btn_video:
            case R.id.img_btn_chat:
            case R.id.img_btn_block:
            case R.id.img_btn_unblock:
            case R.id.img_btn_add_contact:
            case R.id.img_btn_hide_history:
            case R.id.img_btn_show_history:
            case R.id.img_btn_remove_from_group:
            case R.id.img_btn_add_to_group:
            case R.id.img_btn_make_admin_group: {
                // Resolves the contact the same way as invite: -1 or no list means the profile,
                // otherwise the tagged listing.
                ProfileTag viewTag = (ProfileTag) v.getTag();
                Logger2.logInfo("ProfileDetailsAdapter " + "pressed btn_profile tag = " + viewTag.cellType);
                if (viewTag.position == -1 || contactDetailsList == null || contactDetailsList.size() <= 0) {
                    clickedContact = profileContact;
                } else {
                    listing = contactDetailsList.get(viewTag.position);
                    clickedContact = new ContactKey(listing.getContactId(), listing.getHost());
                }
                handleCellClick(viewTag.cellType, clickedContact);
                break;
            }


            default:
                break;
        }

    }

    /**
     * Adds or removes the row's entry in selectedItems and tells the listener: onContactClick on
     * select and onContactDeselected on deselect, both with null. The row background is updated only
     * when a listener is set.
     */
    private void toggleCallHistorySelection(ViewHolder viewHolder) {
        // Keyed by call id, so two entries sharing an id also share one selection state.
        if (selectedItems.get(viewHolder.callInfo.getCallId()) != null) {
            selectedItems.remove(viewHolder.callInfo.getCallId());
            if (profileListener != null) {
                profileListener.onContactDeselected(null);
                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_default);
            }
        } else {

            selectedItems.put(viewHolder.callInfo.getCallId(), viewHolder.callInfo);
            if (profileListener != null) {
                profileListener.onContactClick(null);
                viewHolder.rowView.setBackgroundResource(R.color.color_call_history_selection);
            }
        }

    }

    /**
     * Returns true, consuming the press, only for a history row that has a bound CallInfo; every
     * other view returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == CELL_TAG) { //checks whether view id is CELL_TAG or not.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            if (viewHolder.rowType == CELL_CALL_HISTORY_ITEM) {
                if (viewHolder.callInfo != null) {
                    toggleCallHistorySelection(viewHolder);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Per-row cache of child views plus the last bound kind, call index and CallInfo; getView
     * stores it as the row view's tag.
     */
    public final class ViewHolder {
        public int position;
        public int rowType;
        public View rowView;
        public CallInfo callInfo;
        public ImageButton callTypeButton;
        public TextView nameText;
        public TextView details1Text;
        public TextView details2Text;

        public ImageButton showHistoryButton;
        public ImageButton hideHistoryButton;
        public ImageButton videoButton;
        public ImageButton audioButton;
        public ImageButton chatButton;
        public ImageButton addContactButton;
        public ImageButton blockButton;
        public ImageButton unblockButton;

        public ImageButton audioCallButton;
        public ImageButton videoCallButton;
        public ImageButton chatTypeButton;

        public ImageButton removeFromGroupButton;
        public ImageButton makeAdminButton;
        public ImageButton addToGroupButton;
        public Button inviteButton;

        /**
         * rowType is left at 0, the value of CELL_CALL_HISTORY_TITLE, until bindRow sets it;
         * position stays -1 until a history row is bound.
         */
        public ViewHolder() {
            position = -1;
            rowView = null;
            callInfo = null;
            callTypeButton = null;
            nameText = null;
            details1Text = null;
            details2Text = null;

            showHistoryButton = null;
            hideHistoryButton = null;
            videoButton = null;
            audioButton = null;
            chatButton = null;
            addContactButton = null;
            blockButton = null;
            unblockButton = null;
            audioCallButton = null;
            videoCallButton = null;
            chatTypeButton = null;
            removeFromGroupButton = null;
            makeAdminButton = null;
            addToGroupButton = null;
            inviteButton = null;
        }
    }

    /**
     * Attached to action buttons: position is the listing index, or -1 for the profile contact,
     * and cellType is the kind passed to handleCellClick.
     */
    public final class ProfileTag {
        public int position;
        public int cellType;

        ProfileTag(int position, int cellType) {
            this.position = position;
            this.cellType = cellType;
        }
    }

    /**
     * This flag and the ones below are read by assignRowIndexes, so the rows appear only after the
     * next rebuild, for example through setCallHistory.
     */
    public void enableMakeAdminRow() {
        hasMakeAdminRow = true;
    }

    public void enableRemoveFromGroupRow() {
        hasRemoveFromGroupRow = true;
    }

    public void setGroupId(String id) {
        groupId = id;
    }

    /**
     * A non-null name replaces the block row with the enabled group rows at the next rebuild.
     */
    public void setGroupName(String name) {
        groupName = name;
    }

    public void enableAddToGroupRow() {
        hasAddToGroupRow = true;
    }

    /**
     * May be null, in which case group row taps are ignored.
     */
    public void setGroupActionListener(GroupUpdateListener updateListener) {
        groupActionListener = updateListener;
    }
}
