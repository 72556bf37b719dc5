/*
 * Base activity for the tabbed main screens. It wires the toolbar's buttons to one click handler
 * and shows a drop-down options menu whose entries depend on the selected tab. Search,
 * clear-history and refresh actions are sent to the fragment on the current view pager page, and a
 * single progress dialog can stop a call when cancelled. Subclasses must set a layout with the
 * toolbar, call initToolbar, and assign tabLayout and viewPager before those buttons are used,
 * because onClick reads them without null checks. optionsView stays null until the first options
 * click, so hideOptionsMenu (called from pause, resume, touch, back key and every click) does
 * nothing before then.
 */
package com.selririx.android.cliyp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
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

import com.selririx.android.sliqlive.SliqLiveLauncher;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public class BaseFragmentActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    public DrawerLayout drawerLayout = null;
    public boolean menuOpen = false;
    public ActionBar actionBar;
    //  actionbar and components
    public TextView titleView;
    public TextView fullParentTitleView;
    public ImageButton searchButton;
    public ImageButton optionsButton;
    public ImageButton bellButton;
    public ImageButton backButton;
    public ImageButton selectAllButton;
    public ImageButton sendSmsButton;
    public ImageButton deleteButton;
    public ImageButton inviteFriendsButton;
    public ImageButton appLogoButton;
    /**
     * The drop-down options menu view. It is looked up on the first options-button click, and
     * until then every hideOptionsMenu call is a no-op.
     */
    public View optionsView;
    /**
     * Set to true by the progress dialog's cancel listener when the user cancels it.
     */
    public boolean cancelRequested;
    /**
     * Neither this field nor viewPager is assigned in this class, but search, options and
     * clear-history clicks dereference both, so a subclass must set them first.
     */
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Toolbar toolbar;
    /**
     * Non-null while a progress dialog exists. showProgressDialog does nothing while it is set,
     * and the cancel listener resets it to null.
     */
    protected ProgressDialog progressDialog = null;
    protected boolean progressShown = false;
    /**
     * Set to true when search is opened. The clear button only empties and unfocuses the search
     * fields while this is true.
     */
    protected boolean searchMode = false;
    public ImageButton createGroupButton;
    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fonts are loaded from the app assets here, before initToolbar and the menu code apply
        // Roboto to their views.
        super.onCreate(savedInstanceState);
        // add default font

        FontHelper.loadFonts(this.getAssets());
        Logger2.logInfo("BaseFragmentActivity actionBar = " + actionBar);
    }

    /**
     * Call after setContentView with a layout holding R.id.toolbar. Every button except
     * searchButton is used without a null check, so the toolbar layout must contain them. Only the
     * logo, back, search, options and select-all buttons get this activity as their click
     * listener.
     */
    public final void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the layout's toolbar act as the support action bar, so the views looked up below
        // are the ones shown on screen.
        setSupportActionBar(toolbar);

        //  actionbar components
        titleView = (TextView) toolbar.findViewById(R.id.txt_action_bar_title);
        fullParentTitleView = (TextView) toolbar.findViewById(R.id.txt_action_bar_full_parent_title);
        backButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_back);
        searchButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_search);
        optionsButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_options);
        bellButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_bell_notification);
        selectAllButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_select_all);
        sendSmsButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_send_sms);
        deleteButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_delete);
        inviteFriendsButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_invite_friends);
        appLogoButton = (ImageButton) toolbar.findViewById(R.id.image_app_logo);
        createGroupButton = (ImageButton) toolbar.findViewById(R.id.btn_action_bar_create_group);


        optionsButton.setVisibility(View.VISIBLE);
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
        }
        inviteFriendsButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        appLogoButton.setVisibility(View.VISIBLE);


        appLogoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (searchButton != null) {
            searchButton.setOnClickListener(this);
        }
        optionsButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        handler = new Handler();
        FontHelper.setRobotoRegular(titleView);

    }

    /**
     * Shows one menu layout per tag. Every case sets all five entries, so nothing is left over
     * from the layout shown before. Help is GONE in every case, and any unknown tag, such as the 0
     * that onClick passes for tabs past 4, hides all five entries. For example, tag 2 shows
     * settings, about and clear history.
     */
    public final void setMenuOptionsVisibility(int tag) {
        switch (tag) {
            case 1:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
            case 4:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
            case 5:
            // Tags 5 and 7 share one layout: settings and about only.
            case 7:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
            case 6:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.btn_fragment_menu_settings).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_about).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_clear_history).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_refresh).setVisibility(View.GONE);
                findViewById(R.id.btn_fragment_menu_help).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        // The menu is closed on pause so it is not still open when the user returns to the screen.
        super.onPause();
        hideOptionsMenu();
        // The client singleton may be null. When it exists, this activity is detached from it by
        // setting its main activity to null.
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().setMainActivity(null);
            XMPPClient.getInstanse().setSkipCpuUsageNotification(true);
        }
    }

    @Override
    public void onResume() {
        Logger2.logInfo("BaseFragmentActivity check 123456");
        super.onResume();
        // The menu is also closed here, in case it was opened while the activity was paused.
        hideOptionsMenu();

        //-------Hide Progress bar while resume
        if (XMPPClient.getInstanse() == null || XMPPClient.getInstanse().needToStartRegistation() == false) {

            boolean needToShowToast = getSharedPreferences("Cliyp", Context.MODE_PRIVATE).getBoolean("needToShowToastSyncContactsToServer", false);
            ProgressBar progressbarActionbar = (ProgressBar) findViewById(R.id.progress_bar_action_bar);


            if (needToShowToast == false) {
                // This is a null check because not every layout using this base class has the
                // progress bar.
                if (progressbarActionbar != null) {
                    if (progressbarActionbar.getVisibility() == View.VISIBLE) {
                        progressbarActionbar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger2.logInfo("BaseFragmentActivity here id is " + Integer.toHexString(v.getId()));
        // Closing the menu first means any click, including one on a menu entry, closes it. The
        // options branch shows it again only if it was not open before the click.
        boolean menuWasVisible = optionsView != null && optionsView.getVisibility() == View.VISIBLE;
        hideOptionsMenu();
        // Each case acts on a toolbar or menu view id. Unmatched ids fall to the default case,
        // where the menu has already been closed above.
        switch (v.getId()) {
            case R.id.btn_action_bar_search: {
                Logger2.logNotice("BaseActivity =--- Search cLicked ");
                /*
                 * Starts the search in the fragment of the current page
                 */
                toolbar.findViewById(R.id.main_tool_bar).setVisibility(View.GONE);
                toolbar.findViewById(R.id.toolbar_search_layout).setVisibility(View.VISIBLE);
                searchMode = true;
                tabLayout.getSelectedTabPosition();
                // The page's fragment is found by the tag the support FragmentPagerAdapter gives a
                // page with default item ids. Only contact, call history and chat fragments get
                // showSearch; on other pages only the toolbar changes.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
                if (fragment instanceof ShowCliypContactFragment) {
                    ShowCliypContactFragment search = (ShowCliypContactFragment) fragment;
                    search.showSearch();
                } else if (fragment instanceof ShowCallHistoryFragment) {
                    ShowCallHistoryFragment callType = (ShowCallHistoryFragment) fragment;
                    callType.showSearch();
                    Logger2.logNotice("BaseActivity Call tabs");
                } else if (fragment instanceof ChatFragment) {
                    ChatFragment search = (ChatFragment) fragment;
                    search.showSearch();
                }
                tabLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.btn_action_bar_options:
                // --Menu options Setting, Clear History and About

                if (findViewById(R.id.common_list) != null) {
                    // Touches on the shared list reach onTouch, which closes the menu.
                    findViewById(R.id.common_list).setOnTouchListener(this);
                }
                optionsView = findViewById(R.id.fragment_common_menu_view);
                optionsButton.setVisibility(View.VISIBLE);
                // Listeners and fonts are set again on every options click. They are cheap to set,
                // and it means the menu works without any setup in the subclass.
                findViewById(R.id.btn_fragment_menu_settings).setOnClickListener(this);
                findViewById(R.id.btn_fragment_menu_about).setOnClickListener(this);
                findViewById(R.id.btn_fragment_menu_clear_history).setOnClickListener(this);
                findViewById(R.id.btn_fragment_menu_refresh).setOnClickListener(this);
                findViewById(R.id.btn_fragment_menu_help).setOnClickListener(this);

                FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_fragment_menu_settings));
                FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_fragment_menu_about));
                FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_fragment_menu_clear_history));
                FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_fragment_menu_refresh));
                FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_fragment_menu_help));

                Logger2.logInfo("BaseFragmentActivity  optionsView = " + optionsView);
                // Since the click already hid the menu, menuWasVisible decides the toggle: a
                // second click on options leaves it closed. Both INVISIBLE and GONE count as
                // closed, because hideOptionsMenu uses INVISIBLE while the layout may start GONE.
                if (!menuWasVisible && optionsView != null && (optionsView.getVisibility() == View.INVISIBLE || optionsView.getVisibility() == View.GONE)) {
                    optionsButton.setSelected(true);
                    optionsView.setVisibility(View.VISIBLE);
                    // Maps tab to menu tag. Tab 0 gives 1 (settings, about, refresh), tab 1 gives
                    // 2 (settings, about, clear history), tab 2 gives 6 (same as 2), tab 3 gives 5
                    // and tab 4 gives 7 (settings, about). Any other tab keeps 0, which hides all
                    // entries.
                    int activeTab = tabLayout.getSelectedTabPosition();
                    int menuType = 0;
                    if (activeTab == 0) {
                        menuType = 1;
                    } else if (activeTab == 1) {
                        menuType = 2;
                    } else if (activeTab == 2) {
                        menuType = 6;
                    } else if (activeTab == 3) {
                        menuType = 5;
                    } else if (activeTab == 4) {
                        menuType = 7;
                    }
                    setMenuOptionsVisibility(menuType);

                }
                break;

            case R.id.search_tab_edit_text:
                Logger2.logNotice("ShowSearchView -- 111");
                EditText edtSearch = (EditText) toolbar.findViewById(R.id.search_tab_edit_text);
                // This turns touch focus back on, after the clear button made the field
                // unfocusable, and then forces the soft keyboard open.
                edtSearch.setFocusableInTouchMode(true);
                edtSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;

            case R.id.search_tab_clear_button:

                if (searchMode) {

                    hideKeyboard();
                    String getedtLsttxt = ((EditText) toolbar.findViewById(R.id.search_tab_edit_text)).getText().toString();
                    String getTxtLst = ((TextView) toolbar.findViewById(R.id.search_tab_list_text)).getText().toString();
                    // The fields are emptied only if one of them holds text, which avoids setText
                    // calls that would fire text watchers for no change.
                    if ((getedtLsttxt.length() > 0) || (getTxtLst.length() > 0)) {

                        ((EditText) toolbar.findViewById(R.id.search_tab_edit_text)).setText("");
                        ((TextView) toolbar.findViewById(R.id.search_tab_list_text)).setText("");
                    }

                    ((EditText) toolbar.findViewById(R.id.search_tab_edit_text)).setFocusable(false);
                    ((TextView) toolbar.findViewById(R.id.search_tab_list_text)).setFocusable(false);

                }
                // After clearing, the contact fragment hides its call-type selection. The
                // call-history branch only logs.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
                if (fragment instanceof ShowCliypContactFragment) {


                    ShowCliypContactFragment search = (ShowCliypContactFragment) fragment;
                    search.hideCallTypeSelection();
                } else if (fragment instanceof ShowCallHistoryFragment) {
                    Logger2.logNotice("BaseActivity Call tabs");
                }

                break;

            case R.id.image_app_logo:

                XMPPClient mXmppObj = null;
                String idStr = "";
                // The profile opens only when a client exists and returns a non-null, non-empty
                // ID. Otherwise the user sees the connection-failure toast.
                if (null != XMPPClient.getInstanse()) {

                    mXmppObj = XMPPClient.getInstanse();
                    idStr = mXmppObj.getMyID();
                }
                if (idStr != null && !idStr.equals("")) {

                    SliqLiveLauncher.openProfile(this, idStr, true);

                } else {
                    Toast.makeText(this, getResources().getString(R.string.failed_due_to_internet_conn), Toast.LENGTH_SHORT).show();
                }

                break;
            // ---- menu options Setting, Clear History and About process
            case R.id.btn_fragment_menu_refresh: {

                // Refresh needs a network connection. When online, it shows the white
                // indeterminate action-bar spinner, which onResume may hide later.
                if (DevUtil.isNetworkConnected(this)) {

                    ProgressBar progressbarActionbar = (ProgressBar) findViewById(R.id.progress_bar_action_bar);

                    // There is no null check here, unlike in onResume, so a layout that offers
                    // refresh must contain the progress bar.
                    progressbarActionbar.setVisibility(View.VISIBLE);
                    progressbarActionbar.setIndeterminate(true);
                    progressbarActionbar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    // The sync is requested only when a client exists, but the spinner is shown
                    // either way.
                    if (XMPPClient.getInstanse() != null) {
                        XMPPClient.getInstanse().syncRefreashUpdatedPhoneContactsWithServer(true);
                    }

                } else {
                    Toast.makeText(this, R.string.failed_due_to_internet_conn, Toast.LENGTH_LONG).show();
                }
            }
            break;


            case R.id.btn_fragment_menu_clear_history: {
                Logger2.logNotice("ClearHistory -----");
                int activeTab = tabLayout.getSelectedTabPosition();
                Fragment fragment2 = getCurrentFragment();
                // Clear history acts only when the tab index and the fragment type agree: tab 1
                // with call history, or tab 2 with chat. Any other pairing does nothing.
                if ((activeTab == 1) && fragment2 instanceof ShowCallHistoryFragment) {
                    ShowCallHistoryFragment search = (ShowCallHistoryFragment) fragment2;
                    Logger2.logNotice("ClearHistory clear call History");
                    // The dialog is built on the fragment's activity from a custom layout. Its yes
                    // and cancel handlers are inner classes of the fragment that receive the
                    // dialog, so the fragment does the deleting and the dismissing.
                    LayoutInflater inflater = LayoutInflater.from(search.activity);
                    View alertView = inflater.inflate(R.layout.custom_alert_view, null);

                    AlertDialog alertDialog = new AlertDialog.Builder(search.activity).create();
                    alertDialog.setView(alertView);

                    TextView txtAlert = (TextView) alertView.findViewById(R.id.txt_alert);
                    txtAlert.setText(search.getResources().getString(R.string.str_alert_clear_history));
                    final Button btnYes = (Button) alertView.findViewById(R.id.btn_alert_yes);
                    final Button btnCancel = (Button) alertView.findViewById(R.id.btn_alert_cancel);

                    FontHelper.setRobotoRegular(btnYes);
                    FontHelper.setRobotoRegular(btnCancel);
                    FontHelper.setRobotoRegular(txtAlert);

                    btnYes.setOnClickListener(search.new DeleteButtonClicked(alertDialog));
                    btnCancel.setOnClickListener(search.new CancelButtonClicked(alertDialog));

                    alertDialog.show();


                } else if (activeTab == 2 && fragment2 instanceof ChatFragment) {
                    ChatFragment search = (ChatFragment) fragment2;
                    Logger2.logNotice("ClearHistory clear CHat");
                    LayoutInflater inflater = LayoutInflater.from(search.activity);
                    View alertView = inflater.inflate(R.layout.custom_alert_view, null);

                    AlertDialog alertDialog = new AlertDialog.Builder(search.activity).create();
                    alertDialog.setView(alertView);

                    TextView txtAlert = (TextView) alertView.findViewById(R.id.txt_alert);
                    txtAlert.setText(search.getResources().getString(R.string.str_alert_clear_history));
                    final Button btnYes = (Button) alertView.findViewById(R.id.btn_alert_yes);
                    final Button btnCancel = (Button) alertView.findViewById(R.id.btn_alert_cancel);

                    FontHelper.setRobotoRegular(btnYes);
                    FontHelper.setRobotoRegular(btnCancel);
                    FontHelper.setRobotoRegular(txtAlert);

                    // Chat uses its own yesButtonClicked handler, while call history uses
                    // DeleteButtonClicked.
                    btnYes.setOnClickListener(search.new yesButtonClicked(alertDialog));
                    btnCancel.setOnClickListener(search.new CancelButtonClicked(alertDialog));

                    alertDialog.show();
                }


            }
            break;

            case R.id.btn_fragment_menu_settings: {

                Intent i = new Intent();
                // With CLEAR_TOP, if settings is already in the task, the activities above it are
                // closed instead of another copy being stacked on top.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(this, SettingsActivity.class);
                startActivity(i);
            }
            break;

            case R.id.btn_fragment_menu_about: {

                Intent aboutIntent = new Intent();
                // The same CLEAR_TOP rule applies to the About screen.
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                aboutIntent.setClass(this, AboutActivity.class);
                startActivity(aboutIntent);
            }
            break;

            default: {
                hideOptionsMenu();
                break;
            }
        }
    }

    protected final void hideKeyboard() {
        // Nothing happens when no view has focus, because the focused view's window token is
        // needed to hide the keyboard.
        if (this.getCurrentFocus() != null) {
            InputMethodManager iimm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            iimm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns null if the current page's fragment has not been created yet or was not added under
     * the pager's default tag.
     */
    public final Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
    }

    /**
     * i is a page position. The result is null for a page the adapter has not created yet.
     */
    public final Fragment getFragmentAt(int i) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }


    /**
     * This needs initToolbar to have run first, because selectAllButton is null before then.
     */
    protected final void showSelectAllButton() {
        selectAllButton.setVisibility(View.VISIBLE);
    }


    /**
     * The menu is made INVISIBLE, not GONE, and the options button is deselected so its
     * highlighted state matches. The open branch in onClick accepts either state.
     */
    protected final void hideOptionsMenu() {
        if (optionsView != null && optionsView.getVisibility() == View.VISIBLE) {
            optionsButton.setSelected(false);
            optionsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideOptionsMenu();
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger2.logInfo("BaseFragmentActivity check it hasFocus = " + hasFocus);
    }


    /**
     * Only one dialog exists at a time. A call while one is showing is ignored, including its new
     * message and callId. Outside touches do not cancel it, but cancelling through the back key
     * runs the listener below.
     */
    public final void showProgressDialog(String message, final String callId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage(message);
            // A subclass that implements OnDismissListener receives this dialog's dismiss events.
            if (this instanceof DialogInterface.OnDismissListener) {
                progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final synchronized void onCancel(DialogInterface dialog) {
                    // Cancelling marks the request, asks the client to stop the given call, and
                    // clears the field so the next showProgressDialog builds a new dialog.
                    cancelRequested = true;
                    XMPPClient.getInstanse().stopCall(callId);
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes an open menu and consumes the key. The menu view is looked up directly
        // rather than through optionsView, so the layout must contain it even before options is
        // first clicked.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.fragment_common_menu_view).getVisibility() == View.VISIBLE) {
            hideOptionsMenu();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
