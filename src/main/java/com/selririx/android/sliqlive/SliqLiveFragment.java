/*
 * Runs a tabbed live-stream screen: a container switches between a broadcasters list view and a
 * search view, and a middle button starts a broadcast of the user's own stream. onClick sends
 * button presses to selectTab, which swaps the container child, updates button images and
 * selection states, and records currentTab. A main-looper handler re-posts refreshRunnable every
 * ten minutes to raise refreshList, and onResume and onFragmentTabSelected consume that flag by
 * reloading both views once and clearing it. Login and roster callbacks are forwarded to both
 * views. onCreateView must run first, since it builds the views, buttons and handler that the
 * other methods use.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selririx.android.cliyp.BaseFragment;
import com.selririx.android.model.Listing;
import com.selririx.android.model.ContactKey;
import com.selririx.android.phone.util.InfotainmentListListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SliqLiveFragment extends BaseFragment implements View.OnClickListener, InfotainmentListListener, ServiceCallbacks {

    private ImageButton homeButton;
    private ImageButton goLiveButton;
    private ImageButton searchButton;

    private SliqLiveBroadcastersListView broadcastersListView;
    private SliqLiveBroadcastersSearchView searchListView;

    private LinearLayout tabContainer;
    private Handler handler = null;
    /**
     * Starts true, so the first onResume after the view is built reloads both lists. Each reload
     * clears it, and only refreshRunnable sets it again.
     */
    boolean refreshList = true;

    /**
     * tabButton_none is the starting value, so the first selectTab call with any real tab passes
     * the change check.
     */
    private enum TabButton {
        tabButton_none,
        tabButton_Home,
        tabButton_Golive,
        tabButton_Search
    }

    /**
     * Last tab passed to selectTab, compared against the next request so that reselecting the
     * current tab does nothing.
     */
    private TabButton currentTab = TabButton.tabButton_none;

    /**
     * Only raises the flag. The reload waits for the next onResume or onFragmentTabSelected, so hidden
     * lists are not reloaded. It re-posts itself every 600000 ms (10 minutes).
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.logNotice("RefreshListoooo  refreshBroadCastersListRunnable Called ... Post Again");
            refreshList = true;
            handler.postDelayed(refreshRunnable, 600000);
        }
    };

    private void selectTab(TabButton tab) {
        // Golive is let through even when it is already current, so each go-live press builds and
        // opens a new broadcast session. Home and search do nothing when they are pressed again.
        if (currentTab != tab || tab == TabButton.tabButton_Golive) {
            switch (tab) {
                case tabButton_Home:
                    // Clearing the container before adding keeps exactly one child in it, since
                    // the same view instances are moved in and out on every switch.
                    tabContainer.removeAllViews();
                    tabContainer.addView(broadcastersListView);
                    homeButton.setImageResource(R.drawable.live_list_active);
                    searchButton.setImageResource(R.drawable.discover_disable);
                    if (broadcastersListView != null) {
                        // Every switch to the home tab reloads the list, whatever the value of
                        // refreshList.
                        broadcastersListView.loadInitialData();
                    }

                    break;
                case tabButton_Search:
                    tabContainer.removeAllViews();
                    tabContainer.addView(searchListView);
                    homeButton.setImageResource(R.drawable.live_list_disable);
                    searchButton.setImageResource(R.drawable.discover_active);
                    if (searchListView != null) {
                        // The search view decides for itself whether a load is needed.
                        searchListView.initiateLoadIfRequired();
                    }

                    break;
                case tabButton_Golive:
                    String timestring;
                    // "hh:mm a" gives a 12-hour time with an AM/PM marker and "dd MMM" a day and
                    // short month, both in the device zone. They are joined as "<time>, <day
                    // month>" for the stream title.
                    SimpleDateFormat parserSDF = new SimpleDateFormat("hh:mm a");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
                    dateFormat.setTimeZone(TimeZone.getDefault());
                    parserSDF.setTimeZone(TimeZone.getDefault());
                    Date date = new Date();
                    timestring = parserSDF.format(date) + ", " + dateFormat.format(date);
                    Listing myListingDetails;

                    // The status name of the listing found under this fixed contact key becomes
                    // the broadcaster name, with null replaced by an empty string.
                    myListingDetails = XMPPClient.getInstanse().friendsDataBase.getContactById(new ContactKey("123456789012345678", null));
                    ArrayList<String> catgories = new ArrayList<String>();
                    catgories.add("general");

                    SliqLiveBroadcasterStream broadcasterstreamDetails = new SliqLiveBroadcasterStream();
                    broadcasterstreamDetails.setBroadcasterId(XMPPClient.getInstanse().getMyID());
                    String checksumValue = myListingDetails.getStatusName() == null ? "" : myListingDetails.getStatusName();
                    broadcasterstreamDetails.setBroadcasterName(checksumValue);
                    broadcasterstreamDetails.setTags(catgories);
                    // Title is "Live ", the user's own id, a space, then the time label built
                    // above.
                    broadcasterstreamDetails.setTitle("Live " + XMPPClient.getInstanse().getMyID() + " " + timestring);
                    Logger2.logInfo("FINDINGTAGS : Button Pressed");

                    // The network is checked again here, so a connection lost between the click
                    // check in onClick and this point shows the error dialog instead of opening
                    // the session.
                    boolean isConnected = DevUtil.isNetworkConnected(getActivity().getApplicationContext());
                    if (isConnected) {
                        SliqLiveLauncher.openBroadcastSession(getActivity().getApplicationContext(), broadcasterstreamDetails);
                    } else {
                        DevUtil.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.failed_due_to_internet_conn));
                    }

                    break;
                // Reached for tabButton_none: both tab images are shown disabled and the container
                // is emptied.
                default:
                    homeButton.setImageResource(R.drawable.live_list_disable);
                    searchButton.setImageResource(R.drawable.discover_disable);
                    tabContainer.removeAllViews();
                    break;
            }
            // Set after the switch so that at most one of the three buttons is selected, and none
            // for tabButton_none.
            homeButton.setSelected(tab == TabButton.tabButton_Home);
            goLiveButton.setSelected(tab == TabButton.tabButton_Golive);
            searchButton.setSelected(tab == TabButton.tabButton_Search);
            // After a go-live press, currentTab becomes Golive while the container still shows the
            // previous view, so the next home or search press passes the change check and re-adds
            // and reloads that view.
            currentTab = tab;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity is inherited from BaseFragment and may be null here, so the notification icon
        // is set only when both it and its button exist.
        if (activity != null) {
            if (activity.notificationButton != null) {
                activity.notificationButton.setImageResource(R.drawable.notification_mark);
            }
        }
        rootView = inflater.inflate(R.layout.sliq_live_tab_view, container, false);

        tabContainer = (LinearLayout) rootView.findViewById(R.id.sliq_live_tab_container);
        // Both views are built with the activity context, but only the list view gets initialize,
        // called with null.
        broadcastersListView = new SliqLiveBroadcastersListView(getActivity());
        broadcastersListView.initialize(null);

        searchListView = new SliqLiveBroadcastersSearchView(getActivity());

        homeButton = (ImageButton) rootView.findViewById(R.id.sliq_live_home_button);
        homeButton.setOnClickListener(this);
        goLiveButton = (ImageButton) rootView.findViewById(R.id.sliq_live_go_live_button);
        goLiveButton.setOnClickListener(this);
        searchButton = (ImageButton) rootView.findViewById(R.id.sliq_live_search_buttom);
        searchButton.setOnClickListener(this);
        // Showing home here triggers its first load. Because refreshList starts true, the onResume
        // that follows loads both views again.
        selectTab(TabButton.tabButton_Home);

        Logger2.logNotice("RefreshListoooo  sliq live fragment on create view, post refresh runnable");
        // The handler is bound to the main looper so refreshRunnable runs on the UI thread. The
        // first tick comes ten minutes after the view is created.
        handler = new Handler(getActivity().getMainLooper());
        handler.postDelayed(refreshRunnable, 600000);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Also handles the activity's bell button, because onResume registers this fragment as
        // that button's click listener.
        switch (v.getId()) {
            case R.id.sliq_live_home_button: {
                selectTab(TabButton.tabButton_Home);
                break;
            }
            case R.id.sliq_live_go_live_button: {

                // The go-live tab is selected only with a network connection. Otherwise an error
                // dialog is shown and currentTab stays as it was.
                if (DevUtil.isNetworkConnected(activity.getApplicationContext())) {
                    selectTab(TabButton.tabButton_Golive);
                } else {
                    DevUtil.showMessageDialog(activity,
                            getResources().getString(R.string.failed_due_to_internet_conn));
                }

                break;
            }
            case R.id.sliq_live_search_buttom: {
                selectTab(TabButton.tabButton_Search);
                break;
            }
            case R.id.btn_action_bar_bell_notification: {
                // Toggles the notification drawer open or closed, and does nothing when the
                // activity has none.
                if (activity.notificationDrawer != null) {
                    if (activity.notificationDrawer.isShowing())
                        activity.notificationDrawer.hide();
                    else {
                        activity.notificationDrawer.show();
                    }
                }
                break;
            }
            default:
                break;

        }
    }

    @Override
    public void onListParsed(String type) {
        
    }

    @Override
    public void loginNotificationReceived(int status) {
        // The null checks cover callbacks that arrive before onCreateView has built the views.
        // Each view gets the same status.
        if (broadcastersListView != null) {
            broadcastersListView.loginNotificationReceived(status);

        }
        if (searchListView != null) {
            searchListView.loginNotificationReceived(status);
        }
    }

    @Override
    public void rosterRequestCompleted() {
        // Forwarded to both views in the same way as the login status.
        if (broadcastersListView != null) {
            broadcastersListView.rosterRequestCompleted();

        }
        if (searchListView != null) {
            searchListView.rosterRequestCompleted();
        }


    }

    public void hideBannerView() {
        if (activity.bannerView != null)
            activity.bannerView.setVisibility(View.GONE);
    }

    /**
     * Same check-and-clear as onResume, so whichever of the two runs first after refreshRunnable
     * fires does the reload and the other skips it.
     */
    public void onFragmentTabSelected() {
        Logger2.logInfo("sliqlive : OnFragmentTabSelected");
        Logger2.logNotice("RefreshListoooo  SliQ Live fragment onResume ");
        if (refreshList) {
            Logger2.logNotice("RefreshListoooo  onResume refresh list is true");
            refreshLists();
            refreshList = false;
        } else {
            Logger2.logNotice("RefreshListoooo  onResume refresh list is false .. Do not refersh");
        }
    }

    public static void clearSearch() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so that bell clicks reach the btn_action_bar_bell_notification
        // case in onClick.
        activity.notificationButton.setOnClickListener(this);
        Logger2.logInfo("sliqlive : SliqLiveFragment : onResume");
        // check the refresh flag and refresh all the lists in this fragment
        Logger2.logNotice("RefreshListoooo  SliQ Live fragment onResume ");
        if (refreshList) {
            Logger2.logNotice("RefreshListoooo  onResume refresh list is true");
            refreshLists();
            refreshList = false;
        } else {
            Logger2.logNotice("RefreshListoooo  onResume refresh list is false .. Do not refersh");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removing the callback ends the ten-minute self-reposting loop. Without it the runnable
        // would keep re-posting after the view is gone. handler is still null if onCreateView
        // never ran.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Reloads the list view and lets the search view load if it needs to. Used only when
     * refreshList is set.
     */
    private void refreshLists() {
        if (broadcastersListView != null) {
            broadcastersListView.loadInitialData();
        }

        if (searchListView != null) {
            searchListView.initiateLoadIfRequired();
        }
    }
}
