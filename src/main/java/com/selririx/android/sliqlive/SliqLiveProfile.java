/*
 * Shows a live-streaming profile page, either for the current user or for another user whose id
 * arrives in the launching intent. onCreate reads the two intent extras and shows a spinner. When
 * a client instance exists, the network is up and the login status is 0, it registers itself as
 * listener and asks for the account details. onUserDetails then fills the name, picture and
 * counters and reveals the detail layout. On the user's own profile, name and photo come from the
 * local contacts database through loadMyProfile, and follower counts are saved to shared
 * preferences so onResume can show them before the server replies.
 */
package com.selririx.android.sliqlive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.sliqlive.DataStructure.SliqLiveBroadcasterUserAllDetails;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.CreateProfileActivity;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sliq.android.sliq.R;

public class SliqLiveProfile extends Activity implements View.OnClickListener,SliqLiveUserDetailsListener{

	View myCoinsView ;
	View myDiamondsView ;
	View myFollowersView ;
	View myFollowingsView ;
	View myTagsView;
	TextView broadcasterNameView;
	ImageView profileImageView ;

	SliqLiveBroadcasterUserAllDetails broadcasterDetails = null;
	String userId = null;
	/**
	 * Starts as true but is always overwritten in onCreate; Bundle.getBoolean yields false for a
	 * missing key, so an intent without the flag shows the page as someone else's profile.
	 */
	Boolean isMyProfile= true;

