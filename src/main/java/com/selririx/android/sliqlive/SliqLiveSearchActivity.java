/*
 * A live-user search screen: text typed in the search box is debounced and passed to a search data
 * model, and the model's results fill a list of user rows. The model reports progress through a
 * main-thread Handler owned by the adapter, which refreshes the list, hides the spinner and ends
 * any pending load-more. Tapping a row opens either a profile or a live broadcast session. Follow
 * buttons keep a local map of followed users, so recycled rows keep showing the right label. A
 * scroll listener starts or stops each row's wave-bar animation and pauses Picasso avatar loads
 * during flings.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.uicommons.CircleImageView;
import com.selririx.android.uicommons.LoadMoreListView;
import com.selririx.android.uicommons.WaveBarDrawable;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for clicks and text changes on the search box and header views; only
 * click and text-watcher callbacks are registered in onCreate.
 */
public class SliqLiveSearchActivity extends AppCompatActivity implements TextWatcher,
        View.OnClickListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    private ListView searchListView = null;
    private SearchAdapter adapter = null;
    private ProgressBar progressBar = null;

    /**
     * In milliseconds, as Timer.schedule expects; each keystroke pushes the search back by this
     * full amount.
     */
    private final long debounceDelay = 500; // delay before a search starts
    /**
     * Replaced with a new Timer on every keystroke, because a Timer cannot be scheduled again once
     * it has been cancelled.
     */
    private Timer searchTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliq_live_search);


        // Both the search-bar back button and the forward/delete view start hidden; the header
        // back icon is the visible way out.
        View btn = findViewById(R.id.btn_search_bar_back);
        btn.setVisibility(View.GONE);

        View btn1 = findViewById(R.id.del_forward);
        btn1.setVisibility(View.GONE);

        EditText txt = (EditText) findViewById(R.id.search_tab_edit_text);
        // Makes the box focusable again as well, which matters after clearSearch has turned focus
        // off.
        txt.setFocusableInTouchMode(true);

        txt.requestFocus();

        txt.setOnClickListener(this);
        txt.addTextChangedListener(this);

        txt.setText("");

        // Opens the keyboard straight away so the user can type into the focused box without
        // tapping it.
        showKeyboard();

        View backbutton = findViewById(R.id.sliq_live_search_activity_header_back_icon);
        backbutton.setOnClickListener(this);

        View title = findViewById(R.id.sliq_live_search_activity_header_title);
        title.setOnClickListener(this);

        ImageButton clear = (ImageButton) findViewById(R.id.search_tab_clear_button);
        clear.setOnClickListener(this);

        View tab_search_bar_back = findViewById(R.id.btn_search_bar_back);
        tab_search_bar_back.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.sliq_live_user_search_indicator);
        searchListView = (ListView) findViewById(R.id.sliq_live_search_activity_search_listview);
        // The adapter owns the data model and its Handler, so it must exist before any search or
        // load-more can run.
        adapter = new SearchAdapter(this);
        searchListView.setAdapter(adapter);

        ItemClickListener clickListener = new ItemClickListener();
        searchListView.setOnItemClickListener(clickListener);
        searchListView.setOnScrollListener(new ScrollListener(this));

        // Load-more is wired only when the layout supplies the custom list type; a plain ListView
        // just shows one page of results.
        if (searchListView instanceof LoadMoreListView) {
            ((LoadMoreListView) searchListView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A new task each time, since an AsyncTask instance can run only once.
                    new LoadMoreTask().execute();
                }
            });
        }
    }

    /**
     * Sends a tapped row either to a profile or to a live session, depending on the row's stream
     * id.
     */
    private final class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // The id is what getItemId returned for the row, its position among the results.
            final Listing item = adapter.getSearchManager().findResultById(id);
            if (item != null) {
                if (item.getStreamId() != null) {
                    // Stream ids of two characters or fewer are treated the same as a missing id
                    // and open the profile.
                    if (item.getStreamId().length() <= 2) {
                        SliqLiveLauncher.openProfile(SliqLiveSearchActivity.this, item.getContactId(), false);
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    } else {
                        Logger2.logInfo("sliqlive : searchUserSelected : getNickName : " + item.getNickName() + " getStatusName : " + item.getStatusName() + " getFirstName : " + item.getFirstName());
                        final SliqLiveBroadcasterStream broadcaster = new SliqLiveBroadcasterStream();
                        broadcaster.setStreamId(item.getStreamId());
                        broadcaster.setBroadcasterId(item.getContactId());
                        // A null status name becomes an empty broadcaster name, so the session
                        // never receives null.
                        String userName = item.getStatusName() == null ? "" : item.getStatusName();
                        broadcaster.setBroadcasterName(userName);

                        // Clears the search without finishing the activity, so this screen is
                        // still there when the user comes back.
                        SliqLiveSearchActivity.this.closeSearch(false);

                        // The session opens only with a network connection and a login status of
                        // 0; otherwise an alert is shown and nothing is launched.
                        if (DevUtil.isNetworkConnected(getApplicationContext()) && XMPPClient.getInstanse().getLoginStatus() == 0) {
                            SliqLiveLauncher.openBroadcastSession(getApplicationContext(), broadcaster);
                        } else {
                            DevUtil.showAlertDialog((Context) SliqLiveSearchActivity.this, getResources().getString(R.string.failed_due_to_internet_conn));
                        }
                    }
                } else {
                    SliqLiveLauncher.openProfile(SliqLiveSearchActivity.this, item.getContactId(), false);
                    if (getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * Remembers the first and last visible positions from the previous onScroll call and compares
     * them with the new ones, so it handles only the rows that crossed an edge.
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {

        private int firstVisibleItem = 0;
        private int lastVisibleItem = 0;
        private final Context context;

        public ScrollListener(final Context context) {
            this.context = context;
        }

        @Override
        public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // Picasso pauses and resumes requests by tag, and getView tags avatar loads with this
            // same activity, so a fling holds back just those loads.
            final Picasso pic = Picasso.with(context);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    pic.resumeTag(context);
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    pic.pauseTag((Object) context);
                    break;
            }
            // Any state other than idle (0) means the user has touched or flung the list, so the
            // keyboard is moved out of the way.
            if (scrollState != 0) {
                SliqLiveSearchActivity.this.hideKeyboard();
            }
        }

        @Override
        public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // Example: before, first=2 and last=6; now first=4 with 5 visible gives last=8. Rows 2
            // and 3 get startWave here, and rows 7 and 8 get stopWave further down.
            if (firstVisibleItem > this.firstVisibleItem) {
                for (int i = this.firstVisibleItem ; i < firstVisibleItem; i++) {
                    startWave(i);
                }
            }
            if (firstVisibleItem < this.firstVisibleItem) {
                for (int i = firstVisibleItem ; i < this.firstVisibleItem; i++) {
                    stopWave(i);
                }
            }
            // Position of the bottom visible row; when visibleItemCount is 0 it falls one below
            // firstVisibleItem.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            if (lastVisibleItem < this.lastVisibleItem) {
                for (int i = lastVisibleItem + 1; i <= this.lastVisibleItem; i++) {
                    startWave(i);
                }
            }
            if (lastVisibleItem > this.lastVisibleItem) {
                for (int i = this.lastVisibleItem + 1; i <= lastVisibleItem; i++) {
                    stopWave(i);
                }
            }
            // Saved only after all four comparisons, because they all need the old edges.
            this.firstVisibleItem = firstVisibleItem;
            this.lastVisibleItem = lastVisibleItem;
        }
        /**
         * getViewByPosition returns an on-screen child, or a newly inflated row for a position off
         * screen, or null if the lookup went out of bounds; each step checks for null before it
         * goes on.
         */
        private void stopWave(int pos) {
            View view = getViewByPosition(pos, searchListView);
            if(view != null) {
                View wavePart = view.findViewById(R.id.sliq_live_broadcaster_wavebar);
                if(wavePart != null) {
                    // Rows built by getView always have a WaveBarDrawable as this view's
                    // background, which makes the cast hold.
                    WaveBarDrawable drawable = (WaveBarDrawable)wavePart.getBackground();
                    if(drawable != null) {
                        drawable.stopAnimation();
                    }
                }
            }
        }
        /**
         * Works like stopWave but starts the animation; calling it on a row that is already
         * animating is left to the drawable.
         */
        private void startWave(int pos) {
            View view = getViewByPosition(pos, searchListView);
            if(view != null) {
                View wavePart = view.findViewById(R.id.sliq_live_broadcaster_wavebar);
                if(wavePart != null) {
                    WaveBarDrawable drawable = (WaveBarDrawable)wavePart.getBackground();
                    if(drawable != null) {
                        drawable.startAnimation();
                    }
                }
            }
        }
    }

    /**
     * Backs the list with the search data model: counts, rows and ids are read from it, and its
     * Handler turns model messages into list refreshes on the main thread.
     */
    final class SearchAdapter extends BaseAdapter implements View.OnClickListener {
        private SliqLiveSearchDataModel searchManager = null;
        private Handler handler = null;
        /**
         * Contact id to Listing for users shown as followed; it outlives row recycling and is the
         * fallback when a Listing has no follow response in its notes.
         */
        private HashMap<String, Listing> followedUsers;
        private Context context;

        @Override
        public Object getItem(final int position) {
            return getUser(position);
        }

        public SearchAdapter(final Context context) {
            followedUsers = new HashMap<String, Listing>();
            this.context = context;
            // Bound to the main looper so that messages sent from a background thread, such as
            // during LoadMoreTask, still touch views on the UI thread.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public final void handleMessage(final Message msg) {
                    // Codes 2 to 5, named in their log text as more data, new data, error and no
                    // data, all refresh the list, end load-more and hide the spinner; code 1 only
                    // shows the spinner.
                    switch (msg.what) {
                        case 2:
                            Logger2.logInfo("BroadcasterSearchAdapter : SliqLiveCommonDefines.SL_LIST_UPDATE_MORE_DATA");
                            notifyDataSetChanged();
                            if (searchListView instanceof LoadMoreListView) {
                                ((LoadMoreListView) searchListView).onLoadMoreComplete();
                            }
                            progressBar.setVisibility(View.GONE);
                            break;
                        case 3:
                            Logger2.logInfo("BroadcasterSearchAdapter : SliqLiveCommonDefines.SL_LIST_UPDATE_NEW_DATA");
                            notifyDataSetChanged();
                            if (searchListView instanceof LoadMoreListView) {
                                ((LoadMoreListView) searchListView).onLoadMoreComplete();
                            }
                            progressBar.setVisibility(View.GONE);
                            break;
                        case 4:
                            Logger2.logInfo("BroadcasterSearchAdapter : SliqLiveCommonDefines.SL_LIST_ERROR");
                            notifyDataSetChanged();
                            if (searchListView instanceof LoadMoreListView) {
                                ((LoadMoreListView) searchListView).onLoadMoreComplete();
                            }
                            progressBar.setVisibility(View.GONE);
                            break;
                        case 5:
                            Logger2.logInfo("BroadcasterSearchAdapter : SliqLiveCommonDefines.SL_LIST_NODATA");
                            notifyDataSetChanged();
                            if (searchListView instanceof LoadMoreListView) {
                                ((LoadMoreListView) searchListView).onLoadMoreComplete();
                            }
                            progressBar.setVisibility(View.GONE);
                            break;
                        case 1:
                            progressBar.setVisibility(View.VISIBLE);
                        default:
                            break;
                    }

                }
            };
            // The model gets the Handler at construction, so the Handler has to be created first.
            searchManager = new SliqLiveSearchDataModel(handler);
        }

        public final SliqLiveSearchDataModel getSearchManager() {
            return searchManager;
        }

        public final void filterBy(final String keyword) {
            if (searchManager != null) {
                // Each call starts a new search in the model; the visible rows change only when
                // the model's Handler message arrives.
                searchManager.startSearch(keyword);
            }
        }

        @Override
        public final int getCount() {
            return searchManager.getResultCount();
        }

        private Listing getUser(final int pos) {
            return searchManager.getResult(pos);
        }

        @Override
        public final long getItemId(final int position) {
            final Listing user = searchManager.getResult(position);
            // The position itself is the id, which is what the row click listener passes to
            // findResultById; the Listing read on the line above is not used.
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final Listing user = getUser(position);
            ViewHolder holder;
            // A new row is inflated only when there is no view to recycle; the holder caches its
            // child views, and each new row gets its own wave drawable.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sliq_live_search_user_item_layout, parent, false);
                holder = new ViewHolder();
                holder.profileImage = (CircleImageView) convertView.findViewById(R.id.sliq_live_search_user_profile_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.sliq_live_search_user_name);
                holder.idView = (TextView) convertView.findViewById(R.id.sliq_live_search_user_id);
                holder.statusPart = convertView.findViewById(R.id.sliq_live_search_user_status_part);
                holder.waveBar = convertView.findViewById(R.id.sliq_live_broadcaster_wavebar);
                holder.viewsView = (TextView) convertView.findViewById(R.id.sliq_live_broadcaster_views);
                holder.followButton = (Button) convertView.findViewById(R.id.sliq_live_search_follow_unfollow);
                holder. followButton.setOnClickListener(this);

                holder.profileImage.setOnClickListener(this);

                // Each row owns one drawable tied to its own wave bar view, which the scroll
                // listener later starts and stops.
                WaveBarDrawable waveDrawable = new WaveBarDrawable(getResources(), holder.waveBar);
                holder.waveBar.setBackground(waveDrawable);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // recycled rows must point their buttons at the current user
            holder.followButton.setTag(user);
            holder.profileImage.setTag(user);

            //check if the user pressed followed
            String followUserResponse = user.getNotes();

            // A non-empty notes value equal to the current user's id marks the user as followed;
            // any other non-empty value marks them as not followed.
            String mMyID = XMPPClient.getInstanse().getMyID();

            if(followUserResponse != null && !followUserResponse.equals("")) {
                if(followUserResponse.equals(mMyID)) {
                    holder.followButton.setText(getResources().getString(R.string.str_unfollow));
                    // Writes the follow state into the map, so rows bound later follow the server
                    // response and not an older local toggle.
                    followedUsers.put(user.getContactId(), user);
                } else {
                    holder.followButton.setText(getResources().getString(R.string.str_follow_caps));
                    followedUsers.remove(user.getContactId());
                }
                //reset
                user.setNotes("");
            } else {
                // No response is pending, so the label comes from the local map alone; for
                // example, a user followed by a tap keeps "unfollow" after being scrolled away and
                // back.
                if(followedUsers.get(user.getContactId()) == null) {
                    holder.followButton.setText(getResources().getString(R.string.str_follow_caps));
                } else {
                    holder.followButton.setText(getResources().getString(R.string.str_unfollow));
                }
            }

            // The thumbnail path is built from the CDN base, the profile bucket name from the XMPP
            // client and the contact id twice: once as a folder and once in the file name.
            String tswThumbnail = user.getContactId() + "_thumb_1";
            final String url ="https://cdn.example/" + XMPPClient.getInstanse().xmppGetProfileBucketName() +"/Live/"+ user.getContactId() +"/"+ tswThumbnail+".jpg";
            final CircleImageView avatar = holder.profileImage;

            final String imageUrl = url;
            // Waits for the pre-draw pass so the avatar has been measured; resize needs the view's
            // real width and height.
            avatar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Remove after draw so it doesn't continually call back
                    avatar.getViewTreeObserver().removeOnPreDrawListener(this);

                    /* Gets height and width */
                    final int height = avatar.getMeasuredHeight();
                    final int width = avatar.getMeasuredWidth();
                    Picasso pic = Picasso.with(SliqLiveSearchActivity.this);
                    pic.areIndicatorsEnabled();
                    pic.isLoggingEnabled();
                    // Falls back to the default small picture on error; tagging with the activity
                    // is what lets ScrollListener pause these loads during a fling.
                    pic.load(imageUrl).error(R.drawable.defaultdp_small).resize(width, height).centerCrop().tag(SliqLiveSearchActivity.this).into(avatar);
                    return true;
                }
            });

            // Users with a valid stream show the live status area with the view count, shown as
            // "0" when there is none, and no follow button; everyone else gets the follow button
            // instead.
            if (user.isStreamIdValid()) {
                holder.statusPart.setVisibility(View.VISIBLE);
                holder.followButton.setVisibility(View.GONE);
                if (user.getViewCountText() != null) {
                    holder.viewsView.setText(user.getViewCountText());
                } else {
                    holder.viewsView.setText("0");
                }
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.statusPart.setVisibility(View.GONE);
            }
            String fristName = user.getStatusName();
            holder.nameView.setText(fristName);
            // Set on every bind, including the empty case, so a recycled row never keeps an
            // earlier user's stream name.
            if (user.getStreamName() != null) {
                holder.idView.setText(user.getStreamName());
            } else {
                holder.idView.setText("");
            }
            return convertView;
        }

        /**
         * Holds a row's child views so a recycled row is not searched again with findViewById.
         */
        final class ViewHolder {
            CircleImageView profileImage;
            TextView nameView;
            TextView idView;
            TextView viewsView;
            View statusPart;
            View waveBar;
            Button followButton;
        }

        @Override
        public void onClick(View v) {
            // Both clickable views get the row's Listing as their tag in getView, which is why the
            // cast is valid for the two handled ids.
            Listing user = (Listing)v.getTag();
            switch (v.getId()) {
                case R.id.sliq_live_search_user_profile_image:
                    Logger2.logNotice("FullAccountInfo .... userdId to get info =  " + user.getContactId());
                    SliqLiveLauncher.openProfile(SliqLiveSearchActivity.this, user.getContactId(), false);
                    break;

                case R.id.sliq_live_search_follow_unfollow:
                    // The map is the toggle state: absent means follow now, present means unfollow
                    // now. The button text and the map change at once, and the request is sent
                    // through the XMPP client.
                    if(followedUsers.get(user.getContactId()) == null) {
                        ((Button)v).setText(getResources().getString(R.string.str_unfollow));
                        followedUsers.put(user.getContactId(), user);
                        XMPPClient.getInstanse().sendFollowUser(user.getContactId(), user.getStatusName());
                        Logger2.logNotice("USERFOLLOWING .. " + "FOLLOW");
                    } else {
                        ((Button)v).setText(getResources().getString(R.string.str_follow_caps));
                        followedUsers.remove(user.getContactId());
                        XMPPClient.getInstanse().sendUnfollowUser(user.getContactId());
                        Logger2.logNotice("USERFOLLOWING .. " + "UNFOLLOW");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The header back icon, the header title and the search-bar back button all clear the
        // search and finish the activity.
        switch (v.getId()) {
            case R.id.sliq_live_search_activity_header_back_icon:
            case R.id.sliq_live_search_activity_header_title:
            case R.id.btn_search_bar_back:
                closeSearch(true);
                break;

            case R.id.search_tab_clear_button:
                clearSearch();
                break;

            case R.id.search_tab_edit_text:
                // clearSearch turns off the box's focus, so a tap has to restore focus before the
                // keyboard is asked to appear.
                EditText txt = (EditText) findViewById(R.id.search_tab_edit_text);
                txt.setFocusableInTouchMode(true);
                txt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(txt, InputMethodManager.SHOW_IMPLICIT);
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Runs on every edit, including the text set by clearSearch and onCreate, so clearing the
        // box also schedules a search for the empty string.
        final String query = s.toString();

        ImageButton clear = (ImageButton) findViewById(R.id.search_tab_clear_button);
        // The clear button is shown only while the query has text.
        if (query != null) {
            if (query.equals("")) {
                clear.setVisibility(View.GONE);
            } else {
                clear.setVisibility(View.VISIBLE);
            }
        } else {
            clear.setVisibility(View.GONE);
        }

        TextView txt = (TextView) findViewById(R.id.search_tab_list_text);
        // Mirrors the query into the list header text.
        txt.setText(query);

        // Debounce: typing "a" and then "ab" 300 ms apart cancels the first timer, so only "ab" is
        // searched, 500 ms after the last key.
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the search is posted back to
                // the UI thread before the adapter is touched.
                runOnUiThread(new Runnable() {
                    public void run() {
                        searchFor(query);
                    }
                });
            }
        }, debounceDelay);
    }

    /**
     * Hides the keyboard, empties the box and the header text if either has text, and then turns
     * off focus on both.
     */
    private void clearSearch() {
        hideKeyboard();
        EditText editTxtBox = (EditText) findViewById(R.id.search_tab_edit_text);
        String editText = editTxtBox.getText().toString();
        TextView textView = (TextView) findViewById(R.id.search_tab_list_text);
        String listTextView = textView.getText().toString();
        // Emptying the box goes through afterTextChanged, which runs the debounced search with an
        // empty query.
        if (editText.length() > 0 || listTextView.length() > 0) {
            ((EditText) findViewById(R.id.search_tab_edit_text)).setText("");
            ((TextView) findViewById(R.id.search_tab_list_text)).setText("");
        }

        ((EditText) findViewById(R.id.search_tab_edit_text)).setFocusable(false);
        ((TextView) findViewById(R.id.search_tab_list_text)).setFocusable(false);
        findViewById(R.id.del_forward).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Stops any pending debounced search, so it does not run against the adapter after the
        // activity is destroyed.
        searchTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onClose() {
        hideKeyboard();
        // Returning false lets the SearchView carry on with its default close behaviour after the
        // keyboard is hidden.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden on purpose, for example by
        // hideKeyboard on scroll.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    protected final void hideKeyboard() {
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Always clears the search; true also finishes the activity, while false, used before opening
     * a live session, keeps it in the back stack.
     */
    protected final void closeSearch(final boolean close) {
        clearSearch();
        if (close) {
            SliqLiveSearchActivity.this.finish();
        }
    }

    protected final void searchFor(final String sString) {
        // Guards against a text change arriving before onCreate has created the adapter.
        if (adapter != null) {
            Logger2.logInfo("sliqlive : searchStringchanged : sString : " + sString);
            adapter.filterBy(sString);
        }
    }
    /**
     * Runs the model's loadMore off the main thread; onPostExecute adds nothing, so the list's
     * load-more state ends through the adapter Handler's messages or through onCancelled.
     */
    private final class LoadMoreTask extends AsyncTask {
        @Override
        protected final Object doInBackground(final Object[] p1) {
            // A task cancelled before it started skips loading, and onCancelled then resets the
            // list's load-more state.
            if (this.isCancelled()) {
                return null;
            }
            if (adapter.getSearchManager() != null) {
                adapter.getSearchManager().loadMore();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Object param) {
            super.onPostExecute((Void) param);
        }

        @Override
        protected void onCancelled() {
            if (searchListView instanceof LoadMoreListView) {
                ((LoadMoreListView) searchListView).onLoadMoreComplete();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    // Returns the row view at a list position; rows off screen are built by the adapter
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        View view = null;
        try {
            // Positions outside the visible range get a newly inflated row from the adapter, which
            // is not the row the list is showing, while visible positions map to a child by their
            // offset from the first visible one.
            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                view = listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            }
        } catch (IndexOutOfBoundsException exception) {
            // Logs the visible range and the position asked for, then returns null, which callers
            // check for.
            Logger2.logInfo("getViewByPosition : first : " + firstListItemPosition + " last : " + lastListItemPosition + " pos : " + pos);
        }
        return view;
    }
}
