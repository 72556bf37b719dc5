package com.selririx.android.cliyp;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.android.sliqlive.SliqLiveListener;
import com.selririx.android.sliqlive.SliqLiveNotificationAdapter;
import com.selririx.identity.ActivityIdentity;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the toolbar of BaseFragmentActivity over the five pages of
 * MainFragmentPagerAdapter (friends, calls, chat, infotainment, live), one tab each.
 */
public class MainFragmentActivity extends BaseFragmentActivity implements InfotainmentCategoryClipsFragmnet.ClipsCallback {

    /** Intent extra that the push notifications set to 1 when they open this screen. */
    public static final String NOTIFICATION = "notification";

    private static MainFragmentActivity instance = null;

    public boolean useSelectionBar = false;
    public View selectionBar;
    public View menuButton;
    public View titleBar;
    public View searchBar;
    public View forwardButton;
    public View addContactButton;
    public View loadingView;
    public View invitePanel;
    public View hintView;
    public View contentView;
    public View scrollHint;
    public View inviteButton;
    public TextView friendsTitle;
    public View emptyView;
    public Dialog notificationDrawer;
    public ImageButton notificationButton;
    public View bannerView;

    private MainFragmentPagerAdapter pagerAdapter;
    private SliqLiveNotificationAdapter notificationAdapter;
    private boolean showInvitePopup = false;
    private boolean scrollToBottomRequested = false;
    private boolean profileLoading = false;
    private boolean animationRunning = false;

