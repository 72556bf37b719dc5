/*
 * Shows a searchable list of contacts who are not yet on the app, lets the user pick some, and
 * sends each one an invitation SMS after device checks and a confirmation dialog. createView
 * builds the list and its adapter. The adapter calls back into this fragment to enable or dim the
 * host activity's shared send button. s() and t() show and hide that activity's action-bar
 * buttons. The adapter's selectedContacts map holds the shared state: its keys become SMS
 * destinations and its values are names. onClick reads this map, and every search change clears
 * it. When the XMPP client finishes a roster request, the list is refreshed and the action-bar
 * progress bar is hidden.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.NonCliypContactListAdapter;
import com.selririx.android.phone.adapter.ContactListListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.Iterator;
import java.util.Map;

public class ShowNonCliypContactFragment extends BaseFragment implements View.OnClickListener, TextListener,
        ContactListListener, ServiceCallbacks {
    private ListView contactListView = null;
    private NonCliypContactListAdapter friendsAdapter = null;
    /**
     * Singleton client fetched in createView. s() registers this fragment on it for login
     * callbacks, and the fragment also reads its friends database for counts and search filtering.
     */
    private XMPPClient xmppClient;
    // Show the Hint only once
    boolean shouldShowEmptyToast = true;

    @Override
    public final View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Logger2.logInfo("mActivity = " + mActivity);
        // The view is inflated with attachToRoot false because it is returned to the caller, not
        // added to viewGroup here.
        this.rootView = layoutInflater.inflate(R.layout.common_fragment_view, viewGroup, false);
        this.xmppClient = XMPPClient.getInstanse();
        this.contactListView = (ListView) this.rootView.findViewById(R.id.common_tab_list);
        // The fragment itself fills two of the adapter's listener parameters, which is how the
        // adapter's selection and count callbacks reach the methods below.
        this.friendsAdapter = new NonCliypContactListAdapter(this.mActivity, this, this);
        this.contactListView.setAdapter(this.friendsAdapter);
        mActivity.titleView.setText(k().getString(R.string.str_invite));
        mActivity.showSelectAllButton();
        mActivity.sendSmsButton.setVisibility(View.VISIBLE);
        // The send button starts half-transparent (alpha 128 of 255) and unclickable because
        // nothing is selected yet. onContactClick raises it to 255 once the selection map is
        // non-empty.
        mActivity.sendSmsButton.getBackground().setAlpha(128);
        mActivity.sendSmsButton.setClickable(false);
        FontHelper.setOpenSansRegular((TextView) this.rootView.findViewById(R.id.common_tab_top_hint_text_view));
        FontHelper.setOpenSansRegular((TextView) this.rootView.findViewById(R.id.common_tab_bottom_hint_text_view));
        FontHelper.setOpenSansRegular((TextView) this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found));

        return rootView;
    }

    @Override
    public final void s() {
        super.s();
        this.xmppClient.registerLoginlistener(this);
        this.mActivity.setOptionsMenuMode(4);
        mActivity.sendSmsButton.setOnClickListener(this);
        mActivity.selectAllButton.setOnClickListener(this);
        mActivity.backButton.setVisibility(View.VISIBLE);
        mActivity.optionsButton.setVisibility(View.GONE);
        mActivity.deleteButton.setVisibility(View.GONE);
        mActivity.sendSmsButton.setVisibility(View.VISIBLE);
        mActivity.selectAllButton.setVisibility(View.VISIBLE);
        mActivity.inviteFriendsButton.setVisibility(View.GONE);
    }

    @Override
    public final void t() {
        super.t();
        mActivity.sendSmsButton.setVisibility(View.GONE);
        mActivity.selectAllButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        AlertDialog alertDialog;

        Logger2.logInfo("here id is " + view.getId());
        // Any click that reaches this method turns off the one-time empty-list alert in
        // onCountChanged.
        shouldShowEmptyToast = false;
        switch (view.getId()) {
        case R.id.btn_action_bar_select_all:
            if (this.friendsAdapter.getCount() > 0) {
                // The adapter gets the negation of the button's state before the button flips, so
                // both end in the same new state. For example, an unselected button selects all
                // rows and then becomes selected. Nothing happens on an empty list.
                this.friendsAdapter.setSelectAll(!mActivity.selectAllButton.isSelected());
                this.mActivity.selectAllButton.setSelected(this.mActivity.selectAllButton.isSelected() ? false : true);
                this.friendsAdapter.notifyDataSetChanged();
            }
            break;

        case R.id.btn_action_bar_send_sms:
            if (this.friendsAdapter.selectedContacts.size() == 0) {
                DevUtil.showAlertDialog(mActivity, k().getString(R.string.msg_select_your_friend));
                return;
            }

            // A nonzero setting means airplane mode is on. If the setting is missing, the default
            // 0 counts as off.
            boolean isAirPlaneMode = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            Logger2.logInfo("sim airplay mode " + isAirPlaneMode);
            TelephonyManager telMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();

            // This switch only logs the SIM state; the decision comes after it.
            switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                Logger2.logInfo("Sim State is SIM_STATE_READY");
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Logger2.logInfo("Sim State is SIM_STATE_UNKNOWN");
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                Logger2.logInfo("Sim State is SIM_STATE_ABSENT");
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Logger2.logInfo("Sim State is SIM_STATE_PIN_REQUIRED");
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Logger2.logInfo("Sim State is SIM_STATE_PUK_REQUIRED");
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Logger2.logInfo("Sim State is SIM_STATE_NETWORK_LOCKED");
                break;
            default:
                break;
            }

            // Only a ready SIM with airplane mode off goes on. Ready plus airplane mode asks the
            // user to disable it. Any other state, including unknown or PIN required, shows the
            // missing-SIM alert.
            if (simState == TelephonyManager.SIM_STATE_READY && isAirPlaneMode) {
                DevUtil.showAlertDialog(mActivity, k().getString(R.string.msg_disable_airplane_mode));
                return;
            } else if (simState != TelephonyManager.SIM_STATE_READY) {
                DevUtil.showAlertDialog(mActivity, k().getString(R.string.msg_sim_is_not_there));
                return;
            }

            LayoutInflater react = LayoutInflater.from(mActivity);
            View alertView = react.inflate(R.layout.custom_alert_view, null);
            // The confirmation dialog uses the shared custom layout, whose yes and cancel buttons
            // are wired below.
            alertDialog = new AlertDialog.Builder(mActivity).create();
            alertDialog.setView(alertView);

            TextView textAlert = (TextView) alertView.findViewById(R.id.txt_alert);
            textAlert.setText(k().getString(R.string.str_sms_warning));
            Button button = (Button) alertView.findViewById(R.id.btn_alert_yes);
            Button button2 = (Button) alertView.findViewById(R.id.btn_alert_cancel);

            // Adding the font to to the text views
            FontHelper.setRobotoRegular(button);
            FontHelper.setRobotoRegular(button2);
            FontHelper.setRobotoRegular(textAlert);

            // Confirming dismisses the dialog, sends one SMS per selected entry, and then shows a
            // second dialog with the result.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    alertDialog.dismiss();

                    final Iterator<Map.Entry<String, String>> iterator = ShowNonCliypContactFragment.this.friendsAdapter.selectedContacts
                            .entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, String> currentEntry = iterator.next();

                        String contactKey = currentEntry.getKey();
                        String contactName = currentEntry.getValue();

                        // Destinations are forced into international form. For example,
                        // "15551234567" becomes "+15551234567", and a key that already starts with
                        // "+" is left unchanged.
                        if (!contactKey.startsWith("+"))
                            contactKey = "+" + contactKey;

                        Logger2.logInfo("Selected friend name = " + contactName + " id = " + contactKey);
                        final SmsManager defaultManager = SmsManager.getDefault();

                        // The service-center address and the sent and delivery intents are null,
                        // so no per-message status comes back here. Every recipient gets the same
                        // invitation text.
                        defaultManager.sendTextMessage(contactKey, null,
                                k().getString(R.string.msg_invitation_sms_text), null, null);
                    }

                    LayoutInflater react = LayoutInflater.from(ShowNonCliypContactFragment.this.mActivity);
                    View alertView = react.inflate(R.layout.custom_alert_view, null);

                    // Reuses the same layout as a one-button notice: yes is relabelled OK and
                    // cancel is hidden.
                    final AlertDialog alertDialog = new AlertDialog.Builder(ShowNonCliypContactFragment.this.mActivity)
                            .create();
                    alertDialog.setView(alertView);

                    TextView textAlert = (TextView) alertView.findViewById(R.id.txt_alert);
                    textAlert.setText(k().getString(R.string.msg_sent_invitation_friend));
                    Button button = (Button) alertView.findViewById(R.id.btn_alert_yes);
                    Button button2 = (Button) alertView.findViewById(R.id.btn_alert_cancel);
                    button.setText(k().getString(R.string.str_ok));
                    button2.setVisibility(View.GONE);

                    // Adding the font to to the text views
                    FontHelper.setRobotoRegular(button);
                    FontHelper.setRobotoRegular(button2);
                    FontHelper.setRobotoRegular(textAlert);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            alertDialog.dismiss();
                            // After OK, the host activity's back handling runs, which leaves the
                            // invite screen.
                            mActivity.onBackPressed();
                        }
                    });

                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    Logger2.logInfo("alertDialog = " + alertDialog);
                    alertDialog.show();
                }
            });

            // Cancelling the confirmation only dismisses it; no SMS is sent and the selection
            // stays as it was.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            break;
        default:
            // Clicks on any other view go to BaseFragment's handler.
            super.onClick(view);
        }
    }

    @Override
    public final void onContactDeselected(Listing arg1) {

        // Only when the adapter's map is empty is the send button dimmed and disabled again; while
        // other contacts remain selected it stays enabled.
        if (friendsAdapter.selectedContacts.size() == 0) {
            mActivity.sendSmsButton.getBackground().setAlpha(128);
            mActivity.sendSmsButton.setClickable(false);
        }
    }

    @Override
    public final void onCountChanged(int count) {
        // An empty result shows the no-results hint. The alert appears at most once, only while
        // shouldShowEmptyToast is still true and the friends database reports a nonzero non-Cliyp
        // contact count.
        if (count == 0) {
            this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.VISIBLE);

            if (this.shouldShowEmptyToast && this.xmppClient.getFriendsDataBase().getNonCliypContactCount() != 0) {
                DevUtil.showAlertDialog(this.mActivity,k().getString(R.string.msg_no_non_cliyp_friend));
                this.shouldShowEmptyToast = false;
            }
        } else {
            // A non-empty list hides the no-results hint if it is showing and makes the list
            // visible.
            if (this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).getVisibility() == View.VISIBLE) {
                this.rootView.findViewById(R.id.common_tab_hint_text_no_results_found).setVisibility(View.GONE);
            }

            this.rootView.findViewById(R.id.common_tab_list).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onContactClick(Listing arg1) {
        // This method only enables the send button; disabling it is left to onContactDeselected
        // and onSearchTextChanged.
        if (friendsAdapter.selectedContacts.size() > 0) {
            mActivity.sendSmsButton.getBackground().setAlpha(255);
            mActivity.sendSmsButton.setClickable(true);
        }

    }

    @Override
    public final void onProfileClick(Listing data) {

    }

    @Override
    public final void loginNotificationReceived(int arg0) {

    }

    @Override
    public final void onInviteViewClick() {

    }

    @Override
    public final void onInviteFriend(Listing data) {

    }

    @Override
    public final void rosterRequestCompleted() {
        friendsAdapter.notifyDataSetChanged();

        // The progress bar is looked up in the activity and may be absent, hence the null check.
        ProgressBar mProgressBar = (ProgressBar) mActivity.findViewById(R.id.progress_bar_action_bar);

        if (null != mProgressBar) {
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onAddContactClick() {

    }

    @Override
    public final void onSearchTextChanged(String searchText) {
        // A new search resets the whole selection (map, select-all flag, send button, select-all
        // button), so picks do not carry over to rows the new filter may hide.
        this.friendsAdapter.selectedContacts.clear();
        friendsAdapter.setSelectAll(false);
        mActivity.sendSmsButton.getBackground().setAlpha(128);
        mActivity.sendSmsButton.setClickable(false);
        mActivity.selectAllButton.setSelected(false);

        // The filter is set on both the database and the adapter before notifyDataSetChanged, so
        // the refresh reads the filtered data.
        this.xmppClient.friendsDataBase.setNonCliypFilter(searchText);
        this.friendsAdapter.setSearchText(searchText);
        this.friendsAdapter.notifyDataSetChanged();
    }
}
