/*
 * Feeds a ListView that shows infotainment categories two per row, and periodically puts a video
 * thumbnail on one category's button. getCount and getView pack the item list into rows, left item
 * at index 2*row and right item at 2*row+1, and add one trailing row that shows neither icon
 * layout. Taps on a button, title or title container stop the rotation, store the category in
 * shared preferences and pass the item to the listener. startRotation runs updateHighlight at once
 * and then every five seconds on the UI thread. updateHighlight uses the stored category once and
 * clears it, and otherwise picks categories at random.
 */
package com.selririx.infotainment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.cliyp.ContactSelectionListener;
import com.selririx.android.model.InfotainmentVideo;
import com.selririx.android.phone.util.ThumbnailLoader;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ArrayAdapter is built without a backing list, so getCount, getItem and getView are
 * overridden to read from items instead.
 */
public final class InfotainmentAdapter extends ArrayAdapter implements View.OnClickListener, View.OnTouchListener, Serializable
{

  private Activity                   activity       = null;
  private XMPPClient                 xmppClient     = null;
  private ArrayList<InfotainmentItem> items          = null;
  private ContactSelectionListener   listener       = null;
  private TimerTask                  refreshTask    = null;
  private Timer                      refreshTimer   = null;
  /**
   * Set by startRotation and cleared by stopRotation; the click and touch handlers read it to
   * decide whether a running timer must be stopped.
   */
  public boolean                     running        = false;
  /**
   * Seeded with a constant in the constructor, so each adapter instance draws the same sequence of
   * category and video picks.
   */
  Random                             random         = null;
  ListView                           listView       = null;
  int                                lastIndex      = 0;
  /**
   * Captured once from items.size() in the constructor; updateHighlight sizes its tried-index
   * array and takes every modulo from it, so later changes to the list are not reflected.
   */
  private int                          categoryCount;

  /**
   * Cached in each row view's tag so a recycled row skips the findViewById lookups; it also lets
   * updateHighlight reach a visible row's buttons.
   */
  public final class ViewHolder
  {
    public View        rowView            = null;
    public ImageButton leftButton         = null;
    public TextView    leftTitle          = null;
    public ImageButton rightButton        = null;
    public TextView    rightTitle         = null;
    public LinearLayout leftIconLayout    = null;
    public LinearLayout rightIconLayout   = null;
    public LinearLayout tvLayout          = null;
    public ImageView leftImage            = null;
    public ImageView rightImage           = null;
    public TextView    leftUnseenCount    = null;
    public TextView    rightUnseenCount   = null;
    /**
     * These hold -1 until getView binds the row, then the item indexes and the row index that were
     * shown.
     */
    public int          leftPosition       = -1;
    public int          rightPosition      = -1;
    public int          position           = -1;
  }

  /**
   * While true, getCount returns 0, so the list shows no rows.
   */
  private boolean      loading           = false;

  @Override
  public final Object getItem(int position)
  {
    Logger2.logInfo("called get item");
    // Indexes items directly, not the two-item rows that getView works with.
    return items.get(position);
  }

  public InfotainmentAdapter(Activity activity, ArrayList<InfotainmentItem> items, ContactSelectionListener listener, ListView listView)
  {
    // Only the application context and the row layout go to the superclass; the activity is kept
    // separately for the inflater, resources, preferences and runOnUiThread.
    super(activity.getApplicationContext(), R.layout.infotainment_cell_view);
    this.activity = activity;
    this.items = items;
    this.listener = listener;
    this.listView = listView;
    xmppClient = XMPPClient.getInstanse();
    random = new Random();
    random.setSeed(20);
    // Requires a non-null list, since size() is read here without a check.
    categoryCount = this.items.size();
  }