	/**
	 * onActivityResult matches this code to recognise the reply from the profile editor started by
	 * a click on the picture.
	 */
	private final int profileRequestCode= 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sliq_live_profile);

		isMyProfile = getIntent().getExtras().getBoolean("Is_My_Profile");
		userId= getIntent().getExtras().getString("Sliq_Live_Profile_User_Id");

		findViewById(R.id.back_btn).setOnClickListener(this);

		Boolean b =DevUtil.isNetworkConnected(this);
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.profile_detail_layout).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.description)).setVisibility(View.INVISIBLE);


		// The details request goes out only when all three conditions hold; otherwise the error
		// text replaces the spinner, no listener is registered, and the detail layout stays
		// invisible because only onUserDetails reveals it.
		if ((XMPPClient.getInstanse() != null ) && (b==true && XMPPClient.getInstanse().getLoginStatus() == 0 )) {

			XMPPClient.getInstanse().registerSliqLiveProfileListener(this);
			XMPPClient.getInstanse().getUserFullLiveAccountInfo(userId);

		} else {
			((TextView)findViewById(R.id.description)).setText(getResources().getString(R.string.failed_due_to_internet_conn));
			((TextView)findViewById(R.id.description)).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar).setVisibility(View.GONE);
		}

		myCoinsView = findViewById(R.id.sliq_live_my_coins);
		myDiamondsView = findViewById(R.id.sliq_live_my_diamonds);

		// Coins and diamonds respond to clicks, and show their arrows, only on the user's own
		// profile; for another user these views get no listener at all.
		if (isMyProfile) {

			myCoinsView.setOnClickListener(this);
			myDiamondsView.setOnClickListener(this);

			findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.arrow2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.arrow).setVisibility(View.GONE);
			findViewById(R.id.arrow2).setVisibility(View.GONE);
		}

		myFollowersView = findViewById(R.id.sliq_live_my_followers);
		myFollowersView.setOnClickListener(this);

		myFollowingsView = findViewById(R.id.sliq_live_my_followings);
		myFollowingsView.setOnClickListener(this);

		myTagsView = findViewById(R.id.sliq_live_my_tags);
		myTagsView.setOnClickListener(this);

		profileImageView = (ImageView)findViewById(R.id.img_view_broadcster_profile);
		broadcasterNameView = (TextView)findViewById(R.id.txt_sliq_live_broadcaster_info_name);

		// On the own profile a click opens the editor, otherwise the full-size viewer; onError in
		// the image callback may later remove this listener again.
		profileImageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		Logger2.logError("SliqLiveProfileonClick id = " +v.getId());

		switch(v.getId()) {

		
			case R.id.img_view_broadcster_profile:
			
				// Started for a result so that a successful edit lets onActivityResult reload the
				// name and photo shown here.
				if (isMyProfile) {
					Intent activityPChangeRegisterIntent = new Intent();
					activityPChangeRegisterIntent.setFlags(0x04000000);
					activityPChangeRegisterIntent.putExtra("profilelaunchedFrom", "Setting");
					activityPChangeRegisterIntent.setClass(SliqLiveProfile.this, CreateProfileActivity.class);

					startActivityForResult(activityPChangeRegisterIntent, profileRequestCode);
				} else {

					// Passed under the same extra key that the viewer activity reads in its
					// onCreate, so it loads this user's large picture.
					String currentUserId = userId;

					Intent sliqLiveProfileViewerIntent = new Intent();
					sliqLiveProfileViewerIntent.setFlags(0x04000000);
					sliqLiveProfileViewerIntent.putExtra("Sliq_Live_Profile_User_Id", currentUserId);
					sliqLiveProfileViewerIntent.setClass(SliqLiveProfile.this, SliqLiveProfileViewerActivity.class);
					startActivity(sliqLiveProfileViewerIntent);
				}
				break;

			case R.id.back_btn :
				finish();
				break;
			case R.id.sliq_live_my_coins: 
				Intent sliqLiveExchangeIntent = new Intent();
				sliqLiveExchangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				sliqLiveExchangeIntent.setClass(SliqLiveProfile.this, SliqLiveExchangeCoins.class);
				SliqLiveProfile.this.startActivity(sliqLiveExchangeIntent);
				break;
			case R.id.sliq_live_my_diamonds:
				SliqLiveLauncher.openChooseWallet(this);
				
				break;
			case R.id.sliq_live_my_followers:
				
				Logger2.logInfo("FullAccountInfo .... Show Followers activity");
				// The boolean selects the list: false here for followers, true for followings
				// below; both pass userId so the list belongs to the profile on screen.
				SliqLiveLauncher.openFollowUnfollow(this,false,userId);
				break;
			case R.id.sliq_live_my_followings:
				
				Logger2.logInfo("FullAccountInfo .... Show Followings  activity");
				SliqLiveLauncher.openFollowUnfollow(this,true,userId);
				break;


		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Logger2.logError(" WhyStatus enter onActivityResult  requestCode = " +requestCode + " resultCode = " +resultCode);
		switch ( requestCode) {


			case 	profileRequestCode :

				// Only a RESULT_OK reply reloads the profile; a cancelled edit leaves the current
				// name and picture in place.
				if (resultCode == Activity.RESULT_OK) {

					Bundle extras = data.getExtras();
					String proFileName = extras.getString("SliQ_NAME");
					loadMyProfile();
				}
		}

	}

	/**
	 * Looks up the current user's contact entry under a fixed id and the configured server host.
	 * The status name becomes the displayed name and the stored status photo is decoded and
	 * cropped to a circle. When no entry exists it only logs, leaving the views untouched.
	 */
	private void loadMyProfile() {
		ContactKey  myProfileContactKey = new ContactKey("123456789012345678",ServerConfig.xmppHost);
		Listing MyDetails= XMPPClient.getInstanse().friendsDataBase.getContactById(myProfileContactKey);

		if (MyDetails == null) {
			Logger2.logError(" WhyStatus MyDetails are NULLLLL");
			Logger2.logInfo("MyDetails is NULL");
		} else {

			String sliqId =MyDetails.getStatusName();


			Bitmap bm =DevUtil.decodeBitmap(MyDetails.getStatusPhoto());
			Logger2.logError(" WhyStatus MyDetails are not  NULLLLL");

			// A photo that fails to decode keeps whatever image the view already shows, while the
			// name below is still updated.
			if (bm != null) {

				Logger2.logError(" WhyStatus BM IS proper");
				Bitmap circularBitmap = DevUtil.toCircularBitmap(bm);
				profileImageView.setImageBitmap(circularBitmap);
			}

			broadcasterNameView.setText(sliqId);

		}
	}



	@Override
	public final void onUserDetails(SliqLiveBroadcasterUserAllDetails broadcasterDetails) {

		Logger2.logInfo("FullAccountInfo .... userdId =  "+ broadcasterDetails.getUserId() );
		Logger2.logInfo("FullAccountInfo .... username =  "+ broadcasterDetails.getUserName() );
		Logger2.logInfo("FullAccountInfo .... Img Path =  "+ broadcasterDetails.getThumbnailUrl() );
		Logger2.logInfo("FullAccountInfo .... profile msg =  "+ broadcasterDetails.getStatusMessage() );
		Logger2.logInfo("FullAccountInfo .... coins count =  "+ broadcasterDetails.getCoinCount() );
		Logger2.logInfo("FullAccountInfo .... diamond count =  "+ broadcasterDetails.getDiamondCount() );
		Logger2.logInfo("FullAccountInfo .... eraned coins =  "+ broadcasterDetails.getEarnedCoins() );
		Logger2.logInfo("FullAccountInfo .... followers count =  "+ broadcasterDetails.getFollowerCount() );
		Logger2.logInfo("FullAccountInfo .... following count =  "+ broadcasterDetails.getFollowingCount() );
		Logger2.logInfo("FullAccountInfo .... timestamp =  "+ broadcasterDetails.getLastBroadcastTime() );
		Logger2.logInfo("FullAccountInfo .... spent coins =  "+ broadcasterDetails.getSpentCoins() );
		Logger2.logInfo("FullAccountInfo .... Sliq Id  =  "+ broadcasterDetails.getUserName() );

		this.broadcasterDetails = broadcasterDetails;

		// The own profile uses locally stored name and photo; another user's name and thumbnail
		// come from the received details and the remote image store.
		if( isMyProfile) {
			loadMyProfile();
		} else {
 			final String userId = broadcasterDetails.getUserId();
			final String sliqId = broadcasterDetails.getUserName();

			broadcasterNameView.setText(sliqId);


			// For user id "42" this gives "42_thumb_1", and the path ends in
			// "/Live/42/42_thumb_1.jpg" under the profile bucket.
			final String thumbName = (userId + "_thumb" +"_"+ 1);
			final String thumbPath ="https://media.example/"+XMPPClient.getInstanse().xmppGetProfileBucketName()+"/Live/" + userId+ "/"+ thumbName+".jpg"; 
			Logger2.logError("giftsPopupItem : thumbPathSmall : " + thumbPath);
			final ImageView profileImage =profileImageView;
			ViewTreeObserver vto3 = profileImageView.getViewTreeObserver();
			// Loading waits for the first pre-draw, when the view has been measured, so the
			// request can resize to the real view size. The listener removes itself so the
			// download starts once, and returning true lets that draw proceed.
			vto3.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					profileImage.getViewTreeObserver().removeOnPreDrawListener(this);
					int height = profileImage.getMeasuredHeight();
					int width =  profileImage.getMeasuredWidth();

					Picasso picasso = Picasso.with(SliqLiveProfile.this);
					picasso.areIndicatorsEnabled();
					picasso.isLoggingEnabled();

					RequestCreator createRequest = picasso.load(thumbPath);
					createRequest.error(R.drawable.defaultdp_small2); 

					// Scaling to the measured size and then centre-cropping fills the view
					// completely without stretching the picture.
					createRequest.resize(width,height);
					createRequest.centerCrop();
					createRequest.tag(this);

					createRequest.into(profileImage,
							new Callback() {
						@Override
						public void onSuccess() {
							Logger2.logError("profile pic downloaded success");
						}
						@Override
						public void onError() {
							Logger2.logError("Error profile pic downloaded failed");
							// When the thumbnail cannot be loaded the picture stops reacting to
							// clicks, so the full-size viewer is not opened for it.
							if (!isMyProfile) 
								profileImageView.setOnClickListener(null);
						}
					});

					return true;

				}
			});

		}
		// Runs for both branches: spinner and error text hide, and the detail layout becomes
		// visible with the received counters.
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.description)).setVisibility(View.INVISIBLE);
		findViewById(R.id.profile_detail_layout).setVisibility(View.VISIBLE);

		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_coins)).setText(Integer.toString(broadcasterDetails.getCoinCount()));
		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_diamonds)).setText(Integer.toString(broadcasterDetails.getDiamondCount()));
		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_followers)).setText(Integer.toString(broadcasterDetails.getFollowerCount()));
		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_followings)).setText(Integer.toString(broadcasterDetails.getFollowingCount()));
		((TextView)findViewById(R.id.text_sliq_id)).setText(broadcasterDetails.getUserName());
		// Saved synchronously with commit so that onResume on a later visit shows these follower
		// and following counts before the server answers.
		if (isMyProfile) {
			SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
			SharedPreferences.Editor userValues = prefs.edit();
			userValues.putInt("myFollowersCount", broadcasterDetails.getFollowerCount());
			userValues.putInt("myFollowingsCount", broadcasterDetails.getFollowingCount());
			userValues.commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// This runs after onCreate and again on return from the coins, wallet or profile screens,
		// filling the counters from stored values on the user's own profile. onUserDetails later
		// overwrites them with the server's numbers. A missing key shows 0.
		if (!isMyProfile) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		Long myCoinBalance = prefs.getLong("myCoinBalance",0);
		Long myDiamondBalance = prefs.getLong("myDiamondBalance",0);
		int myFollowingsCount = prefs.getInt("myFollowingsCount", 0);
		int myFollowersCount = prefs.getInt("myFollowersCount", 0);

		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_coins)).setText(Long.toString(myCoinBalance));
		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_diamonds)).setText(Long.toString(myDiamondBalance));
		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_followers)).setText(Integer.toString(myFollowersCount));
		((TextView)findViewById(R.id.text_sliq_live_broadcaster_info_followings)).setText(Integer.toString(myFollowingsCount));
	}



}
