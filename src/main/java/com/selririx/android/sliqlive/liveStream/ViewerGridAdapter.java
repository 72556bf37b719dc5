/*
 * Shows the viewers of a live stream session as a grid in which each row holds two viewers, on top
 * of ArrayAdapter. getCount reads the session's viewer list, refreshes the viewer-count label when
 * the size changes and caches the row count. getView turns row position p into list indices 2p and
 * 2p+1 and fills or hides the left and right halves of a recycled row view. Each shown half is
 * tagged with its viewer label, so onClick can pass that label to the callback's onUserClicked.
 * getView checks against the row count that getCount last stored, so getCount must run first.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.io.Serializable;

public final class ViewerGridAdapter extends ArrayAdapter<SliqLiveBroadcasterUserAllDetails>
                                            implements View.OnClickListener, Serializable {

    private StreamEventCallback clickHandler = null;
    private Activity activity = null;
    private TextView viewersCountText = null;
    /**
     * Read on every count and bind; the ArrayAdapter's own item list stays empty because the
     * constructor passes no items.
     */
    LiveStreamSession viewerList = null;
    /**
     * Last list size seen by getCount; it starts at 0, so an empty list on the first call leaves
     * the label unset and the row count at 0.
     */
    private int cachedCount = 0;
    /**
     * Number of two-viewer rows that getCount last worked out; getView treats any position at or
     * past it as out of range.
     */
    private int columnCount = 0;

    public ViewerGridAdapter(Activity activity, TextView viewersCountText, LiveStreamSession viewerList, StreamEventCallback clickHandler) {
        super(activity, R.layout.live_stream_viewer_cell_view);
        this.activity = activity;
        this.viewersCountText = viewersCountText;
        this.viewerList = viewerList;
        this.clickHandler = clickHandler;

    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Recomputes only when the size has changed, so the label and the row count update lazily
        // whenever the list asks for its count.
        if (cachedCount != viewerList.getViewerList().size()) {
            cachedCount = viewerList.getViewerList().size();
            // The str_viewers_count format string receives the current list size as its argument.
            String countText = String.format(activity.getResources().getString(R.string.str_viewers_count), viewerList.getViewerList().size());
            viewersCountText.setText(countText);
            // Two viewers per row
            if (cachedCount % 2 == 0)
                columnCount = (cachedCount / 2);
            else
                columnCount = (cachedCount / 2 + 1);
        }
        return columnCount;
    }

    /**
     * Stored in the row view's tag, so findViewById runs only once for each inflated row and
     * recycled rows reuse the lookups.
     */
    public final class ViewerCellHolder {
        public View rootView= null;
        public ViewerSideHolder leftCell = null;
        public ViewerSideHolder rightCell = null;
    }

    /**
     * Views of one half of a row; the picture loader receives this holder so it can fill the
     * image.
     */
    public final class ViewerSideHolder {
        public View cellLayout= null;
        public TextView nameText = null;
        public Button defaultProfileButton = null;
        public ImageButton profileImage = null;
        public ImageButton coinsButton = null;
        public TextView coinsCountText = null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewerCellHolder viewHolder = null;

        try {

            if (convertView != null) {
                // The cast assumes every recycled row passed here was inflated by this method and
                // carries a ViewerCellHolder tag.
                viewHolder = (ViewerCellHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.live_stream_viewer_cell_view, null, false);
                viewHolder = new ViewerCellHolder();
                viewHolder.rootView = convertView.findViewById(R.id.root_viewer_cell_layout);
                viewHolder.leftCell = new ViewerSideHolder();
                viewHolder.rightCell = new ViewerSideHolder();

                viewHolder.leftCell.cellLayout = convertView.findViewById(R.id.left_viewer_profile_layout);
                viewHolder.leftCell.defaultProfileButton = (Button) convertView.findViewById(R.id.left_default_viewer_profile);
                viewHolder.leftCell.profileImage = (ImageButton) convertView.findViewById(R.id.img_left_viewer_profile);
                viewHolder.leftCell.nameText = (TextView) convertView.findViewById(R.id.txt_left_viewer_name);
                viewHolder.leftCell.cellLayout.setOnClickListener(this);
                viewHolder.leftCell.coinsButton = (ImageButton) convertView.findViewById(R.id.img_btn_left_viewers_coins);
                viewHolder.leftCell.coinsCountText = (TextView) convertView.findViewById(R.id.txt_left_viewers_coins_count);

                viewHolder.rightCell.cellLayout = convertView.findViewById(R.id.right_viewer_profile_layout);
                viewHolder.rightCell.defaultProfileButton = (Button) convertView.findViewById(R.id.right_default_viewer_profile);
                viewHolder.rightCell.profileImage = (ImageButton) convertView.findViewById(R.id.img_right_viewer_profile);
                viewHolder.rightCell.nameText = (TextView) convertView.findViewById(R.id.txt_right_viewer_name);
                viewHolder.rightCell.cellLayout.setOnClickListener(this);
                viewHolder.rightCell.coinsButton = (ImageButton) convertView.findViewById(R.id.img_btn_right_viewers_coins);
                viewHolder.rightCell.coinsCountText = (TextView) convertView.findViewById(R.id.txt_right_viewers_coins_count);

                convertView.setTag(viewHolder);
                convertView.setOnClickListener(this);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // If inflating or lookup fails, whatever convertView holds at that point is returned
            // unbound.
            return convertView;
        }
        try {

            Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
            Logger2.logInfo("position " + position);

            // Guards against positions beyond the cached row count; such a row is returned without
            // being rebound.
            if (position >= columnCount) {
                return convertView;
            }

            // Example: row 2 maps to indices 4 and 5; with 5 viewers index 5 is out of range, so
            // only the left half is shown.
            int leftIndex = position * 2;
            int rightIndex = leftIndex + 1;

            if (leftIndex < viewerList.getViewerList().size()) {
                SliqLiveTimedLabel leftBroadcasterObj = viewerList.getViewerList().get(leftIndex);
                Logger2.logInfo("leftIndex " + leftIndex + " name = " + leftBroadcasterObj.getValue());

                viewHolder.leftCell.cellLayout.setVisibility(View.VISIBLE);
                viewHolder.leftCell.nameText.setText(leftBroadcasterObj.getValue());
                String Initials = DevUtil.getInitials(leftBroadcasterObj.getValue());
                viewHolder.leftCell.defaultProfileButton.setText(Initials);
                // The layout's tag is what onClick reads; the button and image get the same label.
                viewHolder.leftCell.cellLayout.setTag(leftBroadcasterObj);
                viewHolder.leftCell.defaultProfileButton.setTag(leftBroadcasterObj);
                viewHolder.leftCell.profileImage.setTag(leftBroadcasterObj);
                clickHandler.loadUserPicture(leftBroadcasterObj, viewHolder.leftCell, "viewers_list");
            } else {
                // GONE hides a recycled row's stale viewer and lets the lone left-hand viewer fill
                // the row.
                viewHolder.leftCell.cellLayout.setVisibility(View.GONE);
            }

            if (rightIndex < viewerList.getViewerList().size()) {
                SliqLiveTimedLabel rightBroadcasterObj = viewerList.getViewerList().get(rightIndex);
                Logger2.logInfo("rightIndex " + rightIndex + " name = " + rightBroadcasterObj.getValue());
                viewHolder.rightCell.cellLayout.setVisibility(View.VISIBLE);
                viewHolder.rightCell.nameText.setText(rightBroadcasterObj.getValue());
                String Initials = DevUtil.getInitials(rightBroadcasterObj.getValue());
                viewHolder.rightCell.defaultProfileButton.setText(Initials);
                viewHolder.rightCell.cellLayout.setTag(rightBroadcasterObj);
                viewHolder.rightCell.defaultProfileButton.setTag(rightBroadcasterObj);
                viewHolder.rightCell.profileImage.setTag(rightBroadcasterObj);
                clickHandler.loadUserPicture(rightBroadcasterObj, viewHolder.rightCell, "viewers_list");
            } else {
                // Hides the right half when the list has an odd size and this is the last row.
                viewHolder.rightCell.cellLayout.setVisibility(View.GONE);
            }

        }
        catch (Exception e) {
            // Binding errors are printed, and the row is returned as far as it got bound.
            e.printStackTrace();
        }


        return convertView;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {

            case R.id.left_viewer_profile_layout:
            case R.id.right_viewer_profile_layout:

                // The label was set as the tag on this layout in getView.
                SliqLiveTimedLabel obj = (SliqLiveTimedLabel)view.getTag();
                clickHandler.onUserClicked(obj);
                break;



        }
    }
}
