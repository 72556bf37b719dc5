/*
 * A LinearLayout that shows a vertical list of broadcast categories, each row holding a horizontal
 * RecyclerView of that category's streams. TagsLoader categoryModel supplies the categories and is
 * told to refresh from AsyncTask background threads; the loader reports through messageHandler
 * with what codes 1 to 5, and each code toggles the loading overlay, progress spinner and refresh
 * button and refreshes the adapter. Each row's BroadcasterStreamAdapter owns its own
 * BroadcasterDataModel and handler, and rebuilds them only when the row's category changes.
 * Tapping a stream opens a broadcast session, and tapping a category row opens the category
 * activity.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcastCategory;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.uicommons.PullAndLoadListView;
import com.selririx.android.uicommons.PullToRefreshListView;
import com.selririx.android.uicommons.RecyclerClickHelper;
import com.selririx.android.uicommons.SliqSquareImageView;
import com.selririx.android.uicommons.TextBadgeDrawable;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Main List view for the entry of Search List
 */
public final class SliqLiveBroadcastersSearchView extends LinearLayout implements ServiceCallbacks {
  private View rootView; // Root Layout
  private ListView listView; // This is the entry list view , that displays array of  subListViews( each row is a linearlayout.
  private TagsLoader categoryModel = null; // This is the dataloader for the CATEGORIES
  private CategoryListAdapter listAdapter = null; // View Adapter for the main entry list adapter
  private Handler messageHandler = null; // This is the main handler for posting the list change and category messages.

  /**
   * Constructor initializes the views and intializes the components
   */
  public SliqLiveBroadcastersSearchView(Context context) {
    super(context);

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null)
      rootView = inflater.inflate(R.layout.sliq_live_broadcaster_search_view, this, true);
    listView = (ListView) rootView.findViewById(R.id.sliq_live_broadcaster_top_level_search_view);

    // getCount reads categoryModel, which is assigned before listView.setAdapter below, so the
    // list never queries the adapter while the model is null.
    listAdapter = new CategoryListAdapter(getContext());