    /** The screen while it exists, or null. */
    public static MainFragmentActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_fragment_view);
        initToolbar();

        menuButton = toolbar.findViewById(R.id.btn_action_bar_menu);
        notificationButton = bellButton;
        titleBar = toolbar.findViewById(R.id.main_tool_bar);
        searchBar = toolbar.findViewById(R.id.toolbar_search_layout);
        forwardButton = toolbar.findViewById(R.id.btn_action_bar_forward);
        addContactButton = toolbar.findViewById(R.id.btn_action_bar_add_contact);
        selectionBar = findViewById(R.id.selection_bar);
        loadingView = findViewById(R.id.main_loading_view);
        invitePanel = findViewById(R.id.main_invite_panel);
        hintView = findViewById(R.id.main_hint_view);
        contentView = findViewById(R.id.main_content_view);
        scrollHint = findViewById(R.id.main_scroll_hint);
        // The friends page handles the toolbar's invite button (ShowCliypContactFragment.onClick).
        inviteButton = inviteFriendsButton;
        friendsTitle = (TextView) findViewById(R.id.txt_friends_title);
        emptyView = findViewById(R.id.main_empty_view);
        bannerView = findViewById(R.id.main_banner_view);

        // The invite popup is offered until it has been shown once.
        showInvitePopup = !ActivityIdentity.isInviteShown(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MainFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Each page sets the toolbar up in its onResume, and the pager resumes the pages beside the
        // one shown too, so the page shown sets it up again once they have resumed or it shows.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setUpToolbar();
            }
        });
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment page) {
                setUpToolbar();
            }
        }, false);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(R.layout.main_tab_view);
            ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon)).setImageResource(pagerAdapter.TAB_ICONS[i]);
            tab.setContentDescription(pagerAdapter.TAB_TITLES[i]);
        }

        selectRequestedTab(getIntent());
        refreshCount();
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadChats, new IntentFilter("aync-task-update-unread-chat-count"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The pages read callLaunchCallActivity from getIntent(), so the new extras replace the old.
        setIntent(intent);
        selectRequestedTab(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        setProfileLoading(false);
        XMPPClient client = XMPPClient.getInstanse();
        // On a cold start the session starts here (client, service, and the login below), as
        // DefaultBaseActivity starts it, so the client knows the main screen before the login's
        // answers (the update notice, 73) come.
        if (client == null) {
            client = XMPPClient.startXMPPClient(getApplicationContext());
            client.startXMPPService();
        }
        client.setMainActivity(this);
        client.setMainFragActivity(this);
        // The pages take the client's callbacks; a session that is not logged in and that no one
        // listens to logs in with them, as XMPPService logs such a session in.
        if (client.getLoginListener() == null && client.getLoginStatus() != 0) {
            client.startXMPP(pages);
        } else {
            registerServiceCallbacks(pages);
        }
        client.registerNotificationStreamStatusListener(liveNotices);
        if (notificationDrawer == null) {
            notificationAdapter = new SliqLiveNotificationAdapter(this, this);
            notificationDrawer = new Dialog(this);
            notificationDrawer.setContentView(R.layout.notification_drawer_view);
            ((ListView) notificationDrawer.findViewById(R.id.notification_list)).setAdapter(notificationAdapter);
        }
        // The bell's list loads again, then asks the core which of its streams are still live.
        notificationAdapter.reloadNotifications(true);
        refreshCount();
    }

    @Override
    protected void onDestroy() {
        if (notificationDrawer != null && notificationDrawer.isShowing()) {
            notificationDrawer.dismiss();
        }
        if (XMPPClient.getInstanse() != null && XMPPClient.getInstanse().act == this) {
            XMPPClient.getInstanse().setMainFragActivity(null);
            XMPPClient.getInstanse().registerNotificationStreamStatusListener(null);
        }
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().unRegisterLoginlistener(pages);
        }
        if (instance == this) {
            instance = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadChats);
        super.onDestroy();
    }

    /**
     * Opens the page that the intent or the preferences ask for: the extra needToLoadTabId (a tab
     * button id of the older screens), the extra needToLoadMainFragmentTabId (a page index), or
     * the preference mainFragmentTabToLaunch (a page index, used once).
     */
    private void selectRequestedTab(Intent intent) {
        int page = -1;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Logger2.logInfo("MainFragmentActivity launch " + extras.getInt(ThemeColors.launchActivityKey, 0)
                    + " notification " + extras.getInt(NOTIFICATION, 0));
            int tabId = extras.getInt("needToLoadTabId", 0);
            if (tabId == R.id.friends_tab_btn) {
                page = 0;
            } else if (tabId == R.id.call_tab_btn) {
                page = 1;
            } else if (tabId == R.id.infotrain_tab_btn) {
                page = 3;
            }
            page = extras.getInt("needToLoadMainFragmentTabId", page);
        }
        SharedPreferences preferences = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
        int storedPage = preferences.getInt("mainFragmentTabToLaunch", -1);
        if (storedPage >= 0) {
            page = storedPage;
            preferences.edit().remove("mainFragmentTabToLaunch").commit();
        }
        if (page >= 0 && page < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(page);
        }
    }

    /** Sets the toolbar up for the page shown, once, after the pages that resume now. */
    private void setUpToolbar() {
        viewPager.removeCallbacks(toolbarSetUp);
        viewPager.post(toolbarSetUp);
    }

    private final Runnable toolbarSetUp = new Runnable() {
        @Override
        public void run() {
            Fragment shown = getCurrentFragment();
            if (shown != null && shown.isResumed()) {
                // the toolbar as initToolbar leaves it: of its buttons the pages only hide search,
                // and only the chat page shows create group
                searchButton.setVisibility(View.VISIBLE);
                createGroupButton.setVisibility(View.GONE);
                // the bell's handler is the live page's (SliqLiveFragment sets it when it resumes)
                bellButton.setVisibility(viewPager.getCurrentItem() == 4 ? View.VISIBLE : View.GONE);
                shown.onResume();
            }
        }
    };

    public void selectChatTab() {
        viewPager.setCurrentItem(2);
    }

    /**
     * The chat tab shows the number of chats with unread messages, none at 0; chat notifications
     * are cleared while the chat page is shown.
     */
    public void updateUnreadChatCount() {
        if (viewPager != null && viewPager.getCurrentItem() == 2) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(R.string.notification_chat_received);
        }
        int count = XMPPClient.getInstanse().friendsDataBase.statusTable.getUnreadMessageInfo().chatCount;
        TextView countView = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_unseen_clips_number);
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** XMPPClient.publishChat's broadcast: a chat message came. */
    private final BroadcastReceiver unreadChats = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadChatCount();
        }
    };

    /** Missed calls count from the time the calls page was last seen. */
    public void updateMissedCallCount() {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
                    .putLong("missedCallFrom", System.currentTimeMillis()).commit();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(R.string.notification_number_missed_call);
        }
    }

    public boolean isShowInvitePopup() {
        return showInvitePopup;
    }

    public void clearInvitePopup() {
        showInvitePopup = false;
    }

    /** Leaves the toolbar search and shows the title bar and the tabs again. */
    public void handleBackNavigation() {
        hideKeyboard();
        searchMode = false;
        titleBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /** Opens the friends page, which scrolls to the people to invite at the end of its list. */
    public void scrollToBottom() {
        scrollToBottomRequested = true;
        viewPager.setCurrentItem(0);
    }

    public boolean needsScrollToBottom() {
        return scrollToBottomRequested;
    }

    public void onScrollFinished() {
        scrollToBottomRequested = false;
    }

    public void refreshOptionsMenu() {
        hideOptionsMenu();
    }

    /** After a delete nothing is selected, so there is nothing left to delete. */
    public void refreshAfterDelete() {
        deleteButton.setVisibility(View.GONE);
    }

    public void refreshView() {
        updateMissedCallCount();
    }

    public void setStanzaFilter(StanzaFilter filter) {
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().registerChatListener(filter);
        }
    }

    /**
     * The client keeps one login listener: a page registering makes it the screen's, which hands
     * the client's callbacks to every page that has its view, while a session runs (a client left
     * without one, its account deleted, reaches no page).
     */
    public void registerServiceCallbacks(ServiceCallbacks callbacks) {
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().registerLoginlistener(pages);
        }
    }

    private final ServiceCallbacks pages = new ServiceCallbacks() {
        @Override
        public void loginNotificationReceived(int status) {
            for (ServiceCallbacks page : pagesWithViews()) {
                page.loginNotificationReceived(status);
            }
        }

        @Override
        public void rosterRequestCompleted() {
            for (ServiceCallbacks page : pagesWithViews()) {
                page.rosterRequestCompleted();
            }
        }
    };

    private List<ServiceCallbacks> pagesWithViews() {
        List<ServiceCallbacks> shown = new ArrayList<>();
        if (XMPPClient.getInstanse() == null) {
            return shown;
        }
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof ServiceCallbacks && page.getView() != null) {
                shown.add((ServiceCallbacks) page);
            }
        }
        return shown;
    }

    /**
     * The core's live notices: a followed user's stream started (400), or the status of the listed
     * streams came (92). The bell's list loads again, without asking for the status again.
     */
    private final SliqLiveListener liveNotices = new SliqLiveListener() {
        @Override
        public void onLiveNotificationsChanged() {
            notificationAdapter.reloadNotifications(false);
        }

        @Override
        public void onStop() {
        }
    };

    public void registerSessionListener(SessionListener listener) {
        if (XMPPClient.getInstanse() != null) {
            XMPPClient.getInstanse().registerCallListener(listener);
        }
    }

    /** Shows the loading view while a profile opens; onResume hides it again. */
    public void setProfileLoading(boolean loading) {
        profileLoading = loading;
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void setAnimationRunning(boolean running) {
        animationRunning = running;
    }

    /** Shows the number of unread live notifications on the bell. */
    public void refreshCount() {
        TextView countView = (TextView) findViewById(R.id.txt_notification_count);
        if (countView == null) {
            return;
        }
        int count = Integer.parseInt(ActivityIdentity.getNotificationCount(getApplicationContext()));
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** One live notification has been read. */
    public void reduceCount() {
        int count = Integer.parseInt(ActivityIdentity.getNotificationCount(getApplicationContext()));
        if (count > 0) {
            ActivityIdentity.setNotificationCount(getApplicationContext(), String.valueOf(count - 1));
        }
        refreshCount();
    }

    /** Asks the core which of the bell's listed streams are still live (its answer marks the others ended). */
    public void refreshNotificationStreamStatus() {
        StringBuilder streams = new StringBuilder();
        for (SliqLiveUserProfile notification : notificationAdapter.getNotifications()) {
            streams.append(notification.getStreamId()).append(',');
        }
        if (streams.length() > 0) {
            XMPPClient.getInstanse().getStatusForStreamsList(streams.toString(), notificationAdapter.getCount());
        }
    }
}
