/*
 * Shows the clips of one infotainment category, named by the categoryToWatch argument, inside the
 * host activity. Creating the view marks every clip of that category watched, sets the activity
 * title from the category code, and attaches an InfotainmentClipAdapter. A local receiver for
 * activity-player-finish, registered in onCreateView and unregistered in onDestroyView, marks the
 * reported video watched and sets adShown when the broadcast carries showit. The end of an enter
 * or exit animation clears the activity's animation-running flag.
 */
package com.selririx.android.cliyp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class InfotainmentCategoryClipsFragmnet extends BaseFragment
{

	private ListView clipsList = null;
	private InfotainmentClipAdapter adapter = null;
	String category = null;
	/**
	 * Set to true by the receiver when a finished playback reports showit.
	 */
	private boolean adShown = false;
    private BroadcastReceiver clipsReceiver;
    
	public interface ClipsCallback
	{
	}
	/**
	 * Assigned from the host activity, so that activity's type must implement the empty
	 * ClipsCallback interface for this to compile.
	 */
	ClipsCallback listener;

	 @Override
	  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	  {
	 	 listener = activity; 
	      // Requires arguments containing categoryToWatch.
	      category = getArguments().getString("categoryToWatch");

		  if ( category == null)
		  {
			  Logger2.logNotice("InfotainmentCategoryClipsFragmnet  Category is Null");
			  // With no category the fragment returns no view and the receiver below is never
			  // registered.
			  return null;
		  }
		  
	    resetBackground();
	   

	    rootView =inflater.inflate(R.layout.infotainment_clips_tab_view,container, false);
	   clipsList= (ListView)rootView.findViewById(R.id.clips_tab_list);
	    // The client instance is dereferenced here without the null check the loop below performs.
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
			// Maps known category codes to titles; an unknown code leaves the activity title as it
			// was.
			if(category.equals("ent"))
			{
				activity.titleView.setText("Entertainment");
			}
			if(category.equals("sports"))
			{
				activity.titleView.setText("Sports");
			}
			if(category.equals("news"))
			{
				activity.titleView.setText("News");
			}	
			if(category.equals("music"))
			{
				activity.titleView.setText("Music");
			}	
			if(category.equals("adventure"))
			{
				activity.titleView.setText("Adventure");
			}	
			if(category.equals("nyusu_hindi"))
			{
				activity.titleView.setText("Nyusu Hindi");
			}	
			if(category.equals("nyusu_malayalam"))
			{
				activity.titleView.setText("Nyusu Malayalam");
			}	
			activity.emptyView.setVisibility(View.GONE);
			adapter = new InfotainmentClipAdapter(activity, activity.getApplicationContext(), clips, clipsList,category);
			clipsList.setAdapter(adapter);
			// Registered on every onCreateView and unregistered in onDestroyView(), so each view has one
			// receiver.
			clipsReceiver = new BroadcastReceiver()
		    {
				
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// get all the data from the intent
					String showAd = intent.getStringExtra("infotainmentShowAd");
					String videoId = intent.getStringExtra("infotainmentVideoId");
					
					// Marks the video only when it is not yet recorded as watched.
					if(XMPPClient.getInstanse()!=null && XMPPClient.getInstanse().infotainmentVideosDataBase.isWatched(videoId)==false)
					{
						XMPPClient.getInstanse().infotainmentVideosDataBase.markWatched( videoId );
					}
					
					 // Requires the broadcast to carry infotainmentShowAd; a missing extra makes
					 // equals throw on null.
					 if ( showAd.equals("showit") )	
					 {
						adShown = true;
					 }
				}
		    };
		    
		    // Marks the played video as watched when the player finishes
		    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
					clipsReceiver,
		          new IntentFilter("activity-player-finish"));

	    return rootView;
	}
	 
	 @Override
	public final void onStop()
	{ 
		 super.onStop();
	 }

	 @Override
	public void onDestroyView()
	{
		    // Pairs with the registration in onCreateView so a recreated view does not leave an
		    // old receiver behind.
		    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(
		        		clipsReceiver);
		 super.onDestroyView();
	 }

	  @Override
	public final void onResume()
	  {
	      super.onResume();
	      // Hides the activity's hint view each time the fragment resumes.
	      activity.hintView.setVisibility(View.GONE);
	     
	  }

	  
	  @Override
	  public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	  {
	      Animation anim = null;
	      // With nextAnim 0 no animation is loaded, null is returned, and the animation-running
	      // flag is not cleared here.
	      if (nextAnim != 0) {
	          anim = AnimationUtils.loadAnimation(activity, nextAnim);
	          anim.setAnimationListener(new Animation.AnimationListener() {
	              @Override
	              public void onAnimationStart(Animation animation) {
	                  Logger2.logInfo("InfotainmentCategoryClipsFragmnet Animation started.");
	              }

	              @Override
	              public void onAnimationRepeat(Animation animation) {
	                  Logger2.logInfo("InfotainmentCategoryClipsFragmnet Animation repeating.");
	              }

	              @Override
	              public void onAnimationEnd(Animation animation) {
	                  Logger2.logInfo("InfotainmentCategoryClipsFragmnet Animation ended.");
	                  activity.setAnimationRunning(false);
	              }
	          });
	      }
	      return anim;
	  }
}