  public final int getCount()
  {
    // Rows are ceil(size / 2) plus one extra trailing row; for example 5 items give 2 full rows,
    // one row with only a left item, and the trailing row, so 4 in all.
    int count = 0;
    if (!loading)
    {

      if (items != null)
      {
        count = items.size() / 2;
        if (items.size() % 2 != 0)
        {
          count++;
        }
      }
      Logger2.logInfo("infotainmentDetailsList count = " + count + "  " + items.size());
      // The extra row is the one getView detects as getCount() - 1 and renders with both icon
      // layouts hidden.
      count++;
    }
    return count;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    ViewHolder viewHolder = null;
    try
    {
      // A recycled row already carries its ViewHolder as its tag; a new row is inflated and its
      // holder built and tagged once.
      if (rowView != null)
      {
        viewHolder = (ViewHolder) rowView.getTag();
      }
      else
      {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.infotainment_cell_view, null, false);

        viewHolder = new ViewHolder();
        Logger2.logInfo("viewHolder " + viewHolder);
        viewHolder.rowView = rowView;
        viewHolder.leftButton = (ImageButton) rowView.findViewById(R.id.btn_left_infotainment);
        viewHolder.leftTitle = (TextView) rowView.findViewById(R.id.txt_left_infotainment);
        viewHolder.rightButton = (ImageButton) rowView.findViewById(R.id.btn_right_infotainment);
        viewHolder.rightTitle = (TextView) rowView.findViewById(R.id.txt_right_infotainment);
        viewHolder.leftIconLayout = (LinearLayout) rowView.findViewById(R.id.infotainment_icon);
        viewHolder.tvLayout = (LinearLayout) rowView.findViewById(R.id.dilli_tv_layout);
        viewHolder.leftUnseenCount = (TextView) rowView.findViewById(R.id.left_category_unseen_clips_number);
        viewHolder.rightUnseenCount = (TextView) rowView.findViewById(R.id.right_category_unseen_clips_number);
        // All click targets share this adapter as listener; onClick tells them apart by view id
        // and reads the bound item from the view's tag.
        viewHolder.leftButton.setOnClickListener(this);
        viewHolder.rightButton.setOnClickListener(this);
        viewHolder.leftTitle.setOnClickListener(this);
        viewHolder.rightTitle.setOnClickListener(this);
        // The right title also gets a touch listener; onTouch returns true for every event, so
        // this view's click listener does not fire and its selection is handled in onTouch
        // instead.
        viewHolder.rightTitle.setOnTouchListener(this);
        ((RelativeLayout) rowView.findViewById(R.id.right_txt_root)).setOnClickListener(this);
        ((RelativeLayout) rowView.findViewById(R.id.left_txt_root)).setOnClickListener(this);

        FontHelper.setOpenSansRegular(viewHolder.leftTitle);
        FontHelper.setOpenSansRegular(viewHolder.rightTitle);
        rowView.setTag(viewHolder);
      }
      Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
      Logger2.logError("[HACK] position = " + position + " getCount() = " + getCount());
      // Every row except the last holds a pair of categories; visibility is set explicitly in each
      // branch because a recycled row keeps whatever state its previous binding left.
      if (position != getCount() - 1)
      {
        viewHolder.tvLayout.setVisibility(View.GONE);
        viewHolder.leftIconLayout.setVisibility(View.VISIBLE);

        viewHolder.position = position;
        // The left item sits at index 2*position; for example row 2 with 5 items binds item 4 on
        // the left and, since index 5 is out of range, hides the right side.
        if (position * 2 < items.size())
        {
          viewHolder.rowView.setVisibility(View.VISIBLE);
          Logger2.logInfo(" enter into InfotainmentListAdapter for position "
              + position);
          InfotainmentItem details = items.get(position * 2);

          if (details != null)
          {
            Logger2.logNotice("PERIODIC Position = " + position
                + "Left Title = " + details.getTitle());
            int unseenCount = details.getUnseenCount();
            viewHolder.leftButton.setVisibility(View.VISIBLE);
            viewHolder.leftTitle.setVisibility(View.VISIBLE);
            // The badge is shown only for a positive count and hidden, not removed, at zero so the
            // row layout keeps its shape.
            if (unseenCount > 0)
            {
              viewHolder.leftUnseenCount.setVisibility(View.VISIBLE);
              viewHolder.leftUnseenCount.setText(Integer.toString(details.getUnseenCount()));
            }
            else
            {
              viewHolder.leftUnseenCount.setVisibility(View.INVISIBLE);
            }
            viewHolder.leftTitle.setText(details.getTitle());
            Logger2.logInfo("info name is " + details.getTitle() + "  "
                + (position * 2));
            viewHolder.leftPosition = position * 2;
            viewHolder.leftButton.setBackground(details.getIcon());
            // The item is stored as the tag on the button, the title and the title container so
            // that onClick and onTouch can recover it whichever of them was tapped.
            viewHolder.leftButton.setTag(details);
            viewHolder.leftTitle.setTag(details);
            ((RelativeLayout) viewHolder.rowView
                .findViewById(R.id.left_txt_root)).setTag(details);
          }
          else
          {
            Logger2.logWarning("left details is null why ?");
            viewHolder.leftUnseenCount.setVisibility(View.INVISIBLE);
            viewHolder.leftButton.setVisibility(View.INVISIBLE);
            viewHolder.leftTitle.setVisibility(View.INVISIBLE);
          }

          // The right item exists only when 2*position+1 is inside the list; with an odd item
          // count the last full row has no right item.
          if (items.size() > (position * 2) + 1)
          {
            InfotainmentItem tempDetails = items.get((position * 2) + 1);
            if (tempDetails != null)
            {
              Logger2.logNotice("PERIODIC Position = " + position
                  + "Right Title = " + tempDetails.getTitle());
              int unseenCount = tempDetails.getUnseenCount();
              viewHolder.rightButton.setVisibility(View.VISIBLE);
              viewHolder.rightTitle.setVisibility(View.VISIBLE);
              viewHolder.rowView.findViewById(R.id.right_txt_root)
                  .setVisibility(View.VISIBLE);
              viewHolder.rowView.findViewById(R.id.right_txt_icon)
                  .setVisibility(View.VISIBLE);
              if (unseenCount > 0)
              {
                viewHolder.rightUnseenCount.setVisibility(View.VISIBLE);
                viewHolder.rightUnseenCount.setText(Integer
                    .toString(tempDetails.getUnseenCount()));
              }
              else
              {
                viewHolder.rightUnseenCount.setVisibility(View.INVISIBLE);
              }
              viewHolder.rightTitle.setText(tempDetails.getTitle());

              // Selected state is set only for the title equal to the str_Nyusu_Malayalam resource
              // and cleared otherwise, so a recycled row does not carry it over.
              if (tempDetails.getTitle().equals(
                  activity.getResources().getString(R.string.str_Nyusu_Malayalam)))
              {
                Logger2.logNotice("SetSlected ----- ");
                viewHolder.rightTitle.setSelected(true);
              }
              else
              {
                viewHolder.rightTitle.setSelected(false);
              }

              Logger2.logInfo("info name is " + tempDetails.getTitle() + "  "
                  + (position * 2 + 1));
              viewHolder.rightPosition = position * 2 + 1;
              viewHolder.rightButton.setBackground(tempDetails.getIcon());
              viewHolder.rightButton.setTag(tempDetails);
              viewHolder.rightTitle.setTag(tempDetails);
              ((RelativeLayout) viewHolder.rowView
                  .findViewById(R.id.right_txt_root)).setTag(tempDetails);
            }
            else
            {
              Logger2.logWarning("right details is null why ?");
              viewHolder.rightUnseenCount.setVisibility(View.INVISIBLE);
              viewHolder.rightButton.setVisibility(View.INVISIBLE);
              viewHolder.rightTitle.setVisibility(View.INVISIBLE);
            }
          }
          else
          {
            if (viewHolder.rightUnseenCount != null)
              viewHolder.rightUnseenCount.setVisibility(View.INVISIBLE);
            if (viewHolder.rightButton != null)
              viewHolder.rightButton.setVisibility(View.INVISIBLE);
            if (viewHolder.rightTitle != null)
              viewHolder.rightTitle.setVisibility(View.INVISIBLE);

            // The right container and its icon are hidden too, so a row with only a left item
            // shows nothing on the right.
            viewHolder.rowView.findViewById(R.id.right_txt_root)
                .setVisibility(View.INVISIBLE);
            viewHolder.rowView.findViewById(R.id.right_txt_icon)
                .setVisibility(View.INVISIBLE);
          }
        }
        else
        {
          Logger2.logWarning("position is more then info count why ?");
          viewHolder.rowView.setVisibility(View.INVISIBLE);
        }
      }
      else
      {
        // The trailing row from getCount keeps its view but hides both the TV layout and the left
        // icon layout.
        viewHolder.tvLayout.setVisibility(View.GONE);
        viewHolder.leftIconLayout.setVisibility(View.GONE);
      }
    }
    catch (Exception ex)
    {
      // Any failure while binding is only printed, and the row is returned in whatever state it
      // reached.
      ex.printStackTrace();
    }
    return rowView;
  }

  private boolean pressed = false;

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    switch (v.getId())
    {
      case R.id.txt_right_infotainment:
        int action = event.getAction();
        // A selection needs a down followed by an up on the right title; the down only arms the
        // pressed flag.
        if (action == MotionEvent.ACTION_DOWN)
        {
          pressed = true;
        }
        if (action == MotionEvent.ACTION_UP && pressed)
        {
          Logger2.logInfo("rtrtrtrt Onclick  = 2222222");
          InfotainmentItem details = (InfotainmentItem) v.getTag();
          Logger2.logInfo("title = " + details.getTitle());
          // The timer is stopped before the category is saved so that a pending updateHighlight
          // cannot read the saved category and then clear it.
          if (running)
          {
            stopRotation();
          }
          selectedCategory = details.getCategory();
          saveCategory(selectedCategory);
          if (listener != null)
          {
            listener.onCategorySelected(details);
          }
        }
        break;
      default:
        break;
    }
    // Returning true consumes every touch event on the right title, including those that do not
    // lead to a selection.
    return true;
  }

  @Override
  public final void onClick(View v)
  {
    // Each of the six ids maps to a view whose tag getView set to its InfotainmentItem, so the
    // cast below relies on the row having been bound.
    switch (v.getId())
    {
      case R.id.btn_left_infotainment:
      case R.id.txt_left_infotainment:
      case R.id.btn_right_infotainment:
      case R.id.txt_right_infotainment:
      case R.id.left_txt_root:
      case R.id.right_txt_root:
        Logger2.logInfo("rtrtrtrt Onclick  = 1111111");
        InfotainmentItem details = (InfotainmentItem) v.getTag();
        Logger2.logInfo("title = " + details.getTitle());
        if (running)
        {
          stopRotation();
        }
        // Same sequence as in onTouch: stop the rotation, remember the category both in the field
        // and in preferences, then notify the listener.
        selectedCategory = details.getCategory();
        saveCategory(selectedCategory);
        if (listener != null)
        {
          listener.onCategorySelected(details);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Writes synchronously with commit; passing null removes the key, which is how updateHighlight
   * marks the stored category as consumed.
   */
  private void saveCategory(String category)
  {
    SharedPreferences pref = activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
    SharedPreferences.Editor pEdit = pref.edit();
    pEdit.putString("lastWatchedCategory", category);
    pEdit.commit();
  }

  /**
   * selectedCategory holds the category read from or written to preferences; previousCategory and
   * previousCategoryIndex record the last category whose button got a thumbnail, so its icon can
   * be restored and a random pick can avoid repeating it.
   */
  String                             selectedCategory   = null;
  String                             previousCategory   = null;
  int                                previousCategoryIndex = -1;

  // Shows a thumbnail from one category's videos on that category's button,
  // either the last watched category or a random one with videos.
  public final void updateHighlight()
  {
    int iter = 0;
    // One flag per category index marks which ones this call has already tried; when all are set,
    // the random search gives up.
    final int[] selected =  new int[categoryCount];
    for (int ii = 0; ii < categoryCount; ++ii)
      selected[ii] = 0;
    
    activity.getApplicationContext();
    int randomNo = random.nextInt();
    randomNo = Math.abs(randomNo);
    ImageButton categoryImage = null;
    SharedPreferences pref = activity.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
    selectedCategory = pref.getString("lastWatchedCategory", null);
    // Without a stored category, a random search runs; the while loop below leaves only through
    // return, so the stored-category path after it runs only when a category was saved.
    if (selectedCategory == null)
    {
      // For example, with 5 categories and randomNo 17 the start index is 2; if 2 was the previous
      // index it moves to 3, wrapping from the last index back to 0.
      int categoryIndex = Math.abs(randomNo % categoryCount);

      if (categoryIndex == previousCategoryIndex)
      {
        categoryIndex++;
        categoryIndex %= categoryCount;
        categoryIndex = Math.abs(categoryIndex);
      }
  
      Logger2.logNotice("HANGING initial category no = " + categoryIndex);
      String categoryTo = null;
      while (true)
      {
        // stop once every category has been tried
        for (iter = 0 ; iter < categoryCount; iter++)
        {
          if (selected[iter] == 0)
            break;
        }
        if (iter == categoryCount)
          return;
        selected[categoryIndex] = 1;
        
        // Indexes map to category keys in item order: 0 news, 1 ent, 2 adventure, 3 music, 4
        // sports.
        if (categoryIndex == 4)
          categoryTo = "sports";
        if (categoryIndex == 2)
          categoryTo = "adventure";
        if (categoryIndex == 3)
          categoryTo = "music";
        if (categoryIndex == 1)
          categoryTo = "ent";
        if (categoryIndex == 0)
          categoryTo = "news";
        Logger2.logNotice("HANGING categoryTo Update  = " + categoryTo);
        Cursor cursor = XMPPClient.getInstanse().infotainmentVideosDataBase
            .getDownloadedVideos(categoryTo);
        int cursorCount = cursor.getCount();
        if (cursorCount > 0)
        {
          Logger2.logNotice("HANGING Records count is valid");
          // The same random number picks a row in the cursor, for example 17 % 3 videos selects
          // row 2.
          cursor.moveToPosition(Math.abs(randomNo % cursorCount));
          InfotainmentVideo oldVideo = xmppClient.infotainmentVideosDataBase
              .readVideo(cursor);
          cursor.close();
          if (categoryTo.equals("ent"))
          {
            // A category's button is in row index / 2, on the left for even indexes and on the
            // right for odd ones; subtracting the first visible position turns that row into a
            // ListView child index, and an off-screen row gives a null child.
            int pos = 0 - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(pos);
            if (view != null)
            {
              ViewHolder vholder = (ViewHolder) view.getTag();
              InfotainmentItem details = items.get(1);
              categoryImage = vholder.rightButton;
            }
            else
              Logger2.logNotice("Child View is NULL ...WHY ");
          }
          if (categoryTo.equals("sports"))
          {
            int pos = 2 - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(pos);
            if (view != null)
            {
              ViewHolder vholder = (ViewHolder) view.getTag();
              InfotainmentItem details = items.get(4);
              categoryImage = vholder.leftButton;
            }
            else
              Logger2.logNotice("Child View is NULL ...WHY ");
          }

          if (categoryTo.equals("news"))
          {
            int pos = 0 - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(pos);
            if (view != null)
            {
              ViewHolder vholder = (ViewHolder) view.getTag();
              InfotainmentItem details = items.get(0);
              categoryImage = vholder.leftButton;
            }
            else
              Logger2.logNotice("Child View is NULL ...WHY");
          }

          if (categoryTo.equals("music"))
          {
            int pos = 1 - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(pos);
            if (view != null)
            {
              ViewHolder vholder = (ViewHolder) view.getTag();
              InfotainmentItem details = items.get(3);
              categoryImage = vholder.rightButton;
            }
            else
              Logger2.logNotice("Child View is NULL ...WHY");
          }

          if (categoryTo.equals("adventure"))
          {
            int pos = 1 - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(pos);
            if (view != null)
            {
              ViewHolder vholder = (ViewHolder) view.getTag();
              InfotainmentItem details = items.get(2);
              categoryImage = vholder.leftButton;
            }
            else
              Logger2.logNotice("Child View is NULL ...WHY");
          }
          // A button is found only when the chosen category has videos and its row is on screen;
          // otherwise the index advances by one and the loop tries the next category.
          if (categoryImage != null)
          {
            if (!categoryTo.equals(previousCategory))
            {
              // The button that showed the previous thumbnail gets its category icon back; if that
              // row is off screen or untagged the method returns here, leaving previousCategory
              // unchanged so the restore is tried on a later call.
              if (previousCategory != null)
              {
    
                if (previousCategory.equals("news"))
                {
                  int pos = 0 - listView.getFirstVisiblePosition();
                  View view = listView.getChildAt(pos);
                  if (view == null)
                    return;
                  ViewHolder vholder = (ViewHolder) view.getTag();
                  if (vholder == null)
                    return;
                  InfotainmentItem details = items.get(0);
                  vholder.leftButton.setBackground(details.getIcon());
                }
                if (previousCategory.equals("sports"))
                {
                  int pos = 2 - listView.getFirstVisiblePosition();
                  View view = listView.getChildAt(pos);
                  if (view == null)
                    return;
                  ViewHolder vholder = (ViewHolder) view.getTag();
                  if (vholder == null)
                    return;
                  InfotainmentItem details = items.get(4);
                  vholder.leftButton.setBackground(details.getIcon());
                }

                if (previousCategory.equals("ent"))
                {
                  int pos = 0 - listView.getFirstVisiblePosition();
                  View view = listView.getChildAt(pos);
                  if (view == null)
                    return;
                  ViewHolder vholder = (ViewHolder) view.getTag();
                  if (vholder == null)
                    return;
                  InfotainmentItem details = items.get(1);
                  vholder.rightButton.setBackground(details.getIcon());
                }
                if (previousCategory.equals("music"))
                {
                  int pos = 1 - listView.getFirstVisiblePosition();
                  View view = listView.getChildAt(pos);
                  if (view == null)
                    return;
                  ViewHolder vholder = (ViewHolder) view.getTag();
                  if (vholder == null)
                    return;
                  InfotainmentItem details = items.get(3);
                  vholder.rightButton.setBackground(details.getIcon());
                }
                if (previousCategory.equals("adventure"))
                {
                  int pos = 1 - listView.getFirstVisiblePosition();
                  View view = listView.getChildAt(pos);
                  if (view == null)
                    return;
                  ViewHolder vholder = (ViewHolder) view.getTag();
                  if (vholder == null)
                    return;
                  InfotainmentItem details = items.get(2);
                  vholder.leftButton.setBackground(details.getIcon());
                }
              }
              previousCategory = categoryTo;
            }
            previousCategoryIndex = categoryIndex;
            // The loader runs on the shared thread pool, so several calls can have loads in flight
            // at the same time.
            ThumbnailLoader thumbnail = new ThumbnailLoader(activity,
                categoryImage, oldVideo);
            thumbnail
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            cursor.close();
            return;
          }
          else
          {
            int newIndex =  Math.abs((categoryIndex + 1) % categoryCount);
            categoryIndex = newIndex;
          }
        }
        else
        {
          int newIndex =  Math.abs((categoryIndex + 1) % categoryCount);
          categoryIndex = newIndex;
        }
        cursor.close();
      }
    }
    // The stored category is used for a single pass: the same random video row, button lookup and
    // restore of the previous button as in the random search, but with no fallback to another
    // category.
    Cursor cursor = XMPPClient.getInstanse().infotainmentVideosDataBase
        .getDownloadedVideos(selectedCategory);
    int cursorCount = cursor.getCount();
    if (cursorCount > 0)
    {
      cursor.moveToPosition(Math.abs(randomNo % cursorCount));
      InfotainmentVideo oldVideo = xmppClient.infotainmentVideosDataBase
          .readVideo(cursor);
      cursor.close();
      if (selectedCategory.equals("ent"))
      {
        int pos = 0 - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(pos);
        if (view != null)
        {
          ViewHolder vholder = (ViewHolder) view.getTag();
          InfotainmentItem details = items.get(1);
          categoryImage = vholder.rightButton;
        }
        else
          Logger2.logNotice("Child View is NULL ...WHY ");
      }
      if (selectedCategory.equals("sports"))
      {
        int pos = 2 - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(pos);
        if (view != null)
        {
          ViewHolder vholder = (ViewHolder) view.getTag();
          InfotainmentItem details = items.get(4);
          categoryImage = vholder.leftButton;
        }
        else
          Logger2.logNotice(" Child View is NULL ...WHY ");
      }

      if (selectedCategory.equals("news"))
      {
        int pos = 0 - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(pos);
        if (view != null)
        {
          ViewHolder vholder = (ViewHolder) view.getTag();
          InfotainmentItem details = items.get(0);
          categoryImage = vholder.leftButton;
        }
        else
          Logger2.logNotice("Child View is NULL ...WHY");
      }

      if (selectedCategory.equals("music"))
      {
        int pos = 1 - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(pos);
        if (view != null)
        {
          ViewHolder vholder = (ViewHolder) view.getTag();
          InfotainmentItem details = items.get(3);
          categoryImage = vholder.rightButton;
        }
        else
          Logger2.logNotice("Child View is NULL ...WHY");
      }

      if (selectedCategory.equals("adventure"))
      {
        int pos = 1 - listView.getFirstVisiblePosition();
        View view = listView.getChildAt(pos);
        if (view != null)
        {
          ViewHolder vholder = (ViewHolder) view.getTag();
          InfotainmentItem details = items.get(2);
          categoryImage = vholder.leftButton;
        }
        else
          Logger2.logNotice("Child View is NULL ...WHY");
      }

      // If the stored category's row is off screen, the stored value is kept and the next call
      // tries it again.
      if (categoryImage != null)
      {
        Logger2.logNotice("LastWatchedCategory  View and bitmap are proper "
            + previousCategory);
        if (!selectedCategory.equals(previousCategory))
        {
          if (previousCategory != null)
          {
            if (previousCategory.equals("news"))
            {
              int pos = 0 - listView.getFirstVisiblePosition();
              View view = listView.getChildAt(pos);
              if (view == null)
                return;
              ViewHolder vholder = (ViewHolder) view.getTag();
              if (vholder == null)
                return;
              InfotainmentItem details = items.get(0);
              vholder.leftButton.setBackground(details.getIcon());
            }
            if (previousCategory.equals("sports"))
            {
              int pos = 2 - listView.getFirstVisiblePosition();
              View view = listView.getChildAt(pos);
              if (view == null)
                return;
              ViewHolder vholder = (ViewHolder) view.getTag();
              if (vholder == null)
                return;
              InfotainmentItem details = items.get(4);
              vholder.leftButton.setBackground(details.getIcon());
            }

            if (previousCategory.equals("ent"))
            {
              int pos = 0 - listView.getFirstVisiblePosition();
              View view = listView.getChildAt(pos);
              if (view == null)
                return;
              ViewHolder vholder = (ViewHolder) view.getTag();
              if (vholder == null)
                return;
              InfotainmentItem details = items.get(1);
              vholder.rightButton.setBackground(details.getIcon());
            }
            if (previousCategory.equals("music"))
            {
              int pos = 1 - listView.getFirstVisiblePosition();
              View view = listView.getChildAt(pos);
              if (view == null)
                return;
              ViewHolder vholder = (ViewHolder) view.getTag();
              if (vholder == null)
                return;
              InfotainmentItem details = items.get(3);
              vholder.rightButton.setBackground(details.getIcon());
            }
            if (previousCategory.equals("adventure"))
            {
              int pos = 1 - listView.getFirstVisiblePosition();
              View view = listView.getChildAt(pos);
              if (view == null)
                return;
              ViewHolder vholder = (ViewHolder) view.getTag();
              if (vholder == null)
                return;
              InfotainmentItem details = items.get(2);
              vholder.leftButton.setBackground(details.getIcon());
            }
          }
          previousCategory = selectedCategory;
        }
        if (selectedCategory != null)
        {
          // previousCategoryIndex is set from the category key with the same index mapping as
          // above, so the next random pick avoids the category shown now.
          if (selectedCategory.equals("sports"))
            previousCategoryIndex = 4;
          else if (selectedCategory.equals("adventure"))
            previousCategoryIndex = 2;
          else if (selectedCategory.equals("music"))
            previousCategoryIndex = 3;
          else if (selectedCategory.equals("ent"))
            previousCategoryIndex = 1;
          else if (selectedCategory.equals("news"))
            previousCategoryIndex = 0;
          else
            previousCategoryIndex = -1;
        }
        else
          previousCategoryIndex = -1;
        // Clearing the stored category here makes the next call use the random search.
        selectedCategory = null;
        saveCategory(selectedCategory);
        ThumbnailLoader thumbnail = new ThumbnailLoader(activity,
            categoryImage, oldVideo);
        thumbnail
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
      else
      {
        Logger2.logNotice("categoryImage and   bitmap are INVALID  "
            + categoryImage + "bitmap = " + null);
      }
    }
    else
    {
      Logger2.logNotice("No Row with saved thumbnail Url");
      // A stored category with no downloaded videos is dropped, so the next call searches at
      // random.
      selectedCategory = null;
      saveCategory(selectedCategory);
    }
    cursor.close();
  }

  public final void startRotation()
  {
    // The first highlight happens synchronously on the calling thread; the timer then repeats it
    // after 1 second and every 5 seconds after that.
    updateHighlight();
    refreshTask = new TimerTask()
    {
      @Override
      public void run()
      {
        // Timer tasks run on the timer's background thread, so the view work in updateHighlight is
        // posted to the activity's UI thread.
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            updateHighlight();
          }
        });
      }
    };
    refreshTimer = new Timer();
    refreshTimer.schedule(refreshTask, 1000, 5000);
    running = true;
  }

  public final void stopRotation()
  {
    // A call when no timer exists only resets the fields; cancel stops future runs and purge drops
    // the cancelled task from the timer's queue.
    if (refreshTimer != null)
    {
      refreshTimer.cancel();
      refreshTimer.purge();
    }
    refreshTimer = null;
    refreshTask = null;
    running = false;
  }

  public final boolean isLoading()
  {
    return loading;
  }

  public final void setLoading(boolean loading)
  {
    this.loading = loading;
  }
}