    // Bound to the main looper because refresh is started from AsyncTask background threads while
    // every case below changes views.
    messageHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message inputMessage) {
        // Codes follow the log labels: 1 fetching, 2 more data, 3 new data, 4 error, 5 no data.
        switch (inputMessage.what) {
          case 1:{
            Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : mMessageHandler : SL_LIST_FETCHING");
            ((TextView)findViewById(R.id.message_text)).setText("Loading...");
            ((ProgressBar)findViewById(R.id.circularProgress)).setVisibility(VISIBLE);
            // While fetching, the overlay stays hidden and only the spinner and text show.
            findViewById(R.id.loading_overlay_screen).setVisibility(GONE);
          } break;

          case 2: {
            Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : mMessageHandler : SL_LIST_UPDATE_MORE_DATA");
            listAdapter.notifyDataSetChanged();
            // Case 2 answers a load-more request, so only the load-more footer is reset.
            if (listView != null && listView instanceof PullAndLoadListView) {
              ((PullAndLoadListView) listView).resetLoading();
            }
            ((ProgressBar)findViewById(R.id.circularProgress)).setVisibility(GONE);
            findViewById(R.id.loading_overlay_screen).setVisibility(GONE);
          }
          break;

          case 3: {
            Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : mMessageHandler : SL_LIST_UPDATE_NEW_DATA");
            listAdapter.notifyDataSetChanged();
            // Case 3 answers a full refresh, so only the pull-to-refresh header is closed.
            if(listView != null && listView instanceof PullToRefreshListView) {
              ((PullToRefreshListView) listView).onRefreshComplete();
            }
            ((ProgressBar)findViewById(R.id.circularProgress)).setVisibility(GONE);
            findViewById(R.id.loading_overlay_screen).setVisibility(GONE);
          }
          break;

          case 4: {
            Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : mMessageHandler : SL_LIST_ERROR");
            ((TextView)findViewById(R.id.message_text)).setText("No Internet");
            ((ProgressBar)findViewById(R.id.circularProgress)).setVisibility(GONE);
            // On error the overlay and refresh button come back; the overlay's own click listener
            // below absorbs taps on the list beneath it.
            findViewById(R.id.btn_refresh).setVisibility(VISIBLE);
            findViewById(R.id.loading_overlay_screen).setVisibility(VISIBLE);
          }
          break;

          case 5: {
            Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : mMessageHandler : SL_LIST_NODATA");
            ((TextView)findViewById(R.id.message_text)).setText("No Data");
            ((ProgressBar)findViewById(R.id.circularProgress)).setVisibility(GONE);
            findViewById(R.id.btn_refresh).setVisibility(VISIBLE);
            findViewById(R.id.loading_overlay_screen).setVisibility(VISIBLE);
          }
          break;
          default:
            break;
        }
        // Passes the message on to the base handler after the views are updated.
        super.handleMessage(inputMessage);
      }
    };
    // This loader loads the broadcast categories to be displayed
    categoryModel = new TagsLoader(messageHandler, getContext());

    if (listView != null) {
      listView.setAdapter(listAdapter);
      // Pauses Picasso requests tagged with this context while the list flings.
      listView.setOnScrollListener(new PicassoScrollListener(getContext()));
      listView.setOnItemClickListener(new CategoryClickListener());
      if (listView instanceof PullToRefreshListView) {
        ((PullToRefreshListView) listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
          public void onRefresh() {
            // A new task is created on every refresh because an AsyncTask instance can be executed
            // only once.
            new RefreshTask().execute();
          }
        });
      }
      if (listView instanceof PullAndLoadListView) {
        PullAndLoadListView lv = (PullAndLoadListView) listView;
        lv.setLoadMoreListener(new PullAndLoadListView.LoadMoreListener() {
          @Override
          public void onLoadMore() {
            new LoadMoreTask().execute();
          }
        });
      }
    }

    // The button hides itself and shows the spinner; it reappears only when the handler receives
    // code 4 or 5.
    findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Logger2.logInfo("sliqlive : setOnClickListener( btn_refresh )");
            ((TextView)findViewById(R.id.message_text)).setText("Loading ...");
            findViewById(R.id.btn_refresh).setVisibility(GONE);
            ((ProgressBar)findViewById(R.id.circularProgress)).setVisibility(VISIBLE);
            new RefreshTask().execute();
          }
        }
    );

    // Swallows clicks on the loading overlay.
    findViewById(R.id.loading_overlay_screen).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only logs, so taps do not reach the list under the overlay.
        Logger2.logInfo("sliqlive : loading_overlay_screen : avoid click ");
      }
    });

  }

  /**
   * Adapter for the horizontal list of broadcaster streams of one category.
   */
  public final class BroadcasterStreamAdapter extends RecyclerView.Adapter
      implements ServiceCallbacks {

    public final class BroadcasterStreamViewHolder extends RecyclerView.ViewHolder {
      private TextView durationView;
      private SliqSquareImageView thumbnailView;

      public BroadcasterStreamViewHolder(View itemView) {
        super(itemView);
        thumbnailView = (SliqSquareImageView) itemView.findViewById(R.id.sliq_live_broadcaster_search_pic);
        durationView = (TextView) itemView.findViewById(R.id.txt_broadcaster_search_duration);
        // Each stream thumbnail gets a badge drawable as its background, behind whatever Picasso
        // loads into it.
        thumbnailView.setBackground(new TextBadgeDrawable(getResources(), "SLIQ LIVE", 10));
      }
    }

    private SliqLiveBroadcastCategory category;
    /**
     * Null until updateCategory runs, so getItemCount returns 0 and no row is bound before then.
     */
    private BroadcasterDataModel streamModel = null;
    private Handler handler = null;
    private int itemLayoutId = R.layout.sliq_live_broadcaster_search_item;
    private Context context;

    /**
     * Only stores the category; loading starts in updateCategory, which getView calls right after
     * creating this adapter.
     */
    public BroadcasterStreamAdapter(SliqLiveBroadcastCategory category) {
      this.category = category;
    }

    /**
     * Inflates a stream item view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView;
      itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
      // Records the parent's context on each view holder created.
      context = parent.getContext();
      return new BroadcasterStreamViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      BroadcasterStreamViewHolder viewHolder = (BroadcasterStreamViewHolder)holder;

      // Binding happens only when getItemCount is positive, which needs a non-null streamModel.
      final SliqLiveBroadcasterStream stream = streamModel.getStream(position);
      final SliqSquareImageView view = viewHolder.thumbnailView;

      // Loading the stream preview
      if(stream!=null && !stream.getPreviewUrl().isEmpty()) {

        // Wait for the layout pass to get the measured height and width
        viewHolder.thumbnailView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
              @Override
              public boolean onPreDraw() {
                // Removed first so the load runs on the next draw only, instead of on every frame
                // of this view.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // Measured sizes are known only after layout; resize with centerCrop makes Picasso
                // decode to the exact thumbnail size.
                int finalHeight = view.getMeasuredHeight();
                int finalWidth = view.getMeasuredWidth();

                Picasso picasso = Picasso.with(getContext());
                picasso.areIndicatorsEnabled();
                picasso.isLoggingEnabled();

                // tag(getContext()) is the outer view's context, the same tag
                // PicassoScrollListener pauses and resumes.
                picasso.load(stream.getPreviewUrl()).resize(finalWidth, finalHeight).centerCrop().tag(getContext()).into(view);
                // When the stream's preview has changed, the cached image for that URL is
                // invalidated, and the flag is cleared so that happens once per update.
                if(stream.isPendingUpdate())
                {
                  if(DiamondWallet.invalidateImage(picasso,view,stream.getPreviewUrl())){
                    Log.d("imagedebug : invalidate : " ,"getView : " + stream.getPreviewUrl());
                  }

                  stream.clearPendingUpdate();
                }
                // Returning true lets this draw go ahead.
                return true;
              }
        });
      }

      // Shows the elapsed minutes followed by the localized minutes label.
      viewHolder.durationView.setText(stream.getElapsedMinutes()+" "+getResources().getString(R.string.str_mins));
    }

    @Override
    public int getItemCount() {
      if (streamModel == null) return 0;
      return streamModel.getStreamCount();
    }

    /**
     * Called from getView for both new and recycled rows, so a recycled row switches to its new
     * category here.
     */
    public void updateCategory(SliqLiveBroadcastCategory category) {
      this.category = category;

      // Dont reload unless changed
      boolean isChanged = (streamModel == null || !streamModel.containsCategory(this.category));
      // A new model is built only when there is none or the current one does not hold this
      // category; otherwise the loaded streams are kept.
      Logger2.logInfo("sliqlive : UpdateBroadcastCategory : isChanged : " + isChanged);
      if(isChanged) {

        // Each row's model loads streams for just its own single category.
        List<SliqLiveBroadcastCategory> catList = new ArrayList<SliqLiveBroadcastCategory>();
        catList.add(this.category);

        // Codes 2, 3 and 5 refresh the horizontal list; codes 1 and 4 are only logged.
        this.handler = new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
              case 1: {
                Logger2.logInfo("sliqlive : UpdateBroadcastCategory : SL_LIST_FETCHING");
              } break;

              case 2: {
                Logger2.logInfo("sliqlive : UpdateBroadcastCategory : SL_LIST_UPDATE_MORE_DATA");
                notifyDataSetChanged();

              } break;

              case 3: {
                Logger2.logInfo("sliqlive : UpdateBroadcastCategory : SL_LIST_UPDATE_NEW_DATA");
                notifyDataSetChanged();
              } break;


              case 4: {
                Logger2.logInfo("sliqlive : UpdateBroadcastCategory : SL_LIST_ERROR");
              } break;

              case 5: {
                Logger2.logInfo("sliqlive : UpdateBroadcastCategory : SL_LIST_NODATA");
                notifyDataSetChanged();
              } break;
              default:
                break;
            }
            super.handleMessage(inputMessage);
          }
        };

        // Replaces the previous model, so streams from the row's earlier category are no longer
        // shown.
        this.streamModel = new BroadcasterDataModel(catList, this.handler);
      }
    }

    /**
     * Returns null when no model exists yet.
     */
    public SliqLiveBroadcasterStream getStream(int position) {
      return this.streamModel != null ? this.streamModel.getStream(position) : null;
    }

    /**
     * Forwarded so the row's model can react to login changes; nothing happens before a model
     * exists.
     */
    @Override
    public void loginNotificationReceived(int status) {
      if (streamModel != null) {
        streamModel.loginNotificationReceived(status);
      }
    }

    @Override
    public void rosterRequestCompleted() {
      if (streamModel != null) {
        streamModel.rosterRequestCompleted();
      }
    }
  }

  /**
   * Any status other than -234 starts a category refresh.
   */
  @Override
  public void loginNotificationReceived(int status) {
    Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : loginNotificationReceived : status : " + status);

    if (status != -234) {
      initiateLoadIfRequired();

    }
  }

  /**
   * Only logs; roster completion does not reload the list.
   */
  @Override
  public void rosterRequestCompleted() {
    Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : rosterRequestCompleted : ");
  }

  /**
   * Starts a new RefreshTask on every call; no condition is checked here.
   */
  final void initiateLoadIfRequired() {
    Logger2.logInfo("sliqlive : InitiateLoadIfRequired : ");
    new RefreshTask().execute();
  }

  /**
   * Adapter for the category rows of the main list.
   */
  public final class CategoryListAdapter extends BaseAdapter {

    private final class CategoryRowHolder {
      RecyclerView categoryList = null;
      TextView titleView = null;
      RelativeLayout headerLayout = null;
    }

    private final Context context;
    private int layoutId;

    @Override
    public Object getItem(int position) {
      return getCategory(position);
    }

    public CategoryListAdapter(Context context) {
      this.context = context;
      this.layoutId = R.layout.sliq_live_broadcaster_search_sub_horizontal_list_view;
    }

    @Override
    public int getCount() {
      // Row count comes straight from the loader, so notifyDataSetChanged after a loader message
      // updates the list.
      return categoryModel.getCount();
    }

    private SliqLiveBroadcastCategory getCategory(int index) {
      return categoryModel.getCategory(index);
    }

    @Override
    public long getItemId(int index) {
      // Returns the category's own id, which CategoryClickListener uses to look the category up
      // again.
      return (getCategory(index)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
      View itemView = convertView;
      CategoryRowHolder holder;

      SliqLiveBroadcastCategory categoryTag = categoryModel.getCategory(position);

      Logger2.logInfo("sliqlive : SliqLiveBroadcastersSearchView : categoryTag : " + categoryTag.getName() + " position : " + position);

      // A new row gets its holder, a horizontal layout manager and its own stream adapter; a
      // recycled row reuses all three from its tag.
      if (itemView == null) { // View Recycling
        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(layoutId, parentView, false);

        holder = new CategoryRowHolder();
        holder.categoryList = (RecyclerView) itemView.findViewById(R.id.sliq_live_broadcaster_category_list_view);
        holder.titleView = (TextView) itemView.findViewById(R.id.sliq_live_broadcaster_category_title);
        holder.headerLayout = (RelativeLayout)itemView.findViewById(R.id.sliq_live_broadcaster_category_header);

        if (holder.categoryList != null) {
          holder.categoryList.setHasFixedSize(false);

          LinearLayoutManager layoutManager
              = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

          holder.categoryList.setLayoutManager(layoutManager);
        }

        // Built with the row's first category; updateCategory below starts the load and retargets
        // it when the row is recycled.
        BroadcasterStreamAdapter streamAdapter = new BroadcasterStreamAdapter(categoryTag);
        if (holder.categoryList != null) {
          holder.categoryList.setAdapter(streamAdapter);
        }

        itemView.setTag(holder);

      } else {
        holder = (CategoryRowHolder) itemView.getTag();
      }

      // Runs for new and recycled rows alike, so each bind points the row's adapter at the
      // category for this position.
      if (holder.categoryList.getAdapter() != null) {
        ((BroadcasterStreamAdapter)holder.categoryList.getAdapter()).updateCategory(categoryTag);
      }

      holder.titleView.setText(categoryTag.getName());

      // Attached on every getView call, including for recycled rows.
      RecyclerClickHelper.addTo(holder.categoryList).setOnItemClickCallback(new RecyclerClickHelper.ItemClickCallback() {
        @Override
        public void onItemClicked(RecyclerView parentView, int position) {

          // Reads the stream through the clicked row's own adapter, so the position is within that
          // category.
          SliqLiveBroadcasterStream stream = ((BroadcasterStreamAdapter)parentView.getAdapter()).getStream(position);
          // A session opens only when the network is up and the XMPP login status is 0; otherwise
          // an alert is shown.
          if(DevUtil.isNetworkConnected(getContext().getApplicationContext())
              && XMPPClient.getInstanse().getLoginStatus() == 0) {
            SliqLiveLauncher.openBroadcastSession(getContext().getApplicationContext(),stream);
          }
          else
          {
            DevUtil.showAlertDialog(getContext(), getContext().getResources().getString(R.string.failed_due_to_internet_conn));
          }

        }
      });

      return itemView;
    }
  }

  // This class is a click Listener for capturing the latest click of the search
  private final class CategoryClickListener implements
      AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
      // Looked up by id, not position, using the id that getItemId returns; an unknown id does
      // nothing.
      SliqLiveBroadcastCategory category = categoryModel.getCategoryById(id);
      if(category != null) {
        Context context = getContext();
        Intent displayIntent = new Intent();
        // Clears activities above an existing category screen and allows starting from a
        // non-activity context.
        displayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        displayIntent.setClass(context, SliqLiveBroadcastersCategoryActivity.class);
        displayIntent.putExtra("broadcast_category", category);
        context.startActivity(displayIntent);
      }
    }
  }

  // Pauses and resumes the image requests depending on the scroll state
  private final class PicassoScrollListener implements AbsListView.OnScrollListener {

    private final Context context;

    public PicassoScrollListener(Context context) {
      this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      final Picasso picasso = Picasso.with(context);

      // Idle and finger-driven scrolling resume loading; the only other state, fling, pauses it.
      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
          scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

        picasso.resumeTag(context);
      } else {

        picasso.pauseTag((Object)context);
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
  }

  // Reloads the categories from the start.
  private final class RefreshTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      // Full refresh runs only when an XMPP client instance exists; otherwise the task finishes
      // without loading.
      if (!isCancelled() && XMPPClient.getInstanse() != null) {
        if (categoryModel != null) {
          categoryModel.refresh(true);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void success) {
      // No UI work here; results reach the screen through messageHandler's codes.
      super.onPostExecute(success);
    }

    @Override
    protected void onCancelled() {
      // Runs only if the task is cancelled, and closes the pull-to-refresh header that no handler
      // code will close.
      if (listView != null && listView instanceof PullToRefreshListView) {
        ((PullToRefreshListView)listView).onRefreshComplete();
      }
    }
  }

  // Loads more categories when the list is scrolled to its end.
  private final class LoadMoreTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... params) {
      if (!isCancelled()) {
        if (categoryModel != null) {
          // refresh(false) asks for more categories, unlike the full reload in RefreshTask, and
          // skips the XMPP client check.
          categoryModel.refresh(false);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void success) {
      super.onPostExecute(success);
    }

    @Override
    protected void onCancelled() {
      // On cancel, resets the load-more footer so a later scroll can request more.
      if (listView instanceof PullAndLoadListView) {
        ((PullAndLoadListView)listView).resetLoading();
      }
    }
  }
}
