/*
 * Builds a pull-to-refresh, load-more list of live broadcast streams inside a LinearLayout and
 * drives its loading, error and empty overlays. initialize must run before anything else: it
 * creates a main-looper handler for status codes 1 to 5, a BroadcasterDataModel given that
 * handler, and the adapter, then inflates the layout and wires the buttons and list listeners.
 * Refresh and load-more run dataSource.fetchData on AsyncTask background threads, and the adapter
 * reads rows from the same data model. A scroll listener starts and stops each row's wave-bar
 * animation and pauses image loads during flings. A delayed runnable reveals a refresh control 60
 * seconds after setup or after the last completed refresh.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.uicommons.PullAndLoadListView;
import com.selririx.android.uicommons.PullToRefreshListView;
import com.selririx.android.uicommons.SliqRectangleImageView;
import com.selririx.android.uicommons.TextBadgeDrawable;
import com.selririx.android.uicommons.WaveBarDrawable;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Implements ServiceCallbacks so login and roster events can be forwarded to the data model once
 * it exists.
 */
public class SliqLiveBroadcastersListView extends LinearLayout implements ServiceCallbacks {

    /**
     * Set by inflating with attachToRoot true, which returns this layout itself, so
     * rootView.findViewById and the bare findViewById calls search the same view tree.
     */
    private View rootView;

    PullAndLoadListView listView;
    BroadcastersAdapter adapter;
    /**
     * Created in initialize and shared by the adapter, the click listener and both background
     * tasks; it stays null until then, which is why getCount and the service callbacks check it.
     */
    private BroadcasterDataModel dataSource;
    private boolean dataLoading = false;
    private List<SliqLiveBroadcastCategory> categories = null;
    /**
     * Runs refreshRunnable on the main thread; the same instance must be used for postDelayed and
     * removeCallbacks so a pending show can be cancelled.
     */
    private Handler mainHandler = null;
    private Handler dataHandler = null;

    public SliqLiveBroadcastersListView(Context context) {
        super(context);
    }

    public SliqLiveBroadcastersListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SliqLiveBroadcastersListView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once before loadInitialData or any list interaction, since the tasks and
     * listeners dereference the handlers, rootView, listView and dataSource set here. The handler
     * is created before the data model because the model receives it in its constructor.
     */
    public final boolean initialize(List<SliqLiveBroadcastCategory> categories) {
        this.categories = categories;
        // Bound to the main looper, so every message handled here runs on the UI thread and may
        // touch views, whatever thread sent it.
        dataHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message ){
                // Each what code selects one list state; codes other than 1 to 5 change nothing
                // and only reach the superclass handler.
                switch ( message.what ) {
                    // Fresh data after a refresh: redraw rows, end the pull-to-refresh animation
                    // and hide the spinner and overlay.
                    case 3 :

                        if(adapter != null) {
                            Logger2.logInfo("sliqlive : SliqLiveCommonDefines.SL_LIST_UPDATE_NEW_DATA : updateListViewAdapter()");
                            Logger2.logInfo("sliqlive : updateListViewAdapter : broadcastersAdapter.notifyDataSetChanged() : getFirstVisiblePosition : 0 top :0");
                            if ( adapter != null ) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.onRefreshComplete();

                            ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(GONE);
                            findViewById(R.id.loading_overlay_screen).setVisibility(GONE);
                        }
                        break;

                    // More rows were appended: redraw, clear the load-more footer state and hide
                    // the retry button, spinner and overlay.
                    case 2 :

                        if(adapter != null) {
                            Logger2.logInfo("sliqlive : SliqLiveCommonDefines.SL_LIST_UPDATE_MORE_DATA : updateListViewAdapter()");
                            Logger2.logInfo("sliqlive : updateListViewAdapter : broadcastersAdapter.notifyDataSetChanged() : getFirstVisiblePosition : 0 top :0");
                            if ( adapter != null ) {
                                adapter.notifyDataSetChanged();
                            }
                            listView.resetLoading();
                            findViewById(R.id.btn_refresh).setVisibility(GONE);
                            ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(GONE);
                            findViewById(R.id.loading_overlay_screen).setVisibility(GONE);
                        }
                        break;

                    // A fetch is in progress: show the overlay with "Loading ..." and the spinner,
                    // hide retry, and stop any pull animation so only the overlay signals loading.
                    case 1 :

                        Logger2.logInfo("sliqlive : SliqLiveCommonDefines.SL_LIST_FETCHING : updateListViewAdapter()");

                        ((TextView) findViewById( R.id.message_text)).setText("Loading ...");
                        ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(VISIBLE);
                        findViewById(R.id.btn_refresh).setVisibility(GONE);

                        findViewById(R.id.loading_overlay_screen).setVisibility(VISIBLE);

                        if ( listView != null ) {
                            listView.onRefreshComplete();
                        }
                        break;

                    // Network failure: stop both list loading indicators and leave the overlay up
                    // with "No Internet" and a visible retry button.
                    case 4 :

                        listView.onRefreshComplete();
                        listView.resetLoading();

                        ((TextView) findViewById( R.id.message_text)).setText("No Internet");
                        ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(GONE);
                        findViewById(R.id.btn_refresh).setVisibility(VISIBLE);

                        findViewById(R.id.loading_overlay_screen).setVisibility(VISIBLE);
                        break;

                    // Nothing to show: redraw the now empty list and leave the overlay up with "No
                    // Data" and a retry button.
                    case 5 :

                        adapter.notifyDataSetChanged();
                        listView.resetLoading();

                        ((TextView) findViewById( R.id.message_text)).setText("No Data");
                        ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(GONE);
                        findViewById(R.id.btn_refresh).setVisibility(VISIBLE);

                        findViewById(R.id.loading_overlay_screen).setVisibility(VISIBLE);
                        break;
                }

                super.handleMessage(message);
            }
        };

        // Uses the context's main looper, so delayed runnables also run on the UI thread.
        mainHandler = new Handler(getContext().getMainLooper());

        this.adapter = new BroadcastersAdapter(getContext());
        // The data model receives the category list and dataHandler.
        this.dataSource = new BroadcasterDataModel(this.categories, dataHandler);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            rootView = inflater.inflate(R.layout.sliq_live_broadcaster_list_view, this, true);
        }

        rootView.findViewById(R.id.sliq_live_grobal_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SliqLiveLauncher.openSearch(getContext());
            }
        });

        rootView.findViewById(R.id.sliq_live_grobal_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SliqLiveLauncher.openSearch(getContext());
            }
        });

        // Show the refresh button after 60 seconds

        Logger2.logNotice("RefreshListoooo ... post runnable InIt UI");
        // 1 * 60 * 1000 = 60000 ms, so the refresh control first appears one minute after
        // initialize.
        mainHandler.postDelayed(refreshRunnable, 1 * 60 * 1000);

        rootView.findViewById(R.id.sliq_live_grobal_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById( R.id.message_text)).setText("Loading ...");
                findViewById(R.id.btn_refresh).setVisibility(GONE);
                ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(VISIBLE);
                // The Boolean argument is not read by PullToRefreshDataTask.doInBackground, which
                // always calls fetchData(true); both refresh buttons and the retry button
                // therefore trigger the same fetch.
                new PullToRefreshDataTask().execute( new Boolean[]{false} );
            }
        });

        rootView.findViewById(R.id.sliq_live_grobal_refresh_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById( R.id.message_text)).setText("Loading ...");
                findViewById(R.id.btn_refresh).setVisibility(GONE);
                ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(VISIBLE);
                new PullToRefreshDataTask().execute( new Boolean[]{false} );
            }
        });

        // The list listeners below are wired only if the layout provides this view.
        listView = (PullAndLoadListView) rootView.findViewById(R.id.sliq_live_broadcasters_list_view);
        if (listView != null) {

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new BroadcasterClickListener());
            listView.setOnScrollListener(new WaveBarScrollListener(getContext()));
            // Load-more runs fetchData(false) off the UI thread through FetchDataTask, while
            // pull-to-refresh below uses PullToRefreshDataTask.
            listView.setLoadMoreListener(new PullAndLoadListView.LoadMoreListener() {
                @Override
                public void onLoadMore() {

                    FetchDataTask newDataTask = new FetchDataTask();
                    newDataTask.execute();
                }
            });

            // Set a listener to be invoked when the list should be refreshed.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {


                    // A new task is created per refresh because an AsyncTask instance can be
                    // executed only once.
                    PullToRefreshDataTask task = new PullToRefreshDataTask();
                    task.execute( new Boolean[]{true} );
                }
            });
        }
        // Retry button shown by the "No Internet" and "No Data" states; it switches the overlay
        // back to the loading text before refetching.
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.logInfo("sliqlive : setOnClickListener( btn_refresh )");
                ((TextView) findViewById( R.id.message_text)).setText("Loading ...");
                findViewById(R.id.btn_refresh).setVisibility(GONE);
                ((ProgressBar) findViewById(R.id.circularProgress)).setVisibility(VISIBLE);
                new PullToRefreshDataTask().execute( new Boolean[]{false} );
            }
        });
        // Giving the overlay a click listener makes it clickable, so taps on it are consumed
        // instead of reaching the list and buttons beneath while it is shown.
        findViewById(R.id.loading_overlay_screen).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.logInfo( "sliqlive : loading_overlay_screen : avoid click ");
            }
        });

        return true;
    }

    /**
     * Reveals the global refresh control; the null check keeps it harmless if it runs before the
     * layout is inflated.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {

            if ( rootView != null ) {
                Logger2.logNotice("RefreshListoooo ... Show Refresh Button Now ");
                rootView.findViewById( R.id.sliq_live_grobal_refresh ).setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Forwards the login status to the data model; calls arriving before initialize are dropped
     * because dataSource is still null.
     */
    @Override
    public final void loginNotificationReceived( int newStatus ) {

        if ( dataSource != null ) {
            dataSource.loginNotificationReceived(newStatus);
        }
    }

    @Override
    public final void rosterRequestCompleted() {

        if ( dataSource != null ) {
            dataSource.rosterRequestCompleted();
        }
    }

    /**
     * Returns the on-screen row for a position, or else a newly built view from the adapter that
     * is not attached to the list. Example: first visible 10 with 4 children gives end 13, so
     * position 12 maps to child 2, while position 15 is rendered with a null convertView.
     */
    public static View getViewAtPosition(int position, ListView listView) {

        int start = listView.getFirstVisiblePosition();
        int end = start + listView.getChildCount() - 1;
        if (position >= start && position <= end) {

            return listView.getChildAt(position - start);
        }
        View convertView = null;
        return listView.getAdapter().getView(
        position, convertView, listView);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        SliqRectangleImageView pic;
        TextView title;
        TextView subtitle;
        TextView views;
        View waveBar;
    }

    /**
     * Refresh task: fetchData(true) runs in the background, and onPostExecute then restarts the 60
     * s timer for the refresh control.
     */
    final class PullToRefreshDataTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            if(isCancelled()) {
                Logger2.logInfo("sliqlive : PullToRefreshDataTask : isCancelled");
                // The returned code is not used by onPostExecute.
                return -1;
            }
            else {
                Logger2.logInfo("sliqlive : PullToRefreshDataTask : fetchData");
                dataSource.fetchData(true);
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Object o) {

            Logger2.logInfo("sliqlive : PullToRefreshDataTask : onPostExecute");
            super.onPostExecute(o);

            ///// Remove Previous scheduled Runnable and schedule new to avoid conflicts

            Logger2.logNotice("RefreshListoooo ... Cancel previous post message and Schedule New ");

            // Removing before reposting keeps a single pending show, so the control appears 60 s
            // after the latest refresh, not after an earlier one.
            mainHandler.removeCallbacks(refreshRunnable);

            rootView.findViewById( R.id.sliq_live_grobal_refresh ).setVisibility(GONE);
            mainHandler.postDelayed(refreshRunnable, 1 * 60 * 1000);

        }

        /**
         * Clears the load-more footer so a cancelled refresh does not leave the list stuck in a
         * loading state.
         */
        @Override
        protected void onCancelled() {

            Logger2.logInfo("sliqlive : PullToRefreshDataTask : onCancelled");
            listView.resetLoading();
        }
    }

    final class FetchDataTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // fetchData(false) serves load-more; a task cancelled before it starts skips the
            // fetch.
            if(!isCancelled()) dataSource.fetchData(false);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute((Void)o);
        }

        @Override
        protected void onCancelled() {
            listView.resetLoading();
        }
    }

    /**
     * Rows come straight from dataSource by position, so notifyDataSetChanged in dataHandler is
     * what makes new model data visible.
     */
    final class BroadcastersAdapter extends BaseAdapter {
        private final Context context;

        @Override
        public final Object getItem(int position) {
            return getBroadcaster(position);
        }

        public BroadcastersAdapter(Context context) {
            this.context = context;
        }

        /**
         * Inflates and sets up a row only when no recycled view is given; recycled rows reuse the
         * holder and drawables stored in their tag and only have their content rebound.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final SliqLiveBroadcasterStream stream = getBroadcaster(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sliq_live_broadcaster_item, parent, false);

                holder = new ViewHolder();
                holder.pic = (SliqRectangleImageView) convertView.findViewById(R.id.sliq_live_broadcaster_pic);
                holder.title = (TextView) convertView.findViewById(R.id.sliq_live_broadcaster_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.sliq_live_broadcaster_title1);
                holder.views = (TextView) convertView.findViewById(R.id.sliq_live_broadcaster_views);
                holder.waveBar = convertView.findViewById(R.id.sliq_live_broadcaster_wavebar);

                holder.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The badge background and the wave-bar drawable are created once per inflated row
                // and travel with it when it is recycled.
                holder.pic.setBackground(new TextBadgeDrawable(getResources(), "SLIQ LIVE", 18));
                WaveBarDrawable wavebarDrawable = new WaveBarDrawable(getResources(), holder.waveBar);
                holder.waveBar.setBackground(wavebarDrawable);

                convertView.setTag(holder);

                Logger2.logNotice("DUPLICATEIMAGEONVIEW  .. View Null for " + stream.getBroadcasterName() + " Image Url = " + stream.getThumb());

            } else {

                Logger2.logNotice("DUPLICATEIMAGEONVIEW  .. View Exist for " + stream.getBroadcasterName() + " Image Url = " + stream.getThumb());

                holder = (ViewHolder) convertView.getTag();
            }
            final SliqRectangleImageView pic = holder.pic;

            // getThumb must not be null here; an empty URL takes the branch that clears the image
            // instead of loading one.
            if (!stream.getThumb().isEmpty()) {

                // The listener waits for the first pre-draw pass because measured sizes are only
                // known after layout, and Picasso needs them for resize.
                holder.pic.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                            // Remove after the first draw pass.
                            pic.getViewTreeObserver()
                            .removeOnPreDrawListener(this);
                            // Here you can get the size!
                            int w = pic.getMeasuredHeight();
                            // w holds the measured height and h the measured width, so resize(h,
                            // w) below passes width then height.
                            int h = pic.getMeasuredWidth();

                            Picasso picasso = Picasso.with(getContext());

                            picasso.areIndicatorsEnabled();

                            picasso.isLoggingEnabled();

                            // Tagging with the adapter's context lets WaveBarScrollListener pause
                            // and resume this request, since both use the same getContext() object
                            // as tag.
                            picasso.load(stream.getThumb())
                                   .resize(h, w)
                                   .centerCrop()
                                   .tag(context)
                                   .into(pic);

                            // A stream flagged for update has its cached image invalidated through
                            // DiamondWallet, and the flag is then cleared so this happens once,
                            // not on every rebind.
                            if (stream.isPendingUpdate()) {

                                boolean r = DiamondWallet.invalidateImage(picasso, pic, stream.getThumb());
                                if (r) {
                                    Logger2.logInfo("samsliq : invalidate : getView : " + stream.getThumb() );
                                }

                                stream.clearPendingUpdate();
                            }

                            // Returning true lets the current draw pass go ahead.
                            return true;
                            }
                        });
            } else {
                // Cancelling matters for recycled rows: a load started for the previous stream
                // could otherwise land in this row after it was rebound.
                Picasso.with(getContext()).cancelRequest(pic);
                pic.setImageDrawable(null);
            }

            String title = stream.getTitle();
            String subTitle = stream.getBroadcasterName();

            // When either string is empty their concatenation equals the non-empty one, e.g. title
            // "" and name "X" give "X", so the title view shows whichever is present.
            if (title.isEmpty() ||
               subTitle.isEmpty())
            {
                subTitle = String.format("%s%s", title, subTitle);
            }

            // The subtitle view shows the stream title and the title view shows the combined
            // broadcaster text from above.
            holder.subtitle.setText(title);
            holder.title.setText(subTitle);
            holder.views.setText( Integer.toString(stream.getTotalViews()) );

            return convertView;
        }

        /**
         * Reports zero rows until initialize creates the data model.
         */
        @Override
        public final int getCount() {
            return dataSource == null ? 0 : dataSource.getStreamCount();
        }

        private SliqLiveBroadcasterStream getBroadcaster(int index) {
            return dataSource.getStream(index);
        }

        /**
         * Row ids are stream ids, which BroadcasterClickListener passes to getStreamById, so both
         * lookups must agree.
         */
        @Override
        public final long getItemId(int position) {
            return getBroadcaster(position).getId();
        }
    }

    /**
     * Keeps wave-bar animations running only for rows entering view and throttles image loading
     * while the list flings.
     */
    private final class WaveBarScrollListener implements AbsListView.OnScrollListener {
        private final Context context;

        public WaveBarScrollListener(Context context) {
            this.context = context;
        }

        @Override
        public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
            Picasso picasso = Picasso.with(context);
            // Loads continue while idle or while the finger drags the list and are paused only
            // during a fling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            {
                picasso.resumeTag(context);
            } else {
                picasso.pauseTag((Object)context);
            }
        }

        /**
         * The visible range from the previous onScroll call, compared with the new one to find
         * rows that entered or left.
         */
        private int firstVisible = 0;
        private int lastVisible = 0;

        /**
         * Example: previous range 0 to 5, new first 2 with 6 visible gives last 7, so positions 0
         * and 1 are stopped and 6 and 7 started.
         */
        @Override
        public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (firstVisibleItem > firstVisible) {
                for (int i = firstVisible; i < firstVisibleItem; ++i) {
                    stopWaveBar(i);
                }
            }
            if (firstVisibleItem < firstVisible) {
                for (int i = firstVisibleItem; i < firstVisible; ++i) {
                    startWaveBar(i);
                }
            }
            // With visibleItemCount 0 this is firstVisibleItem - 1, an empty range.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            if (lastVisibleItem < lastVisible) {
                for (int i = (lastVisibleItem+1); i <= lastVisible; ++i) {
                    stopWaveBar(i);
                }
            }
            if (lastVisibleItem > lastVisible) {
                for (int i = (lastVisible+1); i <= lastVisibleItem; ++i) {
                    startWaveBar(i);
                }
            }

            // Saved after the loops so the next call compares against this range.
            firstVisible = firstVisibleItem;
            lastVisible = lastVisibleItem;
        }

        private void startWaveBar(int position) {
            Logger2.logInfo("WaveBarDrawableAnimation : onEnter : position : " + position);
            // getViewAtPosition can return an off-screen adapter view, so the animation may start
            // on a view that is not in the list.
            View view = getViewAtPosition(position, listView);
            if (view != null) {
                View wavebar = view.findViewById(R.id.sliq_live_broadcaster_wavebar);
                if (wavebar != null) {
                    WaveBarDrawable drawable = (WaveBarDrawable)wavebar.getBackground();
                    if (drawable != null) {
                        Logger2.logInfo("WaveBarDrawableAnimation : onEnter : found : " + position);
                        drawable.startAnimation();
                    }
                }
            } else {
                Logger2.logInfo("WaveBarDrawableAnimation : onEnter : not found : " + position);
            }
        }

        private void stopWaveBar(int position) {
            Logger2.logInfo("WaveBarDrawableAnimation : onExit : position : " + position);
            int start = listView.getFirstVisiblePosition();
            // Only on-screen children are searched, so a position that has already scrolled out
            // gives null and is only logged.
            View view = (position >= start && position < start + listView.getChildCount())
                    ? listView.getChildAt(position - start) : null;
            if (view != null) {
                View wavebar = view.findViewById(R.id.sliq_live_broadcaster_wavebar);
                if (wavebar != null) {
                    WaveBarDrawable drawable = (WaveBarDrawable)wavebar.getBackground();
                    if (drawable != null) {
                        Logger2.logInfo("WaveBarDrawableAnimation : onExit : found : " + position);
                        drawable.stopAnimation();
                    }
                }
            } else {
                Logger2.logInfo("WaveBarDrawableAnimation : onExit : not found : " + position);
            }
        }
    }

    /**
     * Opens a broadcast only when the device is online and XMPPClient reports login status 0;
     * otherwise it shows a connection alert.
     */
    private final class BroadcasterClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up by the row id from getItemId rather than by position.
            SliqLiveBroadcasterStream broadcaster = dataSource.getStreamById(id);
            if (DevUtil.isNetworkConnected(getContext().getApplicationContext())
                    && XMPPClient.getInstanse().getLoginStatus() == 0)
            {
                SliqLiveLauncher.openBroadcastSession(getContext().getApplicationContext(), broadcaster);

                ///// Cancel Friend Notification If Available

                Logger2.logNotice( "ClearNotification ....From   " + broadcaster.getBroadcasterName() );

                Logger2.logNotice( "ReduceCount ----- When Clicked on item from broadcaster List" );

                // After opening the session the stream is marked seen, its notification cleared
                // and, if a screen is registered in act, the unread count refreshed.
                XMPPClient.getInstanse().friendsDataBase.versionTable.markSeen( broadcaster.getStreamId() );

                DiamondWallet.clearNotification( getContext(), broadcaster.getBroadcasterId() );

                if ( XMPPClient.getInstanse().act != null ) {
                    XMPPClient.getInstanse().act.refreshCount();
                }

            } else {
                DevUtil.showAlertDialog( getContext(), getContext().getResources().getString(R.string.failed_due_to_internet_conn) );
                return;
            }
        }
    }

    /**
     * Starts the first fetch; it relies on initialize having run, since the task uses dataSource,
     * mainHandler and rootView.
     */
    final void loadInitialData() {

        Logger2.logInfo("sliqlive : InitiateLoadIfRequired");

        PullToRefreshDataTask task = new PullToRefreshDataTask();
        task.execute( new Boolean[]{false} );
    }

}
