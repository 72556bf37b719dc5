/*
 * Shows a category's infotainment clips as list rows of thumbnail and title, and opens the player
 * when a thumbnail is tapped. getView creates or recycles a row and keeps its widgets in a
 * ViewHolder. bindClip hands thumbnail loading to the shared AsyncLoader and sets the title. It
 * also stores each clip on its thumbnail view, and onClick reads the clip back from there to
 * choose a stream quality and start InfotainmentPlayerActivity with the whole clip list.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.android.util.DevUtil;
import com.selririx.infotainment.InfotainmentItem;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

final public class InfotainmentClipAdapter extends
		ArrayAdapter<InfotainmentItem> implements View.OnClickListener {
	Context context = null;
	Activity activity = null;
	ListView listView;
	ArrayList<InfotainmentVideo> clips = null;
	String category;
	com.selririx.android.phone.util.AsyncLoader imageLoader;
	/**
	 * Quality of the latest online click, sent to the player.
	 */
	private String defaultQuality = "low";

	/**
	 * The ArrayAdapter's own item list is left empty; rows come from clips, whose size getCount
	 * reports.
	 */
	InfotainmentClipAdapter(Activity activity,Context context,ArrayList<InfotainmentVideo> inputClips,ListView lv, String category) {
		super(context, R.layout.infotainment_clip_adapter);
		// A null list becomes empty, so getCount returns 0 instead of failing.
		clips = inputClips != null ? inputClips : new ArrayList<InfotainmentVideo>();
		this.activity = activity;
		this.context = context;
		listView = lv;
		this.category = category;
		imageLoader = new com.selririx.android.phone.util.AsyncLoader();
	}
	
	@Override
	public int getCount() {
		Logger2.logNotice("Video Count =  " + clips.size());
		return clips.size();
	}

	/**
	 * Caches a row's widgets and the position last bound to it; stored as the row view's tag and
	 * as the title's tag.
	 */
	public final class ViewHolder {
		public View rowView = null;
		public ImageView thumbnail = null;
		public TextView titleView = null;
		public int position = -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			ViewHolder viewHolder = null;
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(
						R.layout.infotainment_clip_adapter, null, false);
				
				// New rows in the nyusu_hindi and nyusu_malayalam categories get their own
				// placeholder image.
				if (category.equals("nyusu_hindi") || category.equals("nyusu_malayalam")) {
					ImageView img = (ImageView) view.findViewById(R.id.clip_video_content);
					img.setImageResource(R.drawable.nyusu_logo_disable);
				}
				viewHolder = new ViewHolder();

				Logger2.logInfo("viewHolder " + viewHolder);

				viewHolder.rowView = view;

				viewHolder.thumbnail = (ImageView) view
						.findViewById(R.id.clip_video_content);

				viewHolder.titleView = (TextView) view
						.findViewById(R.id.videoTitle);
				// Both views send clicks to onClick, which acts only on the thumbnail's id.
				viewHolder.thumbnail.setOnClickListener(this);
				viewHolder.titleView.setOnClickListener(this);
				viewHolder.titleView.setTag(viewHolder);
				viewHolder.position = position;
				view.setTag(viewHolder);
			} else {
				// A recycled row gets a placeholder here only when its clip has no thumbnail URL:
				// the nyusu logo for the two nyusu categories, otherwise the dillytv image.
				viewHolder = (ViewHolder) view.getTag();
				InfotainmentVideo cl = clips.get(position);
				String thumbnailUrl = cl.getThumbnailUrl();
				if(thumbnailUrl == null || thumbnailUrl.equals("")){
					if (category.equals("nyusu_hindi") || category.equals("nyusu_malayalam")) {
						viewHolder.thumbnail.setImageResource(R.drawable.nyusu_logo_disable);
					}
					else {
						viewHolder.thumbnail.setImageResource(R.drawable.dillytv);
					}
				}	
			}
			Logger2.logInfo("position = " + position + " viewHolder = " + viewHolder);
			Logger2.logError("[HACK] position = " + position + " getCount() = " + getCount());
			// Setting the position just before bindClip makes that method's position check pass
			// for this call.
			viewHolder.position = position;
			bindClip(viewHolder, position);
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return view;
	}

	/**
	 * Starts loading the thumbnail of the clip at the given position and
	 * sets its title, if the holder still shows that position.
	 */
	private void bindClip(final ViewHolder viewHolder, final int position) {
		// Returns without binding if the holder now belongs to another position.
		if (viewHolder.position != position) {
			return;
		}
		InfotainmentVideo video = clips.get(position);
		if(video != null){
			
		// onClick reads this tag to learn which clip was tapped.
		viewHolder.thumbnail.setTag(video);
		if (viewHolder.thumbnail != null) {
			// Both branches load the thumbnail with InfotainmentDownloader, and both are
			// submitted with the video id, position and submit time.
			if (video.getThumbnailUrl() != null && !video.getThumbnailUrl().equals(""))
			{
				com.selririx.android.phone.util.InfotainmentDownloader bitmapLoadTask = 
					new com.selririx.android.phone.util.InfotainmentDownloader(imageLoader,
																	  context, 
																	  viewHolder.thumbnail,
																	  video, 
																	  clips, 
																	  position);

				long submitTime = System.currentTimeMillis();
				imageLoader.submit(bitmapLoadTask, 
								  video.getVideoId(),
								  position, 
								  submitTime);
			}
			else {
				com.selririx.android.phone.util.InfotainmentDownloader infoDown = 
					new com.selririx.android.phone.util.InfotainmentDownloader(imageLoader,
																	  context, 
																	  viewHolder.thumbnail,
																	  video, 
																	  clips, 
																	  position);

				long submitTime = System.currentTimeMillis();
				imageLoader.submit(infoDown, 
								  video.getVideoId(),
								  position, 
								  submitTime);
			}
						
		}
		
		// The title is set only for a non-null clip.
		if (viewHolder.titleView != null) {
			viewHolder.titleView.setText(video.getTitle());
		}
	}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_video_content:
		{
			InfotainmentVideo video = (InfotainmentVideo) v.getTag();
			
			// On Wi-Fi the quality is "high". Otherwise the stored preference is used, falling
			// back to "low".
			SharedPreferences sharedPreferences = activity.getSharedPreferences("Cliyp", 0);
			String nonWifiQuality  = sharedPreferences.getString("infotainmentQuilityForNonWifi", "low");
			
			if (DevUtil.isNetworkConnected(activity.getApplicationContext())) {
				if (DevUtil.isWifiConnected(activity.getApplicationContext())) {
					defaultQuality = "high";
				}
				else {
					defaultQuality = nonWifiQuality;
				}
				Intent intent = new Intent();
				// CLEAR_TOP makes an existing player instance in the task come forward, closing
				// the activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(activity, InfotainmentPlayerActivity.class);
				intent.putExtra("infotainmentQuality", defaultQuality);
				intent.putExtra("infotainmentVideoURL", video.getVideoUrl());
				intent.putExtra("infotainmentCategory", video.getCategory());
				intent.putExtra("infotainmentVideoId", video.getVideoId());
				
				// The list goes in as a Serializable extra, so every InfotainmentVideo in it must
				// be serializable.
				intent.putExtra("infotainmentCateVideosList", clips);
				activity.startActivity(intent);
			}
			else {
				DevUtil.showAlertDialog(activity, activity.getResources().getString(R.string.str_error_internet_unavailable));
			}
		}
			break;
		default:
			break;
		}
	}
	
}
