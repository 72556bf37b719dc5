/*
 * Base fragment for the app's screens: it ties a toolbar search field to the hosting
 * MainFragmentActivity, places audio or video calls to a typed phone number through the XMPPClient
 * singleton, and shows an invite dialog when few contacts use the app. onAttach stores the host in
 * the activity field, which onCreate and the other callbacks read. openSearch registers this
 * fragment as text watcher and click listener on the toolbar and call buttons. Typed text then
 * flows through afterTextChanged to the supplied TextListener, and button taps come back to
 * onClick. searchActive marks an open search; onPause and onResume use it to hide the keyboard and
 * clear the field.
 */
package com.selririx.android.cliyp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.identity.ActivityIdentity;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.sliq.android.sliq.R;

/**
 * Class which contain common things for fragments.
 */
public class BaseFragment extends android.support.v4.app.Fragment
        implements TextWatcher, View.OnClickListener, View.OnTouchListener {

    protected View overlayView = null;
    /**
     * Host activity, cast in onAttach; it stays null until the fragment is attached, which
     * shareApp checks before use.
     */
    public MainFragmentActivity activity;
    /**
     * Set by openSearch and reset only by the search bar back button; clearSearch leaves it true.
     */
    public boolean searchActive = false;
    protected View rootView;
    protected View inviteView;
    protected AlertDialog inviteDialog;
    /**
     * Static, so one toolbar animator is shared by every instance of this class and its
     * subclasses; resetBackground ends it.
     */
    protected static ValueAnimator animator;
    /**
     * Receives each change of the search text; set by openSearch.
     */
    private TextListener searchListener = null;
    /**
     * Session callback handed to XMPPClient.startCall for calls placed from the search; null when
     * openSearch got none.
     */
    private SessionListener callbackHandler = null;
    private StanzaFilter contactFilter = null;
    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    /**
     * Result of the last successful parse in onClick, checked before a call is placed.
     */
    private Phonenumber.PhoneNumber parsedNumber = null;

    /**
     * Final, so subclasses cannot change it. It reads activity, which onAttach has already set
     * because the framework attaches a fragment before creating it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.logNotice("SettingColor ---- CREATE BASE FRAGMENT");
        // The client is created only when none exists, so recreating fragments does not start a
        // second session.
        if (XMPPClient.getInstanse() == null) {
            Logger2.logInfo("there is no session is running so creating session");
            XMPPClient.startXMPPClient(activity.getApplicationContext()).startXMPP(null);

        }

    }

    /**
     * The running animation is ended rather than left running, so it jumps to its final value
     * before the toolbar is painted black and no later frame follows the black fill.
     */
    protected final void resetBackground() {
        if (animator != null && animator.isRunning()) {
            Logger2.logNotice("SettingColor ---    3 . End ANIM CALL HIStory");
            animator.end();
        }
        activity.toolbar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }


    /**
     * Prepares the toolbar search field for typing, binds this fragment as listener of the field,
     * the clear button and both call buttons, and stores the listeners that later text changes and
     * calls use.
     */
    protected final void openSearch(TextListener tabListener, SessionListener sessionListener, StanzaFilter filter) {
        activity.toolbar.findViewById(R.id.btn_search_bar_back).setOnClickListener(this);
        EditText et = (EditText) activity.toolbar.findViewById(R.id.search_tab_edit_text);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        Logger2.logNotice("ReoccuringKeypad --- show from showsearchview");
        showKeyboard();
        searchActive = true;
        searchListener = tabListener;
        if (sessionListener != null) {
            callbackHandler = sessionListener;
        } else {
            callbackHandler = null;
        }
        contactFilter = filter;
        rootView.findViewById(R.id.btn_video_selection).setOnClickListener(this);
        rootView.findViewById(R.id.btn_audio_selection).setOnClickListener(this);
        et.setOnClickListener(this);
        // Removing the watcher before adding it keeps repeated openSearch calls from registering
        // it twice, which would deliver each edit twice.
        et.removeTextChangedListener(this);
        et.addTextChangedListener(this);
        activity.toolbar.findViewById(R.id.search_tab_clear_button).setOnClickListener(this);
        // The field is emptied and searchListener is also told directly about the empty query, so
        // every new search starts from an empty result.
        et.setText("");
        ((TextView) activity.toolbar.findViewById(R.id.search_tab_list_text)).setText("");
        if (searchListener != null) {
            searchListener.onSearchTextChanged("");
        }
    }

    /**
     * Required by TextWatcher and left empty; only afterTextChanged reacts to edits.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int before, int old, int changed) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after each edit: shows the clear button only while text is present, mirrors the text
     * into search_tab_list_text and forwards it to searchListener. Typing "ab" calls it twice,
     * with "a" and then "ab".
     */
    @Override
    public void afterTextChanged(Editable et) {

        String str = et.toString();
        activity.hideOptionsMenu();
        Logger2.logInfo("ed = " + str);
        ImageButton iv = (ImageButton) activity.toolbar.findViewById(R.id.search_tab_clear_button);
        if (str != null && !str.equals("")) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        ((TextView) activity.toolbar.findViewById(R.id.search_tab_list_text)).setText(str);
        if (searchListener != null) {
            searchListener.onSearchTextChanged(str);
        }
    }

    /**
     * toggleSoftInput flips the current keyboard state, so calling it while the keyboard is
     * already up may hide it.
     */
    private void showKeyboard() {
        Logger2.logNotice("ReoccuringKeypad --- show it ");
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            Logger2.logNotice("ReoccuringKeypad --- hide it ");
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Only while a search is active: hides the keyboard, empties both toolbar search views and
     * makes them non-focusable. Emptying the edit text fires afterTextChanged, so searchListener
     * receives an empty query and the clear button hides.
     */
    private void clearSearch() {
        if (searchActive == true) {
            hideKeyboard();

            String txt = ((EditText) activity.toolbar.findViewById(R.id.search_tab_edit_text)).getText().toString();
            String txt2 = ((TextView) activity.toolbar.findViewById(R.id.search_tab_list_text)).getText().toString();
            // setText is skipped when both views are already empty, so no text-change callbacks
            // fire here.
            if (txt.length() > 0 || txt2.length() > 0) {
                ((EditText) activity.toolbar.findViewById(R.id.search_tab_edit_text)).setText("");
                ((TextView) activity.toolbar.findViewById(R.id.search_tab_list_text)).setText("");
            }
            ((EditText) activity.toolbar.findViewById(R.id.search_tab_edit_text)).setFocusable(false);
            ((TextView) activity.toolbar.findViewById(R.id.search_tab_list_text)).setFocusable(false);

        }

    }

    /**
     * Tells the session to skip CPU usage notifications while paused, and closes any open search
     * so it is not left half-open on return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().setSkipCpuUsageNotification(true);
        }
        activity.hideOptionsMenu();
        if (searchActive) {
            hideKeyboard();
            clearSearch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.hideOptionsMenu();
        activity.updateUnreadChatCount();
        activity.updateMissedCallCount();
        // An open search is closed on return, so the screen resumes with an empty, unfocused
        // field.
        if (searchActive) {
            hideKeyboard();
            clearSearch();
        }

        if (XMPPClient.getInstanse() != null) {
            // While registration is still needed, the rest of onResume, including the progress bar
            // and invite checks, is skipped.
            if (XMPPClient.getInstanse().needToStartRegistation()) {
                return;
            } else {
                if (XMPPClient.getInstanse().isMinimizedBeforeCall() || XMPPClient.getInstanse().isScreenLockedBeforeCall()) {
                    // Posting to the main thread's looper runs the minimize or lock after onResume
                    // returns. Each flag is cleared after use, so the action happens once per
                    // call.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.logInfo("isInitalScrenLocked = " + XMPPClient.getInstanse().isScreenLockedBeforeCall());
                            Logger2.logInfo("isInitalMinimized = " + XMPPClient.getInstanse().isMinimizedBeforeCall());
                            if (XMPPClient.getInstanse().isMinimizedBeforeCall()) {
                                activity.moveTaskToBack(true);
                                XMPPClient.getInstanse().setMinimizedBeforeCall(false);
                            }
                            if (XMPPClient.getInstanse().isScreenLockedBeforeCall()) {
                                try {
                                    // lockNow throws SecurityException unless the app holds device
                                    // admin rights to lock; the exception is swallowed and the
                                    // flag is still cleared below.
                                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    devicePolicyManager.lockNow();
                                } catch (SecurityException e) {
                                }
                                XMPPClient.getInstanse().setScreenLockedBeforeCall(false);
                            }
                        }
                    });
                }
            }
        }


        // The stored flag defaults to false, so the progress bar is hidden unless a sync toast has
        // been requested.
        SharedPreferences sharedPrefrences = activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        boolean needToShowProgress = sharedPrefrences.getBoolean("needToShowToastSyncContactsToServer", false);

        // Hide the action bar progress bar unless a sync toast is still pending
        final ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar_action_bar);
        if (!needToShowProgress && progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

        // Runs only when the host asks for the invite popup and the first contact sync is not in
        // progress.
        if (activity.isShowInvitePopup() == true && !XMPPClient.getInstanse().isFirstSyncInProgress()) {

            //Check condition on how many friends count
            int totalContacts = XMPPClient.getInstanse().getFriendsDataBase().getCliypContactCount();
            // appContactsCount is the first count minus the second: with counts 50 and 45 it is 5.
            int appContactsCount = totalContacts - (XMPPClient.getInstanse().getFriendsDataBase().getNonCliypContactCount());

            if (totalContacts > 0) {
                // Integer percent, rounded down: 5 of 50 gives 10, so the few-friends dialog
                // shows; 1 of 200 gives 0, so the no-friends dialog shows; above 20 no dialog
                // appears.
                int percentageCount = (appContactsCount * 100) / totalContacts;
                Logger2.logError("BaseFragment check Total Contacts = " + totalContacts + " Acme contacts = " + appContactsCount + " percent = " + percentageCount);
                if (percentageCount == 0) {
                    showInviteDialog(activity, getResources().getString(R.string.str_invite_title_no_friends), getResources().getString(R.string.str_invite_msg_no_friends), false);

                } else if (percentageCount <= 20) {
                    showInviteDialog(activity, getResources().getString(R.string.str_invite_title_few_friends), getResources().getString(R.string.str_invite_msg_few_friends), false);
                }

                // The popup request is cleared only when totalContacts is above zero.
                activity.clearInvitePopup();
            }

            // Set whenever this branch runs, even when no dialog appeared.
            ActivityIdentity.setInviteShown(activity.getApplicationContext(), true);
        }
    }

    /**
     * Shows the audio and video choice bar with default text and background colors;
     * hideCallTypeSelection hides it again.
     */
    protected final void showCallTypeSelection() {
        ((TextView) rootView.findViewById(R.id.txt_video_selection)).setTextColor(getResources().getColor(R.color.color_out_theme_text));
        ((TextView) rootView.findViewById(R.id.txt_audio_selection)).setTextColor(getResources().getColor(R.color.color_out_theme_text));

        rootView.findViewById(R.id.call_tab_selection_type).setBackgroundColor(getResources().getColor(R.color.color_call_history_default));

        rootView.findViewById(R.id.call_tab_selection_type).setVisibility(View.VISIBLE);

    }

    protected final void hideCallTypeSelection() {
        rootView.findViewById(R.id.call_tab_selection_type).setVisibility(View.GONE);
    }

    /**
     * Every click first hides the options menu, then dispatches on the view id; unknown ids do
     * nothing more.
     */
    @Override
    public void onClick(View view) {
        Logger2.logInfo("here id is " + view.getId());
        activity.hideOptionsMenu();
        switch (view.getId()) {
            case R.id.btn_video_selection:
            case R.id.btn_audio_selection:

                // A call needs a network connection; without one only an alert is shown.
                if (DevUtil.isNetworkConnected(activity.getApplicationContext())) {
                    String searchString = ((EditText) activity.toolbar.findViewById(R.id.search_tab_edit_text)).getText().toString();
                    // DevUtil adds a country code before parsing. The region "ZZ" gives
                    // libphonenumber no default region, so the number parses only if it carries a
                    // leading plus and country code.
                    String number = DevUtil.prependCountryCode(searchString, activity.getApplicationContext());
                    try {
                        parsedNumber = phoneUtil.parse(number, "ZZ");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                        Logger2.logNotice("Exception in parsing Phone Number. Break ");
                        Toast.makeText(activity, R.string.str_enter_possible_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Numbers accepted by DevUtil.isIndianMobileNumber skip libphonenumber's
                    // validity check; all others must pass isValidNumber or a toast is shown and
                    // no call starts.
                    if (!DevUtil.isIndianMobileNumber(parsedNumber)) {
                        if (phoneUtil.isValidNumber(parsedNumber)) {
                            Logger2.logNotice("Valid Number");
                        } else {
                            Logger2.logNotice("Invalid Number");
                            Toast.makeText(activity, R.string.str_enter_possible_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The call id is the number without its first plus, e.g. "+15551234567"
                    // becomes "15551234567".
                    String callId = number.replaceFirst("\\+", "");

                    Logger2.logInfo("going to start call callId = " + callId);


                    // Both buttons share this branch; the clicked id decides audio versus video.
                    boolean isAudioCall = (view.getId() == R.id.btn_audio_selection);
                    // Looks up a saved contact under the call id on the configured XMPP host; a
                    // match lets the call carry its own id, host, group id and nickname.
                    Listing entry = XMPPClient.getInstanse().getFriendsDataBase().getContactById(new ContactKey(callId, ServerConfig.xmppHost));
                    int callStateCode = 0;


                    boolean canDrawOverlay;
                    // Before API 23 drawing overlays needs no runtime grant, so only newer systems
                    // check Settings.canDrawOverlays; without the grant a permission dialog is
                    // shown and no call starts.
                    if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
                        canDrawOverlay = false;
                    } else {
                        canDrawOverlay = true;
                    }

                    //check overlay permission
                    if (!canDrawOverlay) {
                        Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
                        DevUtil.showOverlayPermissionDialog((Context) activity);
                        return;
                    }

                    if (entry != null) {
                        callStateCode = XMPPClient.getInstanse().startCall(
                                new ContactKey(entry.getContactId(), entry.getHost()), entry.getGroupId(), callbackHandler, 0, isAudioCall, entry.getNickName());
                    } else {
                        // Unknown numbers get a display name in international format; since the
                        // parsed string starts with a plus, the region IN applies only if it had
                        // none. If parsing fails, the raw search text is used.
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        Phonenumber.PhoneNumber phoneNumber = null;
                        String countryName = "IN";
                        String format = searchString;
                        try {
                            phoneNumber = phoneUtil.parse("+" + callId, countryName);
                            format = phoneUtil.format(phoneNumber,
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }

                        callStateCode = XMPPClient.getInstanse().startCall(
                                new ContactKey(callId, ServerConfig.xmppHost), "", callbackHandler, 0, isAudioCall, format);
                    }

                    // startCall's result selects the feedback: -1 and 2 show alerts, 1 a toast, 3
                    // nothing, and any other value a connecting progress dialog naming the typed
                    // text and call id.
                    if (callStateCode == -1) {
                        DevUtil.showAlertDialog((Context) activity, getResources().getString(R.string.msg_connecting_yourself));
                    } else if (callStateCode == 2) {
                        DevUtil.showAlertDialog((Context) activity, getResources().getString(R.string.str_enter_vaild_number));
                    } else if (callStateCode == 1) {
                        Toast.makeText(activity, R.string.str_call_while_already_calling, Toast.LENGTH_SHORT).show();
                    } else {
                        if (callStateCode != 3) {
                            activity.showProgressDialog(activity.getResources().getString(R.string.str_connecting) + " " + searchString + "...", callId);
                        }
                    }
                } else {
                    DevUtil.showAlertDialog((Context) activity, getResources().getString(R.string.failed_due_to_internet_conn));
                }
                break;

            // The back button ends search mode before the activity handles navigation.
            case R.id.btn_search_bar_back:
                Logger2.logNotice("Clickedddd --- id is search bar of the ----");
                searchActive = false;
                hideKeyboard();
                activity.handleBackNavigation();
                break;
            // Tapping the field refocuses it; the keyboard is forced up only while the activity is
            // in search mode.
            case R.id.search_tab_edit_text:
                EditText et = (EditText) activity.toolbar.findViewById(R.id.search_tab_edit_text);

                et.setFocusableInTouchMode(true);
                et.requestFocus();
                Logger2.logNotice("ReoccuringKeypad --- show from onclick of edit text");
                if (activity.searchMode) {
                    showKeyboard();
                }
                break;

            // Clearing also hides the call type bar, since there is no longer a number to call.
            case R.id.search_tab_clear_button:
                clearSearch();
                hideCallTypeSelection();
                break;

            default:
                break;
        }
    }

    /**
     * True when the string, after dropping one leading plus, is one or more digits 0 to 9: "+9876"
     * and "9876" pass, "+" and "98-76" fail.
     */
    protected static boolean isPhoneNumber(String num) {
        if (num.startsWith("+")) {
            num = num.replaceFirst("\\+", "");
        }


        if (!num.matches("[0-9]+")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        activity.hideOptionsMenu();
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a fresh dialog on each call, replacing inviteView and inviteDialog. Both buttons
     * dismiss it and null the field; the invite button also scrolls the activity and sends an
     * analytics event.
     */
    protected final void showInviteDialog(Activity mActivity, String title, String message, boolean isInviteIndirect) {

        Logger2.logInfo("Base Activity message = " + message);
        inviteView = LayoutInflater.from(mActivity).inflate(R.layout.custom_alert_view_invite, null);
        Context cw = new ContextThemeWrapper(mActivity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        inviteDialog = new AlertDialog.Builder(cw).create();
        inviteDialog.setView(inviteView);
        // Touches outside the dialog do not dismiss it; the buttons do.
        inviteDialog.setCanceledOnTouchOutside(false);
        TextView txtTitle = (TextView) inviteView.findViewById(R.id.txt_title);
        TextView txtMessage = (TextView) inviteView.findViewById(R.id.txt_message);
        txtTitle.setText(title);
        txtMessage.setText(message);

        FontHelper.setRobotoBold(txtTitle);

        FontHelper.setRobotoRegular(txtMessage);

        final Button inviteButton = (Button) inviteView.findViewById(R.id.btn_alert_invite);
        // A button missing from the layout simply gets no handler.
        if (inviteButton != null) {
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.scrollToBottom();
                    if (inviteDialog != null && inviteDialog.isShowing() == true) {
                        inviteDialog.dismiss();
                        inviteDialog = null;
                    }

                    AnalyticsTracker.getInstance(activity).sendEvent("Invite", " Inviting Friends Using System Applications");
                }
            });
        }
        final Button cancelButton = (Button) inviteView.findViewById(R.id.btn_alert_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inviteDialog != null) {
                        inviteDialog.dismiss();
                        inviteDialog = null;
                    }
                }
            });
        }

        inviteDialog.show();
        // When isInviteIndirect is false the top call log list is also refreshed.
        if (false == isInviteIndirect) {
            XMPPClient.getInstanse().updateTopCallLogList();
        }

        Point outSize = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getRealSize(outSize);
        Logger2.logError("OutSize " + outSize.x + "/" + outSize.y);
        // Size is set after show() from the real display size: 80% of width and 30% of height,
        // e.g. 1080x1920 gives 864x576.
        inviteDialog.getWindow().setLayout((int) (outSize.x * 0.8), (int) (outSize.y * 0.3));
    }

    /**
     * Shares the app only while attached; a null activity means the call is just logged.
     */
    protected final void shareApp() {
        if (activity == null) {
            Logger2.logInfo("BaseFragment check shareEX 123 looks like fragment is not added skipping mActivity = " + activity + " isAdded() = " + isAdded());
        } else {
            Logger2.logInfo("BaseFragment check shareEX  456 enter");
            DevUtil.shareApp(activity);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a MainFragmentActivity, or this cast throws ClassCastException.
        this.activity = (MainFragmentActivity) activity;

        Logger2.logNotice("FriendsCount onAttach ---activity = " + activity + " ctx  = " + this.activity.getApplicationContext() + " this = " + this);
    }
}
