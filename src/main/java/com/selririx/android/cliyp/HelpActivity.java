/*
 * Runs a three-step help walkthrough drawn over the app, with hint layouts and two overlay holes
 * placed to match screen positions passed in the launching intent. Once the window first gains
 * focus, onWindowFocusChanged moves each hint using those coordinates and the hints' measured
 * heights, then draws the first step. updateStepViews reads currentStep to choose which hints are
 * visible, which indicator dot is enlarged and where each hole sits. The previous and next
 * buttons, the three dots and horizontal flings all change currentStep within 0..2 and redraw, and
 * the close and skip buttons finish the activity.
 */
package com.selririx.android.cliyp;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class HelpActivity extends DefaultBaseActivity
implements GestureDetector.OnGestureListener, View.OnClickListener
{
	private LinearLayout inviteLayout;
	private LinearLayout inviteSmsLayout;
	private LinearLayout searchHelpLayout;
	private LinearLayout settingsLayout;
	private LinearLayout friendDetailLayout;
	private LinearLayout callHistoryLayout;
	private LinearLayout infotainmentLayout;
	
	private View indicatorDot1;
	private View indicatorDot2;
	private View indicatorDot3;
	
	private View prevButton;
	private View nextButton;
	
	private GestureDetector gestureDetector = null;
	private OverlayWithHoleImageView hole1View;
	private OverlayWithHoleImageView hole2View;
	
	/**
	 * Guards the one-time layout in onWindowFocusChanged, which runs on every focus change;
	 * positioning is done there rather than in onCreate because it uses the hints' laid-out
	 * heights (getBottom minus getTop).
	 */
	private boolean initialized = false;
	 
	/**
	 * Index of the shown step, kept between 0 and 2; the prev and next button visibility must be
	 * kept in step with it by every path that changes it.
	 */
	private int currentStep = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.help_layout);
				
		inviteLayout = (LinearLayout) findViewById(R.id.help_invite);
		inviteSmsLayout = (LinearLayout) findViewById(R.id.help_invite_sms);
		searchHelpLayout = (LinearLayout) findViewById(R.id.search_help);
		settingsLayout = (LinearLayout) findViewById(R.id.help_settings);
		friendDetailLayout = (LinearLayout) findViewById(R.id.help_friend_detail);
		callHistoryLayout = (LinearLayout) findViewById(R.id.call_history_help);
		infotainmentLayout = (LinearLayout) findViewById(R.id.help_infotainment);
		
		indicatorDot1 = findViewById(R.id.circle1);
		indicatorDot2 = findViewById(R.id.circle2);
		indicatorDot3 = findViewById(R.id.circle3);
		
		indicatorDot1.setOnClickListener(this);
		indicatorDot2.setOnClickListener(this);
		indicatorDot3.setOnClickListener(this);
		
		prevButton = findViewById(R.id.button_prev);
		nextButton = findViewById(R.id.button_next);
		
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		View closeButton = findViewById(R.id.button_close);
		closeButton.setOnClickListener(this);
		findViewById(R.id.button_skip).setOnClickListener(this);
		
		// Fed only from onTouchEvent with this activity as listener; of its callbacks only onFling
		// does anything.
		gestureDetector = new GestureDetector(getApplicationContext(), this, new Handler());

		hole1View = (OverlayWithHoleImageView) findViewById(R.id.help_hole1);
		hole2View = (OverlayWithHoleImageView) findViewById(R.id.help_hole2);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	    
	    Logger2.logNotice("onWindowFocusChanged " + getResources().getDisplayMetrics().density );

	    // Requires the extras search_view_loc, tab_view_loc and invite_view_loc as int arrays;
	    // index 0 is read as x and index 1 as y.
	    if ( initialized == false )
	    {
		    int[] searchViewLoc = (int[]) getIntent().getExtras().get("search_view_loc");
		    
		    View view = findViewById(R.id.search_help);
		    view.setY(searchViewLoc[1]);
		        
		    int[] tabViewLoc = (int[]) getIntent().getExtras().get("tab_view_loc");
		    view = findViewById(R.id.call_history_help);
		    
		    // Lifts the call-history hint above the tab y by 1.2 times its own height, e.g. tab y
		    // 1800 and height 100 give y 1680.
		    view.setY(tabViewLoc[1]-(int)((view.getBottom() - view.getTop())*1.2));
	        
		    view = findViewById(R.id.skip_nextLayout);
		    // The skip/next row keeps its layout offset and is pushed down by the search view's y.
		    view.setY(view.getY() + searchViewLoc[1]);
		    
		    view = findViewById(R.id.button_skip);
		    view.setY(view.getY() + searchViewLoc[1]);
		        
		    view = findViewById(R.id.help_infotainment);
		    view.setY(tabViewLoc[1]-(int)((view.getBottom() - view.getTop())*1.2));
		    
		    // Right padding is half the gap between the tab x and the right screen edge; the
		    // step-2 hole later subtracts this padding.
		    view.setPadding(0, 0, (getScreenWidth() - tabViewLoc[0])/2, 0);
		        
		    view = findViewById(R.id.help_friend_detail);
		    view.setY((int)(tabViewLoc[1]-1.5*(view.getBottom() - view.getTop())));
		        
		    int[] inviteViewLoc = (int[]) getIntent().getExtras().get("invite_view_loc");
		    view = findViewById(R.id.help_invite);
		    view.setY(inviteViewLoc[1]);
	        			
	        // Place the SMS hint directly below the invite hint
	        view = findViewById(R.id.help_invite_sms);
			// Puts the SMS hint's top at the invite hint's y plus its height.
			view.setY(findViewById(R.id.help_invite).getY() + findViewById(R.id.help_invite).getBottom() - findViewById(R.id.help_invite).getTop());
	        
	        initialized = true;
	        
	        // Must come after the positioning above, since the hole coordinates are read from the
	        // hints' final x and y.
	        updateStepViews();
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent touchev) 
	{
		// Only touches that no child view consumes reach the activity and thus the gesture
		// detector.
		return gestureDetector.onTouchEvent(touchev);
	}

	private int getScreenWidth()
	{
	    // Width in pixels of the default display, used to mirror x positions and to centre holes.
	    Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    
	    return size.x;
	}
	
	/**
	 * Values of currentStep outside 0..2 change nothing here.
	 */
	private void updateStepViews()
	{
		if ( currentStep == 0 )
		{
			inviteLayout.setVisibility(View.VISIBLE);
			inviteSmsLayout.setVisibility(View.VISIBLE);
			searchHelpLayout.setVisibility(View.INVISIBLE);
			settingsLayout.setVisibility(View.INVISIBLE);
			friendDetailLayout.setVisibility(View.VISIBLE);
			callHistoryLayout.setVisibility(View.INVISIBLE);
			infotainmentLayout.setVisibility(View.INVISIBLE);
			
			// The current step's dot is 15dp, the others 10dp; setLayoutParams is called again so
			// the changed size is laid out.
			indicatorDot1.getLayoutParams().width = indicatorDot1.getLayoutParams().height = dpToPx(15);
			indicatorDot1.setLayoutParams(indicatorDot1.getLayoutParams());
			
			indicatorDot2.getLayoutParams().width = indicatorDot2.getLayoutParams().height = dpToPx(10);
			indicatorDot2.setLayoutParams(indicatorDot2.getLayoutParams());
			
			indicatorDot3.getLayoutParams().width = indicatorDot3.getLayoutParams().height = dpToPx(10);
			indicatorDot3.setLayoutParams(indicatorDot3.getLayoutParams());
			
			// x is mirrored from the right edge: width 1080 with the invite hint at x 900 gives
			// 180.
			float x = getScreenWidth() - findViewById(R.id.help_invite).getX();
			float y = findViewById(R.id.help_invite).getY();
			
			hole1View.setHole(x, y, dpToPx(50)); 
		 	// A 1px radius at the same point leaves the second hole almost invisible in this step.
		 	hole2View.setHole(x, y, 1.0f); 
		}
		else if ( currentStep == 1 )
		{
			inviteLayout.setVisibility(View.INVISIBLE);
			inviteSmsLayout.setVisibility(View.INVISIBLE);
			searchHelpLayout.setVisibility(View.VISIBLE);
			settingsLayout.setVisibility(View.INVISIBLE);
			friendDetailLayout.setVisibility(View.INVISIBLE);
			callHistoryLayout.setVisibility(View.VISIBLE);
			infotainmentLayout.setVisibility(View.INVISIBLE);
			
			indicatorDot1.getLayoutParams().width = indicatorDot1.getLayoutParams().height = dpToPx(10);
			indicatorDot1.setLayoutParams(indicatorDot1.getLayoutParams());
			
			indicatorDot2.getLayoutParams().width = indicatorDot2.getLayoutParams().height = dpToPx(15);
			indicatorDot2.setLayoutParams(indicatorDot2.getLayoutParams());
			
			indicatorDot3.getLayoutParams().width = indicatorDot3.getLayoutParams().height = dpToPx(10);
			indicatorDot3.setLayoutParams(indicatorDot3.getLayoutParams());
			
			// Both holes are horizontally centred, one at the top of the search hint and one at
			// the bottom of the call-history hint.
			hole1View.setHole(getScreenWidth()/2, searchHelpLayout.getY(), dpToPx(50));
			hole2View.setHole(getScreenWidth()/2, callHistoryLayout.getY()+callHistoryLayout.getHeight(), dpToPx(50));
		}
		else if ( currentStep == 2 )
		{
			inviteLayout.setVisibility(View.INVISIBLE);
			inviteSmsLayout.setVisibility(View.INVISIBLE);
			searchHelpLayout.setVisibility(View.INVISIBLE);
			settingsLayout.setVisibility(View.VISIBLE);
			friendDetailLayout.setVisibility(View.INVISIBLE);
			callHistoryLayout.setVisibility(View.INVISIBLE);
			infotainmentLayout.setVisibility(View.VISIBLE);
			
			indicatorDot1.getLayoutParams().width = indicatorDot1.getLayoutParams().height = dpToPx(10);
			indicatorDot1.setLayoutParams(indicatorDot1.getLayoutParams());
			
			indicatorDot2.getLayoutParams().width = indicatorDot2.getLayoutParams().height = dpToPx(10);
			indicatorDot2.setLayoutParams(indicatorDot2.getLayoutParams());
			
			indicatorDot3.getLayoutParams().width = indicatorDot3.getLayoutParams().height = dpToPx(15);
			indicatorDot3.setLayoutParams(indicatorDot3.getLayoutParams());
			
			hole1View.setHole(settingsLayout.getX() + settingsLayout.getWidth(), settingsLayout.getY(), dpToPx(50));
			// Hole sits at the bottom of the infotainment hint, at its right edge less the right
			// padding set during positioning.
			hole2View.setHole(infotainmentLayout.getX() + infotainmentLayout.getWidth() - infotainmentLayout.getPaddingRight(), infotainmentLayout.getY()+ infotainmentLayout.getHeight(), dpToPx(50));
		}
	}

	/**
	 * Truncates rather than rounds: at density 2.75, 15dp is 41.25 and becomes 41.
	 */
	private int dpToPx(int dp)
	{
	    float density = getResources().getDisplayMetrics().density;
	    return (int)((float)dp * density);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.button_close:
			case R.id.button_skip:
				finish();
				break;
	
			case R.id.button_prev:
				showPreviousStep();
				break;
	
			case R.id.button_next:
				showNextStep();
				break;
	
			case R.id.circle1:
			case R.id.circle2:
			case R.id.circle3:
				// Dots jump straight to their step, so the prev/next visibility is set here
				// because showPreviousStep and showNextStep are bypassed.
				currentStep = v.getId() == R.id.circle1 ? 0 : (v.getId() == R.id.circle2 ? 1 : 2);
				prevButton.setVisibility(currentStep == 0 ? View.GONE : View.VISIBLE);
				nextButton.setVisibility(currentStep == 2 ? View.GONE : View.VISIBLE);
				updateStepViews();
				break;
		}
	}

	private void showPreviousStep()
	{
		// Does nothing on the first step, keeping currentStep from going below 0.
		if ( currentStep > 0 )
		{
			currentStep -= 1;
			
		    nextButton.setVisibility(View.VISIBLE);
			
			if ( currentStep == 0 )
			{
				prevButton.setVisibility(View.GONE);
			}
			
			updateStepViews();
		}
	}
	
	private void showNextStep()
	{
		// Stops at step 2, the last one.
		if ( currentStep < 2 )
		{
			currentStep += 1;
			
		    prevButton.setVisibility(View.VISIBLE);
			
			if ( currentStep == 2 )
			{
				nextButton.setVisibility(View.GONE);
			}
			
			updateStepViews();
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3)
	{
		boolean result = false;
	    // Differences are start minus end, so a positive diffX means the finger moved left, which
	    // advances; e.g. start x 800 and end x 500 give 300 and the next step.
	    final float diffY = arg0.getY() - arg1.getY();
	    final float diffX = arg0.getX() - arg1.getX();
	    
	    if (Math.abs(diffX) > Math.abs(diffY)) 
	    {
	        // Needs over 100px of travel and a horizontal velocity above 100 px/s in either
	        // direction.
	        if (Math.abs(diffX) > 100 && Math.abs(arg2) > 100) 
	        {
	            if (diffX > 0) 
	            {
	            	showNextStep();
	            }
	            else 
	            {
	            	showPreviousStep();
	            }
	        }
	        
	        // Any mostly horizontal fling is reported as handled, including ones below the
	        // thresholds.
	        result = true;
	    }

		return result;
	}

	@Override
	public void onLongPress(MotionEvent arg0){}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0){}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}
}
