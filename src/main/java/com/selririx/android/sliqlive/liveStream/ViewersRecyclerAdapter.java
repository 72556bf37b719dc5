/*
 * Binds a list of viewer labels to RecyclerView items, one profile view per viewer. Each item
 * shows the viewer's initials on a button, and the callback loads the picture. The list is kept by
 * reference, so the caller's changes appear on the next bind or count. Clicks on any of the three
 * views in an item reach onClick, which passes that view's tagged label to onUserClicked.
 */
package com.selririx.android.sliqlive.liveStream;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.selririx.android.sliqlive.DataStructure.SliqLiveTimedLabel;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public final class ViewersRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Activity activity = null;
    private ArrayList<SliqLiveTimedLabel> viewers = null;
    private StreamEventCallback itemListener = null;
    /**
     * Points to this adapter itself and is attached to every bound item's views.
     */
    private View.OnClickListener clickListener = null;

    public ViewersRecyclerAdapter(Activity activity, ArrayList<SliqLiveTimedLabel> viewers, StreamEventCallback itemListener) {

        this.activity = activity;
        this.viewers = viewers;
        this.itemListener = itemListener;
        clickListener = this;
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so layout params come from the
        // RecyclerView while it attaches the view itself.
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_stream_profile_view, parent, false);
        // Logs a constant 0 because getItemViewType is not overridden and every item uses one
        // type.
        Logger2.logInfo("check345 viewType = " + 0);
        return new ViewersItemHolder(view);

    }

    public final class ViewersItemHolder extends RecyclerView.ViewHolder {

        public Button nameButton = null;
        public ImageButton profileImage = null;
        public View itemLayout = null;

        public ViewersItemHolder(View v) {
            super(v);
            nameButton = (Button) v.findViewById(R.id.btn_stream_default_profile);
            profileImage = (ImageButton) v.findViewById(R.id.img_stream_profile);
            itemLayout = v.findViewById(R.id.stream_profile_layout);
        }



    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewersItemHolder viewHolder = (ViewersItemHolder)holder;
        Logger2.logInfo("check345 position = " + position);
        // Valid because getItemCount reports viewers.size(), so position stays below the list
        // size.
        SliqLiveTimedLabel tag = viewers.get(position);

        String Initials = DevUtil.getInitials(tag.getValue());
        viewHolder.nameButton.setText(Initials);
        viewHolder.nameButton.setOnClickListener(clickListener);
        viewHolder.profileImage.setOnClickListener(clickListener);
        viewHolder.itemLayout.setOnClickListener(clickListener);
        // All three views carry the same label, so onClick gets it whichever one is tapped.
        viewHolder.nameButton.setTag(tag);
        viewHolder.profileImage.setTag(viewers.get(position));
        viewHolder.itemLayout.setTag(viewers.get(position));

        // The item holder is passed so the callback can fill profileImage, with "viewer" as the
        // context string.
        itemListener.loadUserPicture(tag, viewHolder, "viewer");
    }

    @Override
    public final int getItemCount() {
        Logger2.logInfo("count = " + viewers.size());
        return viewers.size();
    }

    @Override
    public final void onClick(View v) {

        Logger2.logInfo("v id = " + v.getId());
        switch (v.getId()) {
            case R.id.btn_stream_default_profile:
            case R.id.img_stream_profile:
            case R.id.stream_profile_layout:
                // The label was set as the tag in onBindViewHolder.
                SliqLiveTimedLabel data = (SliqLiveTimedLabel) v.getTag();
                itemListener.onUserClicked(data);

                break;
        }
    }
}
