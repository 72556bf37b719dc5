/*
 * Shows a broadcaster's details from the broadcaster_stream parcelable extra and links each row to
 * another screen through SliqLiveLauncher. onCreate builds the screen only when that extra is
 * present; otherwise no layout is set. The counters get fixed text, and the diamonds row opens the
 * streaming-end screen with fixed values. The profile picture is loaded with Picasso once the
 * image view has been measured, and the tags row hands the stream's tag list to
 * SliqLiveBroadcasterTagsActivity.
 */
package com.selririx.android.sliqlive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterStream;
import com.selririx.android.uicommons.CircleImageView;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SliqLiveBroadcasterInfoActivity extends BaseActivity {

	/**
	 * Non-null only when the extra was present; openBroadcasterTags and the pre-draw image loader
	 * read it after onCreate returns.
	 */
	private SliqLiveBroadcasterStream broadcasterStream;
	
	private TextView nameView;
	private CircleImageView profileImage;
	private TextView coinsView;
	private TextView diamondsView;
	private TextView followersView;
	private TextView followingsView;
	private TextView tagsView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    
		Intent intent = this.getIntent();
		// getExtras must return a bundle, since getParcelable is called on it before the null
		// check below.
		broadcasterStream = intent.getExtras().getParcelable("broadcaster_stream");
	    
		// Without the extra, no content view is set and no listeners are attached.
		if(broadcasterStream != null) {
			setContentView(R.layout.sliq_live_broadcaster_info_activity);
		    
			initActionBar(this);
		    toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		    titleView.setText(R.string.str_detail_info);
		    backButton.setVisibility(View.VISIBLE);
	        
		    
		    nameView = (TextView)findViewById(R.id.txt_sliq_live_broadcaster_info_name);
		    profileImage = (CircleImageView)findViewById(R.id.img_view_broadcster_profile);
		    coinsView = (TextView)findViewById(R.id.text_sliq_live_broadcaster_info_coins);
		    diamondsView = (TextView)findViewById(R.id.text_sliq_live_broadcaster_info_diamonds);
		    followersView = (TextView)findViewById(R.id.text_sliq_live_broadcaster_info_followers);
		    followingsView = (TextView)findViewById(R.id.text_sliq_live_broadcaster_info_followings);
		    tagsView = (TextView)findViewById(R.id.text_sliq_live_broadcaster_info_tags);
		    
		    Logger2.logNotice("ProfileInfoAct ... Create info activity");
		    // Set OnClickListeners.
		    findViewById(R.id.sliq_live_broadcaster_info_coins).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Logger2.logNotice("ProfileInfoAct ... coin activity");				    
				    SliqLiveLauncher.openChooseWallet(SliqLiveBroadcasterInfoActivity.this);
				}
			});		    
		    
		    findViewById(R.id.sliq_live_broadcaster_info_diamonds).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo endStreamInf = new SliqLiveStreamingEndActivity.SliqLiveStramingEndInfo();
					// The duration is 2*60, that is 120, passed with fixed coin, heart and view
					// counts to the end screen.
					endStreamInf.duration = 2*60;
					endStreamInf.coins = 444;
					endStreamInf.hearts = 123;
					endStreamInf.userViews = 4456;
					
					SliqLiveLauncher.openStreamingEnd(SliqLiveBroadcasterInfoActivity.this, endStreamInf);
				}
			});		    
		    
		    findViewById(R.id.sliq_live_broadcaster_info_followers).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Open follow/unfollow activity
					SliqLiveLauncher.openFollowUnfollow(SliqLiveBroadcasterInfoActivity.this, false, "");
				}
			});
		    
		    // The followers row passes false and this row passes true as the second argument; both
		    // pass an empty string as the third.
		    findViewById(R.id.sliq_live_broadcaster_info_followings).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Open follow/unfollow activity
					SliqLiveLauncher.openFollowUnfollow(SliqLiveBroadcasterInfoActivity.this, true, "");
				}
			});
		    
		    findViewById(R.id.sliq_live_broadcaster_info_tags).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openBroadcasterTags();
				}
			});
		    // Set text parameters from collected information
			nameView.setText(broadcasterStream.getTitle());
			coinsView.setText("4444");
			diamondsView.setText("1001");
			followersView.setText("1002");
			followingsView.setText("1003");
			tagsView.setText("1004");
			
			// getThumb must not return null, because isEmpty is called on it directly.
			if ((broadcasterStream != null) && !broadcasterStream.getThumb().isEmpty()) {
				/*
				 * Set the image view to the thumb nail of the broadcaster
				 */
				/*
				 * Make sure we draw the image only once after view is measured
				 * Otherwise, we have to make sure that if it is not sized, we do not
				 * load the image (resource intensive) now and then rescale it once
				 * more - might lead to crash with out of memory  
				 */
				ViewTreeObserver profileImgViewOb = profileImage.getViewTreeObserver();
				profileImgViewOb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						
						// The listener removes itself first so the load runs on the first draw
						// only. The measured size feeds resize so the image is decoded at view
						// size, and returning true lets that frame draw.
						profileImage.getViewTreeObserver().removeOnPreDrawListener(this);
						int height = profileImage.getMeasuredHeight();
						int width = profileImage.getMeasuredWidth();
						
						Picasso imageLoader = Picasso.with(getBaseContext());
						imageLoader.areIndicatorsEnabled();
						imageLoader.isLoggingEnabled();
						imageLoader.load(broadcasterStream.getThumb())
						.noFade()
						.error(R.drawable.error)
						.centerCrop()
						.resize(width, height)
						.tag(this)
						.into(profileImage);
						
						return true;
					}
				});
			}
			else {
				// Used when the stream has no thumb address.
				profileImage.setImageResource(R.drawable.defaultdp_small2);
			}
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}
	
	final void openBroadcasterTags() {
		
		ArrayList<String> nameStringArray = broadcasterStream.getTags();
		Intent intent = new Intent();
		// With CLEAR_TOP, an existing tags activity in the task is brought forward and the
		// activities above it are closed, instead of another instance being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, SliqLiveBroadcasterTagsActivity.class);
		
		intent.putStringArrayListExtra("broadcast_tags_list", nameStringArray);
        
        startActivity(intent);
	}
}
