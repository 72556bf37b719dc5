/*
 * Activity version of the category clips screen: it reads categoryToWatch from the intent, marks
 * all of that category's clips watched, sets the toolbar title and shows the clip list. A local
 * receiver for activity-player-finish, registered in onCreate and unregistered in onDestroy, marks
 * the finished video watched and records when an ad should follow. When the window regains focus
 * after such a broadcast, the rating prompt may be shown once and the flag is reset.
 */
package com.selririx.android.cliyp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.android.util.RatingPrompt;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class InfotainmentClipsActivity extends BaseActivity {

	private ListView clipsList = null;
	private InfotainmentClipAdapter adapter = null;
	String category = null;
	private boolean adShown = false;
    private BroadcastReceiver clipsReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Requires a categoryToWatch string in the launching intent's extras.
		category = this.getIntent().getExtras().getString("categoryToWatch");

		  if ( category == null)
		  {
			  Logger2.logNotice("InfotainmentCategoryClipsFragmnet FIXME Category is Null");
			  // Returning here skips setContentView and the receiver registration, so the activity
			  // shows no content.
			  return;
		  }
		  
			setContentView(R.layout.infotainment_clips_tab_view);
			  initActionBar(this);
			  toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
	   
			  clipsList= (ListView)findViewById(R.id.clips_tab_list);
	   
	    // The client instance is dereferenced here without a null check, unlike inside the loop.
	    ArrayList<InfotainmentVideo> clips = XMPPClient.getInstanse().infotainmentVideosDataBase.getVideosByCategory(category);
			
			Logger2.logNotice("InfotainmentCategoryClipsFragmnet  Clips View : Mark All Videos Watched..");
			if(clips!=null)
			{
				for(int i=0;i<clips.size();i++)
				{
					if(XMPPClient.getInstanse()!=null)
					{
						XMPPClient.getInstanse().infotainmentVideosDataBase.markWatched( clips.get(i).getVideoId() );
					}
				}
			}
			if(category.equals("ent"))
			{
				titleView.setText("Entertainment");
			}
			if(category.equals("sports"))
			{
				titleView.setText("Sports");
			}
			if(category.equals("news"))
			{
				titleView.setText("News");
			}	
			if(category.equals("music"))
			{
				titleView.setText("Music");
			}	
			if(category.equals("adventure"))
			{
				titleView.setText("Adventure");
			}	
			// The two regional categories use native-script titles written as Unicode escapes;
			// other unknown codes leave the title unchanged.
			if(category.equals("nyusu_hindi"))
			{
				titleView.setText("\u0939\u093f\u0928\u094d\u0926\u0940 \u0928\u094d\u092f\u0942\u091c");
			}	
			if(category.equals("nyusu_malayalam"))
			{
				titleView.setText("\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02 \u0d35\u0d3e\u0d7c\u0d24\u0d4d\u0d24\u0d15\u0d7e");
			}	
			backButton.setVisibility(View.VISIBLE);
			
			adapter = new InfotainmentClipAdapter(this, getApplicationContext(), clips, clipsList,category);
			
			clipsList.setAdapter(adapter);
			// Marks the reported video watched only when it is not already, and sets adShown when
			// infotainmentShowAd equals showit.
			clipsReceiver = new BroadcastReceiver()
		    {
				
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// get all the data from the intent
					String showAd = intent.getStringExtra("infotainmentShowAd");
					String videoId = intent.getStringExtra("infotainmentVideoId");
					
					if(XMPPClient.getInstanse()!=null && XMPPClient.getInstanse().infotainmentVideosDataBase.isWatched(videoId)==false)
					{
						XMPPClient.getInstanse().infotainmentVideosDataBase.markWatched( videoId );
					}
					
					 if ( showAd.equals("showit") )	
					 {
						adShown = true;
					 }
				}
		    };
		    
		    // Marks the played video as watched when the player finishes
		    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(clipsReceiver,new IntentFilter("activity-player-finish"));
	    
	}
	 
	 @Override
		public void onDestroy()
		{ 
			 super.onDestroy();
			    // Unregisters the receiver registered in onCreate.
			    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
			        		clipsReceiver);
		 }

	 
	  @Override
	  public void onResume()
	  {
		  super.onResume();
	  }
	  
	  @Override
	public void onWindowFocusChanged(boolean windowFocus)
	  {
		super.onWindowFocusChanged(windowFocus);
		    // Focus returns when the player is closed; the prompt is offered only if a showit
		    // broadcast arrived, and clearing adShown keeps it to once per such broadcast.
		    if (adShown)
		    {
		      if (RatingPrompt.shouldShowRatePrompt(this))
		      {
		        RatingPrompt.showRatePrompt(this);
		      }
		      Logger2.logNotice("CATEINFOSHOWAD  InfoCateClipsFragment calling afterWatchingVideo --------");
		      adShown = false;
		     
		    }
	  }
}
