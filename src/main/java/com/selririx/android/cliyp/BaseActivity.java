/*
 * Base activity for the app's screens. It wires a custom toolbar, an options menu panel, a search
 * field with audio and video call buttons, and a bottom tab bar, and one onClick handles the
 * clicks from all of them. onCreate starts the XMPP client when no instance exists. onResume later
 * reads flags on that client to send the task back or lock the screen, then clears them.
 * Subclasses must call initActionBar before initMenu or enableSelectAll, because both use buttons
 * it looks up, and setupSearch turns on the search handling that pause, resume and back then use.
 */
package com.selririx.android.cliyp;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * The class implements the listener interfaces itself, so one instance is the listener for every
 * widget it wires. All views are found by ids that the subclasses' layouts are expected to share.
 */
public class BaseActivity extends AppCompatActivity implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    public Toolbar toolbar;
    /**
     * Filled by initActionBar from inside the toolbar and null before it. This class never assigns
     * searchView or searchButton, so every use of them checks for null.
     */
    protected TextView titleView;
    protected TextView fullParentTitleView;
    protected ImageButton backButton;
    protected ImageButton searchButton;
    protected ImageButton optionsButton;
    protected ImageButton selectAllButton;
    protected Button nextButton;
    protected SearchView searchView;

    protected ActionBar actionBar;
    /**
     * Set by enableSelectAll; onClose reads it to bring back the select-all button after a search
     * closes.
     */
    protected boolean selectAllEnabled = false;
    /**
     * Read only in onClose, to decide whether the search button reappears; this class never sets
     * it to true.
     */
    protected boolean searchButtonEnabled = false;
    /**
     * Set to true by setupSearch and never cleared here. While it is true, pause and resume hide
     * the keyboard and empty the search texts, and the back key shows the bottom tab bar again.
     */
    protected boolean searchActive = false;
    // Progress dialog box in connecting screen
    protected ProgressDialog progressDialog = null;
    /**
     * Set by initMenu. While it is null, hideOptionsMenu and the options toggle do nothing.
     */
    private View menuView;
    /**
     * Created in onCreate on the main thread; onResume posts its restore work to it.
     */
    private Handler handler;
    /**
     * Set by setupSearch; it receives every search text that afterTextChanged sees.
     */
    private TextListener searchListener = null;
    /**
     * Set to true by the cancel handler of the connecting dialog.
     */
    protected boolean callCancelled;
    /**
     * Passed to startCall for calls placed from the search field. It is null when setupSearch was
     * given no call listener.
     */
    private SessionListener callListener = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume posts to this handler, so onCreate must have run before it.
        handler = new Handler();
        // The touch listener is attached only if the layout already holds common_main_view;
        // touching that view then closes the options menu through onTouch.
        if (findViewById(R.id.common_main_view) != null){
            findViewById(R.id.common_main_view).setOnTouchListener(this);
        }
        // The client is started only when no instance exists, so recreating an activity does not
        // start a second session; startXMPP runs before startXMPPService.
        if (XMPPClient.getInstanse() == null) {
            Logger2.logInfo("there is no session is running so creating session");
            XMPPClient xmppClient = XMPPClient.startXMPPClient(getApplicationContext());
            xmppClient.startXMPP(null);
            xmppClient.startXMPPService();
        }
        Logger2.logInfo("actionBar = " + actionBar);
    }

    /**
     * Views are looked up inside the toolbar of the given activity, and setSupportActionBar makes
     * that toolbar the action bar. The toolbar must hold the back, options and select-all buttons,
     * since their listeners are set without null checks. The back button is always shown, and its
     * click finishes the activity through onClick.
     */
    protected final void initActionBar(AppCompatActivity activity) {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar
                .findViewById(R.id.txt_action_bar_title);
        fullParentTitleView = (TextView) toolbar
                .findViewById(R.id.txt_action_bar_full_parent_title);
        backButton = (ImageButton) toolbar
                .findViewById(R.id.btn_action_bar_back);
        optionsButton = (ImageButton) toolbar
                .findViewById(R.id.btn_action_bar_options);
        selectAllButton = (ImageButton) toolbar
                .findViewById(R.id.btn_action_bar_select_all);
        nextButton = (Button) toolbar.findViewById(R.id.btn_action_bar_next);
        // Query and close events are wired only if searchView was already set before this call.
        if (searchView != null) {
            searchView.setOnCloseListener(this);
            searchView.setOnQueryTextListener(this);
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        optionsButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        FontHelper.setRobotoRegular(titleView);
    }

    /**
     * This must come after initActionBar, because it makes optionsButton visible. Touching the
     * shared list closes the menu through onTouch.
     */
    protected final void initMenu() {
        if (findViewById(R.id.common_list) != null){
            findViewById(R.id.common_list).setOnTouchListener(this);
        }
        menuView = findViewById(R.id.common_menu_view);
        optionsButton.setVisibility(View.VISIBLE);
        FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_menu_clear_history));
    }

    /**
     * The layout must contain btn_menu_clear_history; it is only made visible here.
     */
    protected final void showClearHistoryButton() {
        findViewById(R.id.btn_menu_clear_history).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the client is told to skip its CPU usage notification.
        if (XMPPClient.getInstanse() != null){
            XMPPClient.getInstanse().setSkipCpuUsageNotification(true);
        }
        // Closing the menu and clearing the search here means the screen comes back fresh.
        hideOptionsMenu();

        if (searchActive) {
            hideSoftInput();
            resetSearch();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The same cleanup runs again on resume, so a search started elsewhere is not left half
        // shown.
        hideOptionsMenu();
        if (searchActive) {
            hideSoftInput();
            resetSearch();
        }
        // Restore the minimized / locked state the device had before the call,
        // posted so that it runs after the activity has settled.

        if (XMPPClient.getInstanse() != null) {
            // The saved device state is restored only when the client does not need to start
            // registration.
            if (!XMPPClient.getInstanse().needToStartRegistation()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger2.logInfo("isInitalScrenLocked = "
                                + (XMPPClient.getInstanse()
                                .isScreenLockedBeforeCall()));
                        Logger2.logInfo("isInitalMinimized = "
                                + (XMPPClient.getInstanse()
                                .isMinimizedBeforeCall()));
                        // The whole task goes to the background, and the flag is reset so this
                        // happens once per call.
                        if ((XMPPClient.getInstanse()
                                .isMinimizedBeforeCall())) {
                            moveTaskToBack(true);
                            XMPPClient.getInstanse()
                                    .setMinimizedBeforeCall(false);
                        }
                        if ((XMPPClient.getInstanse()
                                .isScreenLockedBeforeCall())) {
                            // lockNow throws SecurityException when the app is not an active
                            // device admin. It is caught, so the flag below is still cleared.
                            DevicePolicyManager mDPM = (DevicePolicyManager) BaseActivity.this
                                    .getSystemService(Context.DEVICE_POLICY_SERVICE);

                            try {
                                mDPM.lockNow();
                            } catch (SecurityException se) {
                            }
                            XMPPClient.getInstanse()
                                    .setScreenLockedBeforeCall(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * This only acts when searchActive is true, so screens that never called setupSearch, and may
     * lack these ids, are left alone. Emptying the edit text also runs afterTextChanged, which
     * sends the empty text to the listener.
     */
    private void resetSearch() {

        if (searchActive) {
            hideSoftInput();
            ((EditText) findViewById(R.id.search_edit_text)).setText("");
            ((TextView) findViewById(R.id.search_list_text)).setText("");
        }
    }

    /**
     * One dispatcher for the toolbar, tab, menu, search and call button clicks; ids it does not
     * handle only close the menu.
     */
    @Override
    public void onClick(View view) {
        Logger2.logInfo("here id is " + view.getId());
        // The menu is hidden first. The options case below shows it again only if it was not
        // open before the tap, so tapping options toggles the menu.
        boolean menuWasVisible = menuView != null && menuView.getVisibility() == View.VISIBLE;
        hideOptionsMenu();
        switch (view.getId()) {
            // The back arrow simply finishes this activity.
            case R.id.btn_action_bar_back:
                finish();
                break;
            // The title and search button are hidden, and the search view is shown already
            // expanded.
            case R.id.btn_action_bar_search:
                titleView.setVisibility(View.GONE);
                if (searchButton != null) {
                    searchButton.setVisibility(View.GONE);
                }
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                    searchView.setIconified(false);
                }
                break;
            case R.id.btn_action_bar_options:
                Logger2.logVerbose("showOptionView ------ s");
                if (menuView != null) {
                    // If the menu was open, hideOptionsMenu above closed it and menuWasVisible
                    // keeps it closed; if it was closed, it opens here. A second tap therefore
                    // closes the menu.
                    if (!menuWasVisible && menuView.getVisibility() == View.GONE) {
                        Logger2.logVerbose("showOptionView ------ show the optionsView");
                        optionsButton.setSelected(true);
                        menuView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.friends_tab_view:
            case R.id.friends_tab_btn: {
                // The target activity gets the tapped tab's button id in needToLoadTabId so it can
                // call loadTab with it; this activity then finishes, so tabs do not stack up.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, ShowCliypContactActivity.class);
                intent.putExtra("needToLoadTabId", R.id.friends_tab_btn);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.call_tab_view:
            case R.id.call_tab_btn: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, ShowCallHistoryActivity.class);
                intent.putExtra("needToLoadTabId", R.id.call_tab_btn);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.infotrain_tab_view:
            case R.id.infotrain_tab_btn: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, InfotainmentActivity.class);
                intent.putExtra("needToLoadTabId", R.id.infotrain_tab_btn);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.btn_video_selection:
            case R.id.btn_audio_selection: {
                // The number comes from the search field, gets a country code from DevUtil, and
                // loses its first "+". For example, "+4412345" becomes the call id "4412345".
                EditText contactsearchFoeditText = (EditText) findViewById(R.id.search_edit_text);
                String userMobileNumber = contactsearchFoeditText.getText()
                        .toString();
                String finalNumber = DevUtil.prependCountryCode(
                        userMobileNumber, getApplicationContext());
                final String callId = finalNumber.replaceFirst("\\+", "");
                Logger2.logInfo("going to start call callId = " + callId);

                int result = 0;
                boolean isSliqCall = false;
                // The audio button passes true as the call-type flag and the video button passes
                // false.
                if (view.getId() == R.id.btn_audio_selection) {
                    isSliqCall = true;
                } else {
                    isSliqCall = false;
                }
                // The contact is looked up by the call id on the configured XMPP host.
                Listing listing = XMPPClient.getInstanse().getFriendsDataBase()
                        .getContactById(new ContactKey(callId, ServerConfig.xmppHost));
                // On Android 6.0 and later, a missing overlay permission shows the permission
                // dialog and returns before any call is started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!android.provider.Settings.canDrawOverlays(this)) {
                        Logger2.logVerbose("Marshmallow OverLay Dialog From Base Activity");
                        DevUtil.showOverlayPermissionDialog(this);
                        return;
                    }
                }
                // A stored contact supplies its own id, host, group and nickname; otherwise the
                // call uses an empty group and the typed number as its name.
                if (listing != null) {
                    result = XMPPClient.getInstanse().startCall(
                            new ContactKey(listing.getContactId(), listing.getHost()),
                            listing.getGroupId(), callListener, 0,
                            isSliqCall, listing.getNickName());
                } else {
                    result = XMPPClient.getInstanse().startCall(
                            new ContactKey(callId, ServerConfig.xmppHost), "", callListener, 0,
                            isSliqCall, userMobileNumber);
                }

                // Only results other than -1, 1, 2 and 3 count as a started call and show the
                // connecting dialog.
                if (result == -1) {
                    // self number
                    DevUtil.showAlertDialog(this,
                            getResources().getString(R.string.msg_connecting_yourself));
                } else if (result == 1) {
                    // already calling
                    Toast.makeText(this, R.string.str_call_while_already_calling,
                            Toast.LENGTH_SHORT).show();
                } else if (result == 3) {
                    // no message for this result
                } else if (result == 2) {
                    DevUtil.showAlertDialog(this, getResources().getString(
                            R.string.str_enter_vaild_number));
                } else {

                    String connectingMessage = getResources().getString(
                            R.string.str_connecting)
                            + " "
                            + userMobileNumber
                            + "...";
                    // A new dialog is built only when none exists, so repeated taps do not stack
                    // dialogs. Touching outside it does not cancel it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(getResources().getString(R.string.app_name));
                        progressDialog.setMessage(connectingMessage);
                        // The dismiss listener is attached only if the concrete activity
                        // implements OnDismissListener.
                        if (this instanceof DialogInterface.OnDismissListener) {
                            progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) this);
                        }
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Cancelling marks the call as cancelled, stops it by the same call id,
                        // and clears the field so the next call can build a new dialog.
                        progressDialog
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public synchronized void onCancel(
                                            DialogInterface dialog) {
                                        callCancelled = true;
                                        XMPPClient.getInstanse()
                                                .stopCall(callId);
                                        progressDialog = null;
                                    }
                                });
                        progressDialog.show();
                    }
                }

                break;
            }
            case R.id.search_edit_text: {
                EditText searchEditText = ((EditText) findViewById(R.id.search_edit_text));
                // The field is made focusable in touch mode before focus is requested; then the
                // keyboard is forced open.
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                showKeyboard();
                break;
            }
            case R.id.search_clear_button:
                // This empties both search texts, if search is active, and hides the call type
                // panel.
                resetSearch();
                hideCallSelectionType();
                break;
            case R.id.btn_menu_settings: {
                Intent intent = new Intent();
                // CLEAR_TOP is used without NEW_TASK, so this activity stays below the settings
                // screen; only the search is cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                resetSearch();
            }
            break;
            case R.id.btn_menu_about: {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                resetSearch();
            }
            break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves query handling to SearchView; filtering here goes through the
        // EditText watcher instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
        if (selectAllEnabled) {
            selectAllButton.setVisibility(View.VISIBLE);
        }
        if (searchButtonEnabled) {
            if (searchButton != null) {
                searchButton.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }


    protected final void enableSelectAll() {
        // The flag is recorded so that onClose can show the button again after a search.
        selectAllEnabled = true;
        selectAllButton.setVisibility(View.VISIBLE);
    }

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling it while the keyboard is open can
        // close it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    protected void hideSoftInput() {
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The layout must contain search_list_text, common_search_view, search_edit_text and
     * search_clear_button. The call buttons are wired only when a call listener is given, and
     * passing null drops any earlier one. It ends by emptying both texts and sending "" to the
     * listener, so results start from an empty query.
     */
    protected final void setupSearch(TextListener searchListener, SessionListener callListener) {
        findViewById(R.id.search_list_text).setOnFocusChangeListener(this);
        searchActive = true;
        this.searchListener = searchListener;
        if (callListener != null) {
            this.callListener = callListener;
            if (findViewById(R.id.btn_video_selection) != null){
                findViewById(R.id.btn_video_selection).setOnClickListener(this);
            }
            if (findViewById(R.id.btn_audio_selection) != null){
                findViewById(R.id.btn_audio_selection).setOnClickListener(this);
            }
        } else {
            this.callListener = null;
        }
        findViewById(R.id.common_search_view).setVisibility(View.VISIBLE);
        EditText searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        findViewById(R.id.search_clear_button).setOnClickListener(this);

        searchEditText.setText("");
        ((TextView) findViewById(R.id.search_list_text)).setText("");
        if (searchListener != null) {
            searchListener.onSearchTextChanged("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit is copied to search_list_text and forwarded to the listener, including the
        // empty text that resetSearch sets.
        String ed = s.toString();
        Logger2.logInfo("ed = " + ed);
        ((TextView) findViewById(R.id.search_list_text)).setText(ed);
        if (searchListener != null) {
            searchListener.onSearchTextChanged(ed);
        }
    }

    /**
     * This does nothing until initMenu has set menuView, and it deselects the options button only
     * when the menu was shown.
     */
    protected final void hideOptionsMenu() {
        if (menuView != null) {
            if (menuView.getVisibility() == View.VISIBLE) {
                optionsButton.setSelected(false);
                menuView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideOptionsMenu();
        // Returning false lets the touch carry on to the view's own handling, such as list
        // scrolling.
        return false;
    }

    /**
     * Only the back key is handled. With search active, it shows the bottom tab bar that
     * showCallSelectionType hid. It returns true only when an open menu was closed, so a back
     * press with the menu open keeps the activity.
     */
    public final boolean handleBackKey(int keyCode) {
        Logger2.logInfo("12345 11111");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchActive) {
                if (findViewById(R.id.common_bottom_tab_bar) != null) {
                    findViewById(R.id.common_bottom_tab_bar).setVisibility(View.VISIBLE);
                }
            }
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                Logger2.logInfo("12345 22222");
                hideOptionsMenu();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A consumed back press stops here; anything else goes to the default handling, which for
        // back finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackKey(keyCode)) {
            Logger2.logInfo("12345 3333");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This opens the home screen in a new task without finishing this activity.
     */
    protected final void moveToHome() {
        Logger2.logInfo("Moving to home task.......");
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * The layout must hold all six tab views. The chosen tab is made unclickable and given the
     * selected color, so tapping the current tab does nothing; the others keep their listeners.
     * The id usually arrives through needToLoadTabId, for example R.id.call_tab_btn.
     */
    protected final void loadTab(int id) {
        Logger2.logInfo("loading tabId = " + id);

        findViewById(R.id.friends_tab_btn).setOnClickListener(this);
        findViewById(R.id.friends_tab_view).setOnClickListener(this);
        findViewById(R.id.call_tab_btn).setOnClickListener(this);
        findViewById(R.id.call_tab_view).setOnClickListener(this);
        findViewById(R.id.infotrain_tab_btn).setOnClickListener(this);
        findViewById(R.id.infotrain_tab_view).setOnClickListener(this);

        switch (id) {
            case R.id.friends_tab_btn:
                Logger2.logInfo(" unknown friends_tab_btn ");
                findViewById(R.id.friends_tab_btn).setClickable(false);
                findViewById(R.id.friends_tab_view).setClickable(false);
                findViewById(R.id.friends_tab_view).setBackgroundColor(getResources().getColor(R.color.color_tab_selected));
                break;
            case R.id.call_tab_btn:
                Logger2.logInfo(" unknown call_tab_btn ");
                findViewById(R.id.call_tab_btn).setClickable(false);
                findViewById(R.id.call_tab_view).setClickable(false);
                findViewById(R.id.call_tab_view).setBackgroundColor(getResources().getColor(R.color.color_tab_selected));
                break;
            case R.id.infotrain_tab_btn:
                Logger2.logInfo(" unknown infotrain_tab_btn ");
                findViewById(R.id.infotrain_tab_btn).setClickable(false);
                findViewById(R.id.infotrain_tab_view).setClickable(false);
                findViewById(R.id.infotrain_tab_view).setBackgroundColor(getResources().getColor(R.color.color_tab_selected));
                break;
            default:
                // unknown id falls back to the call tab
                Logger2.logInfo(" unknown id ");
                findViewById(R.id.call_tab_btn).setClickable(false);
                findViewById(R.id.call_tab_view).setClickable(false);
                findViewById(R.id.call_tab_view).setBackgroundColor(getResources().getColor(R.color.color_tab_selected));
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger2.logInfo("check it hasFocus = " + hasFocus);
    }

    /**
     * The label colors are reset and the call type panel is shown. The bottom tab bar is hidden
     * without a null check, so the layout must contain it; handleBackKey shows it again when
     * search is active.
     */
    protected final void showCallSelectionType() {

        ((TextView) findViewById(R.id.txt_video_selection)).setTextColor(getResources().getColor(R.color.color_out_theme_text));
        ((TextView) findViewById(R.id.txt_audio_selection)).setTextColor(getResources().getColor(R.color.color_out_theme_text));
        findViewById(R.id.call_selection_type).setVisibility(View.VISIBLE);
        findViewById(R.id.common_bottom_tab_bar).setVisibility(View.GONE);
    }

    protected final void hideCallSelectionType() {

        // The null check lets the clear button work in layouts without the call type panel.
        if (findViewById(R.id.call_selection_type) != null) {
            findViewById(R.id.call_selection_type).setVisibility(View.GONE);
        }

    }

    /**
     * One leading "+" is dropped, then one or more digits must remain. "+123" gives true, while
     * "12-3", "" and "+" give false. A null argument throws NullPointerException.
     */
    protected static boolean isPhoneNumber(String userMobileNumber) {
        if (true == userMobileNumber.startsWith("+")) {
            userMobileNumber = userMobileNumber.replaceFirst("\\+", "");
        }
        return userMobileNumber.matches("[0-9]+");
    }
}
