/*
 * Backs the list of live-stream notifications in the main activity's drawer. The adapter owns a
 * Handler bound to itself, and each SliqLiveNotificationModel it creates loads the list on a
 * background thread. The model posts what=1 through that handler to show the loading indicator,
 * and what=2 to hide it and refresh the rows. Each row shows the broadcaster name, a CDN
 * thumbnail, the location, and either the elapsed live time or "Ended". Tapping a live row marks
 * the stream seen, clears its notification and opens the broadcast session.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class SliqLiveNotificationAdapter extends BaseAdapter implements Callback, OnClickListener
{

    SliqLiveNotificationModel model = null;
	Context context;
	MainFragmentActivity activity;
	/**
	 * When true, each what=2 message also asks the activity to refresh the stream statuses.
	 */
	boolean reloadOnLoad = false;
	Handler handler;

	public SliqLiveNotificationAdapter(Context context, MainFragmentActivity activity)
	{

		Logger2.logNotice("SliqLiveNotification --- Notification Drawer Adapter intiated");

		this.context  = context;
		this.activity = activity;
        // The Handler binds to the constructing thread's Looper, so handleMessage runs on that
        // thread, and the constructor must be called on a thread that has one.
        this.handler = new Handler(this);
		// Loading starts at once; until what=2 arrives, getCount returns 0 because the model
		// starts with an empty list.
		model = new SliqLiveNotificationModel(handler);
	}

	public final void reloadNotifications(boolean reloadOnLoad) {
		this.reloadOnLoad = reloadOnLoad;


        if(handler!=null)
        {
            // Replaces the model. The old model's thread may still post its messages to the same
            // handler.
            model = new SliqLiveNotificationModel(handler);
        }

        else
        {
            Logger2.logNotice("SliqLiveNotification ---FIXME can not reinitiate the notification model.. handler is null");
        }
	}
	
	@Override
	public final int getCount()
	{
		return model.getCount();
	}

	private SliqLiveUserProfile getNotification(int index)
	{
		return model.getNotification(index);

	}

	@Override
	public final long getItemId(int position)
	{
		Logger2.logNotice("SliqLiveNotification ---get Item Id is Called .....");
		// The position is used as the id, so ids are not stable across reloads.
		return (long) position;
	}

	@Override
	public final Object getItem(int index)
	{
		return getNotification(index);
	}

	public final List<SliqLiveUserProfile> getNotifications()
    {
        return model.getNotifications();
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		View row = convertView;
		final SliqLiveUserProfile notification = this.getNotification(position);

		// A holder is created only when a new row is inflated. The row and each of its four child
		// views get the holder as their tag, so onClick can find the position from whichever view
		// was tapped.
		if (row == null)
		{

			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.notification_item, parent, false);

			holder = new ViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.sliq_live_txt_title);
			holder.thumbView = (ImageView) row.findViewById(R.id.img_view);
			holder.durationView = (TextView) row.findViewById(R.id.txt_duration);
			holder.locationView = (TextView) row.findViewById(R.id.sliq_live_txt_location);
		    holder.rowView		= row;
		    holder.rowView.setOnClickListener(this);
		    holder.titleView.setOnClickListener(this);
		    holder.thumbView.setOnClickListener(this);
		    holder.durationView.setOnClickListener(this);
		    holder.locationView.setOnClickListener(this);


			row.setTag(holder);
			holder.locationView.setTag(holder);
			holder.durationView.setTag(holder);
			holder.thumbView.setTag(holder);	
			holder.titleView.setTag(holder);	
			

		}
		else
		{
		    holder = (ViewHolder) row.getTag();

		}

		holder.titleView.setText(notification.getBroadcasterName());
	
		final String profileId     = notification.getBroadcasterId();
		String tempPath;
		String fileName;

		// The thumbnail path is the CDN host, the bucket, Live, the profile id, and then the file
		// name. For example, id 42 gives Live/42/42_thumb_1.jpg.
		tempPath = "https://media-cdn.example/"+ XMPPClient.getInstanse().xmppGetProfileBucketName() + "/Live/" + profileId + "/";
		
		fileName = profileId + "_thumb_1";

		
		final String thumbPathSmall = tempPath + fileName +".jpg";

		Logger2.logInfo("giftsPopupItem : thumbPathSmall : " + thumbPathSmall);
		
		final ImageView tempImg = holder.thumbView;
		
		// Load the thumbnail once the view has been measured so it can be resized to fit
		tempImg.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
			 
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so each bind loads the image
                // once, after the view has a measured size to resize to.
                tempImg.getViewTreeObserver().removeOnPreDrawListener(this);
 
                int height = tempImg.getMeasuredHeight();
                int width = tempImg.getMeasuredWidth() ;
                
                Picasso mPicasso = Picasso.with(context);
                mPicasso.areIndicatorsEnabled();
                mPicasso.isLoggingEnabled();
                mPicasso.load(thumbPathSmall)
                .error(R.drawable.defaultdp_small).resize(width, height).centerCrop()
                .tag(this)
                .into(tempImg);
                
                return true;
            }
        });
		


		// Only a status of 1 is treated as live; any other value shows "Ended" and hides the timer
		// icon.
		if(notification.getStreamStatus()==1)
		{
			// Both values are in seconds since the epoch.
			long curTimestamp = System.currentTimeMillis()/1000;
			long duration =  curTimestamp - notification.getTimeStamp();
			Logger2.logNotice("SliqLiveNotification --- curr Time = " + System.currentTimeMillis() + " noti duration = " + notification.getTimeStamp() + " Diff = "  + duration);
			
			
			// For example, a duration of 3725 gives 1 hour, (3725 - 3600) / 60 = 2 minutes and
			// 3725 - 3720 = 5 seconds, which shows as "1h:2m:5s". Zero parts are left out, so 3605
			// shows as "1h:5s" and 0 shows an empty string.
			int hours     = (int)(duration/(3600));
			int minutes   = (int)((duration-(hours*60*60))/60);
			int seconds   = (int)(duration-(hours*60*60 + minutes*60));
			String stringDuration = "";

			if(hours > 0)
			{
				stringDuration = stringDuration + Integer.toString(hours) + "h:";
			}

			if(minutes > 0)
			{
				stringDuration = stringDuration + Integer.toString(minutes) + "m:";
			}


			if(seconds > 0)
			{
				stringDuration = stringDuration + Integer.toString(seconds) + "s";
			}
			
			holder.durationView.setText(stringDuration);
			
			View countDrawable = row.findViewById(R.id.img_timer);
			countDrawable.setVisibility(View.VISIBLE);
			
		}
		else
		{
			View countDrawable = row.findViewById(R.id.img_timer);
			countDrawable.setVisibility(View.GONE);
			holder.durationView.setText("Ended");
		}
		
		holder.locationView.setText(notification.getLocation());
		// Stores the current position so that clicks on a recycled row map to the item it now
		// shows.
		holder.position = position;
		return row;
	}

	private final class ViewHolder
	{
		public View    rowView;
		public TextView titleView;
		public TextView locationView;
		public TextView durationView;
		int position;
		public ImageView thumbView;
	}

	@Override
	public boolean handleMessage(Message msg)
	{

	// The what codes match the model's messages: 1 means loading has started, 2 means the data is
	// ready.
	switch(msg.what)
	{
		case 1:
			Logger2.logNotice("SliqLiveNotification --- Fetching Notification List");
		
			activity.findViewById(R.id.notification_loading).setVisibility(View.VISIBLE);
			break;
	
		case 2:
			Logger2.logNotice("SliqLiveNotification --- Update Notification data");
			
			activity.findViewById(R.id.notification_loading).setVisibility(View.GONE);
			notifyDataSetChanged();
			if(reloadOnLoad)
			{
				activity.refreshNotificationStreamStatus();
			}
			break;
	}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}


		
	@Override
	public final void onClick(View v)
	{
		
		// The tag was set in getView to this row's ViewHolder on the row and on each of its four
		// child views.
		ViewHolder holder = (ViewHolder) v.getTag();
		
		switch (v.getId())
		{
	
			// Only these four child ids open a stream; any other clicked view id falls to default
			// and does nothing.
			case R.id.img_view:
			case R.id.sliq_live_txt_title:
			case R.id.txt_duration:
			case R.id.sliq_live_txt_location:
	
			final SliqLiveUserProfile notification = getNotification(holder.position);
	
				// Clicks on an ended stream are ignored.
				if(notification.getStreamStatus()==1)
				{
					SliqLiveBroadcasterStream stream = new SliqLiveBroadcasterStream();
					stream.setBroadcasterId(notification.getBroadcasterId());
					stream.setBroadcasterName(notification.getBroadcasterName());
					stream.setStreamId(notification.getStreamId());
					stream.setTimeStamp(notification.getTimeStamp());
					stream.setTitle(notification.getTitle());
					

					// The stream is marked seen in the database before its notification is cleared
					// and the session is opened with the application context.
					XMPPClient.getInstanse().friendsDataBase.versionTable.markSeen(notification.getStreamId());
					
					Logger2.logNotice("ClearNotification App Noti ......From   "+ notification.getBroadcasterName());
					DiamondWallet.clearNotification(context, notification.getBroadcasterId());
					SliqLiveLauncher.openBroadcastSession(context.getApplicationContext(), stream);
				}
	
				break;
				
			default:
				break;
		}
	
	}
}
