/*
 * Screen shown when a call ends. It reads the call's outcome from the launching intent's extras
 * and shows the caller name, a status message chosen from error codes, the duration, data usage,
 * wallet balance and the contact's picture. onCreate sets up the views, the contact key and a
 * Handler, then posts a runnable that finishes the activity after finishDelayMillis. onResume
 * relies on that contact key and does the per-outcome rendering. Button taps either close the
 * screen or pass the contact extras to the media-message or chat-history screen, and
 * onActionWithValue sends a chosen emoticon to the same contact. The intent must carry extras,
 * since every read goes through getExtras() without a null check.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.contacts.TemplateMessageAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.RatingPrompt;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class CallActivityDisconnect extends DefaultBaseActivity implements
		View.OnClickListener,ActionListener {

	private String callerName = null;
	private int errorCode = 0; // default to Error success.
	private String statusText = null;
	private long elapsedMillis = 0;
	private double downloadedBytes = 0;
	private double uploadedBytes = 0;
	private boolean active = false;
	/**
	 * Delay that onCreate passes to postDelayed for finishRunnable; 5000 closes the screen five
	 * seconds after creation unless it finishes earlier.
	 */
	private int finishDelayMillis = 5000; // millis
	private int retryDelayMillis = 1000; // millis
	private Runnable finishRunnable;
	private Runnable pendingRunnable;
	private Handler handler;
	private Activity hostActivity = null;
	private InterstitialAdManager callEndHandler = null;
	private ListView messageList = null;
	private TemplateMessageAdapter callStateTracker = null;
	/**
	 * The contact the call was with, built in onCreate from the profile extras. onResume uses it
	 * to look up the contact, and onActionWithValue uses it as the emoticon recipient.
	 */
	ContactKey contactKey = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_activity_disconnect);
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout1);
		ll.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		// Both panels start hidden; onResume later makes the data usage panel visible.
		findViewById(R.id.video_message_layout).setVisibility(View.GONE);
		findViewById(R.id.data_usage_stats_layout).setVisibility(View.GONE);
		SharedPreferences store = getSharedPreferences("Cliyp",
				MODE_PRIVATE);
		// The stored version is parsed with Integer.parseInt, so it must be a numeric string. The
		// default "0" leaves the message button hidden, while any value above 0, such as "2",
		// shows it.
		String emoticonUpdateVersionNumber = store.getString(
				"emoticonVerion", "0");
		if (Integer.parseInt(emoticonUpdateVersionNumber) > 0) {
			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.VISIBLE);
			Logger2.logNotice("EmoticonVer --- call Disc Visible = "+emoticonUpdateVersionNumber);
		} else {
			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(View.GONE);
			Logger2.logNotice("EmoticonVer --- call Disc Gone = "+emoticonUpdateVersionNumber);
		}

		FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_yes));
		FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_no));
		FontHelper.setRobotoRegular((Button) findViewById(R.id.btn_ok));

		((Button) findViewById(R.id.btn_yes)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_no)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.rejectCallWithMsgBtn)).setOnClickListener(this);
		
		float currentBalance = store.getFloat("currentWalletBalance", 0.0f);
		boolean applicableCashback = store.getBoolean("applicableWalletCashback",	false);
		boolean offlineGiftsUpdated = getIntent().getExtras().getBoolean("keyCallWalletUpdated", false);
		Logger2.logInfo("KEY_CURRENT_WALLET_BALANCE currentBalance = " + currentBalance);

		// on network type 3 the balance is shown only when the wallet was updated
		if (applicableCashback && ((NetworkStateListener.getInstance(CallActivityDisconnect.this).getActiveNetworkType() != 3)|| offlineGiftsUpdated)) {
			findViewById(R.id.txt_wallet_balance).setVisibility(View.VISIBLE);
			// A zero balance uses the normal string; only values below 0 use the negative-balance
			// string.
			if (currentBalance >= 0)
				((TextView) findViewById(R.id.txt_wallet_balance)).setText(String.format(getResources().getString(R.string.str_call_end_wallet_balance),currentBalance));
			else
				((TextView) findViewById(R.id.txt_wallet_balance)).setText(String.format(getResources().getString(R.string.str_call_end_wallet_negitive_balance),currentBalance));
		} else {
			findViewById(R.id.txt_wallet_balance).setVisibility(View.GONE);
		}
		String profileContactId 		= getIntent().getExtras().getString("profileContactId");
		String profileContactHost 		= getIntent().getExtras().getString("profileContactHost");
        String groupId = getIntent().getExtras().getString("profileContactGroupId");
		contactKey = new ContactKey(profileContactId, profileContactHost,groupId);
		handler = new Handler();
		Logger2.logInfo("CallActivityDisconnect onCreate()");

		hostActivity = CallActivityDisconnect.this;
		// Posted once here and not again in onResume, so the five second timer runs from creation,
		// not from each return to the screen.
		finishRunnable = new Runnable() {
			public void run() {
				Logger2.logNotice("TAG Finish Call End After 5Sec");
				CallActivityDisconnect.this.finish();
			}
		};
		handler.postDelayed(finishRunnable, finishDelayMillis);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// OK and No both just close the screen.
		case R.id.btn_ok:
		case R.id.btn_no:
			finish();
			break;
		// Yes opens the media message composer for the same contact, forwarding the contact, media
		// message and photo extras, and then closes this screen; showCallHistoryLast is always
		// passed as false.
		case R.id.btn_yes:
			Intent intentProfile = new Intent();
			intentProfile.setClass(CallActivityDisconnect.this,	CreateMediaMessage.class);
			intentProfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK	| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			/* Send Contact Id and Contact Host to Create Media Message Activity */
			intentProfile.putExtra("profileContactId", getIntent().getExtras().getString("profileContactId"));
			intentProfile.putExtra("profileContactHost", getIntent().getExtras().getString("profileContactHost"));
            intentProfile.putExtra("profileContactGroupId", getIntent().getExtras().getString("profileContactGroupId"));
			
			intentProfile.putExtra("mediaMessageId", getIntent().getExtras().getString("mediaMessageId"));
			intentProfile.putExtra("mediaMessageIsAudio", getIntent().getExtras().getBoolean("mediaMessageIsAudio"));
			intentProfile.putExtra("showCallHistoryLast", false);
			intentProfile.putExtra("profileContactPhotoPath", getIntent().getExtras().getString("profileContactPhotoPath"));

            startActivity(intentProfile);

			finish();
			break;
		// Opens chat history for the contact and passes the caller name extra as the nickname;
		// unlike the other buttons, this branch does not call finish().
		case R.id.rejectCallWithMsgBtn:
			  handler.removeCallbacks(pendingRunnable);
				
				Intent intent = new Intent(); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(CallActivityDisconnect.this,ChatHistoryActivity.class);
				intent.putExtra("profileContactId", getIntent().getExtras().getString("profileContactId"));
				intent.putExtra("profileContactHost", getIntent().getExtras().getString("profileContactHost"));
				intent.putExtra("profileContactNickName",getIntent().getExtras().getString("keyCallUserName"));
			    intent.putExtra("profileContactGroupId", getIntent().getExtras().getString("profileContactGroupId"));
			    intent.putExtra("profileContactPhotoPath", getIntent().getExtras().getString("profileContactPhotoPath"));
				startActivity(intent);
				
				
			break;
		// Only hides the template panel; the screen stays open.
		case R.id.template_cancel_button:
			   findViewById(R.id.template_message_view_call_disc).setVisibility(View.GONE);
			break;
		}

	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			
			// While the template panel is visible, Back only hides it, and the event counts as
			// handled because result stays true.
			if(findViewById(R.id.template_message_view_call_disc)!=null && findViewById(R.id.template_message_view_call_disc).getVisibility() == View.VISIBLE){
				findViewById(R.id.template_message_view_call_disc).setVisibility(View.GONE);
				break;
			}
			 Logger2
			.logError("CallActivityDisconnect  CallActivityNew KEYCODE_BACK");
			// otherwise fall through to the default handling
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	 
		
	@Override
	protected void onResume() {
		super.onResume();
		Logger2.logInfo( "CallActivityDisconnect onResume");
		// "#00.00" keeps at least two integer digits and exactly two decimals, so 5.5 shows as
		// "05.50".
		DecimalFormat dFormat = new DecimalFormat("#00.00");
		// The extras are re-read on every resume, so the views always reflect the launching
		// intent.
		callerName = getIntent().getExtras().getString("keyCallUserName");
		FontHelper.setRobotoRegular((TextView) findViewById(R.id.caller_name));
		((TextView) findViewById(R.id.caller_name)).setText(callerName);
		String errorCodeStr = getIntent().getExtras().getString("keyCallError");
		// keyCallError must hold a numeric string, since Integer.parseInt parses it.
		errorCode = Integer.parseInt(errorCodeStr);

		int type  = getIntent().getExtras().getInt("keyReceivedCallEndType", 0); // 1 - error text, 2 - error code
		int code  = getIntent().getExtras().getInt("keyReceivedCallEndErrorCode", 0); //error code
		
		// When both extras are positive they override the outcome. Type 1 takes the text from the
		// server error strings keyed by the code, so code 7 looks up "7". Type 2 replaces
		// errorCode, so the switch below maps the new code. A lookup that finds nothing leaves
		// statusText null, and the switch still runs.
		if(type > 0 && code > 0){
			switch (type) {
			case 1:
				statusText = XMPPClient.getInstanse().friendsDataBase.errorStrings.get(Integer.toString(code));
				break;
			case 2:
				errorCode = code;
				break;
			default:
				break;
			}
		}
		
		findViewById(R.id.video_message_layout).setVisibility(View.GONE);
		findViewById(R.id.data_usage_stats_layout).setVisibility(View.VISIBLE);
		String elapstdTime = null;
		elapsedMillis = getIntent().getExtras().getLong("keyCallElapsedDuration");
		// The elapsed milliseconds are formatted as a UTC time of day, so 3723000 ms shows
		// 01:02:03, and the hour field restarts after 24 hours.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		
		Date d = new Date(elapsedMillis);
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    elapstdTime = sdf.format(d);
		FontHelper.setRobotoRegular((TextView) findViewById(R.id.call_duration_stats));
		((TextView) findViewById(R.id.call_duration_stats)).setText(elapstdTime);
		Logger2.logError("[TICK] elapsedtime = " + elapstdTime);
		
		downloadedBytes = getIntent().getExtras().getDouble("keyCallDownloadedBytes");
		uploadedBytes = getIntent().getExtras().getDouble("keyCallUploadedBytes");
		((TextView)findViewById(R.id.data_usage_status_download)).setText(dFormat.format(downloadedBytes)+" KB");
		((TextView)findViewById(R.id.data_usage_status_upload)).setText(dFormat.format(uploadedBytes)+" KB");
		// The code switch runs only when no message is set yet; because statusText is a field, a
		// later onResume keeps the text from the first one.
		if(statusText==null){
		switch (errorCode) {
		case 0:
			statusText = getResources().getString(R.string.error_message_call_ended);
			break;
		case 1:
			statusText = getResources().getString(R.string.error_message_no_network_available);
			break;
		// Codes 2, 24, 25 and 26 share the user-not-available message; 8, 9 and 33 share the busy
		// message.
		case 2:
		case 24:
		case 25:
		case 26:
			statusText = getResources().getString(R.string.str_error_usr_not_available);
			break;
		// Codes 3 to 5 show the bare digit as the status text.
		case 3: // error 3
			statusText = "3";
			break;
		case 4: // error 4
			statusText = "4";
			break;
		case 5: // error 5
			statusText = "5";
			break;
		case 6:
			statusText = getResources().getString(R.string.str_connection_timeout);
			break;
		case 7:
			statusText = getResources().getString(R.string.str_connection_lost);
			break;
		case 8:
			statusText = getResources().getString(R.string.str_error_usr_busy);
			break;
		case 35:
			statusText = getResources().getString(R.string.str_error_usr_busy_on_cellular_call);
			break;
		case 21:
			statusText = getResources().getString(R.string.str_error_usr_not_responding);
			break;	
		case 9:
		case 33:
			statusText = getResources().getString(R.string.str_error_usr_busy);
			break;
		case 10:
			statusText = getResources().getString(R.string.error_message_peer_not_found);
			break;
		// Codes 11, 14 and 16 only raise a logged condition and set no text, leaving statusText
		// null.
		case 11: // error 11
			Logger2.checkCondition(false,
					"FIXME:: ErrorCodeCentralServerUnreachable");
			break;
		case 12:
			statusText = getResources().getString( R.string.msg_invalid_stream);
			break;
		case 14:
			Logger2
					.checkCondition(
							false,
							"CallActivityDisconect: FIXME:: Unable to start streaming. Remote streaming is in progress.");
			break;
		case 15: // error 15
			statusText = getResources().getString(R.string.str_unable_to_connect);
			break;
		case 16:
			Logger2.checkCondition(false,"CallActivityDisconect: FIXME:: Streaming has stopped since a recording is in progress.");
			break;
		case 18: // error code 18
			statusText = getResources().getString(R.string.str_unable_to_connect) + " ErrorCodeServerOemIncompatible";
			break;
			
		// Any unlisted code, such as 13, 17 or 19, falls back to the call-ended message, the same
		// as 0.
		default: // else Call Disconnected without any error message.
			statusText = getResources().getString(
					R.string.error_message_call_ended);
			break;
		}
		}
		FontHelper.setRobotoRegular((TextView) findViewById(R.id.init_txt_user_status));
		FontHelper.setRobotoRegular((TextView) findViewById(R.id.recv_txt_user_status));
		
		((TextView) findViewById(R.id.init_txt_user_status)).setText(statusText);
		((TextView) findViewById(R.id.recv_txt_user_status)).setText(statusText);
		Listing mFriendsProperty = XMPPClient.getInstanse().getFriendsDataBase().getContactById(contactKey);
		Bitmap mBitmap = null;
		// The picture from the contact database comes first. It needs a status photo path other
		// than "N/A" and a byte array longer than 5 bytes; it is then decoded, scaled to a square
		// of the normal_profile_pic_width dimension and rounded.
		if(mFriendsProperty != null && mFriendsProperty.getStatusPhotoPath() != null && !mFriendsProperty.getStatusPhotoPath().equals("N/A")){
			Logger2.logNotice("ProfilePicUpdate --- Status Photo is there");
			byte[] profilePicByteArray  = mFriendsProperty.getStatusPhoto();
			if(profilePicByteArray!=null && profilePicByteArray.length>5){
				Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
				mBitmap = DevUtil.decodeBitmap(profilePicByteArray);
				if(mBitmap!=null){
					float normalProfilePic = getResources().getDimension(R.dimen.normal_profile_pic_width);
					 mBitmap = Bitmap.createScaledBitmap(mBitmap, (int)normalProfilePic , (int)normalProfilePic , false);
					 mBitmap = DevUtil.toRoundedBitmap(mBitmap,(int)normalProfilePic);
				}
			}else{
				Logger2.logNotice("ProfilePicUpdate --- Down Load Profile Picture to do ");
			}
		}
		// Fallback when the database gave no picture or decoding returned null: load from the
		// photo path extra unless it is "N/A". If both fail, the image view keeps its layout
		// content.
		if(mBitmap == null ){
			String str_ProfilePicPath  = getIntent().getExtras().getString("profileContactPhotoPath");
			if(str_ProfilePicPath!=null && !str_ProfilePicPath.equals("N/A"))
				mBitmap = DevUtil.loadNormalProfilePicture(this, str_ProfilePicPath);
		}
		if(mBitmap != null)
			((ImageView) findViewById(R.id.recv_calleeProfilePicture)).setImageBitmap(mBitmap);
		
	}
	
	/**
	 * These lifecycle overrides only call the superclass and log the event.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger2.logError("CallActivityDisconnect  onStart()");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger2.logError("CallActivityDisconnect  onRestart()");
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Logger2.logError("CallActivityDisconnect  onUserLeaveHint()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger2.logError("CallActivityDisconnect  onStop()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger2.logError("CallActivityDisconnect  onDestroy()");
	}
	
	 @Override
	    protected void onPause() {
	        super.onPause();
			Logger2.logError("CallActivityDisconnect  onPause()");
	    }
	 
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        Logger2.logError("CallActivityDisconnect  onConfigurationChanged()");
	    }



		/**
		 * Sends the chosen emoticon value to the call's contact and hides the template panel. When
		 * XMPPClient reports no call activity started, it either shows the ad (if one is set) and
		 * closes the screen, or, when a rating prompt is due and the screen is not already
		 * finishing, sets the RatingPrompt finish-on-end flag instead. If a call activity has
		 * started, nothing more happens here.
		 */
		@Override
		public final void onActionWithValue(String value) {
			
			XMPPClient.getInstanse().sendEmoticon(contactKey ,value,null);
			
			findViewById(R.id.template_message_view_call_disc).setVisibility(View.GONE);
			
			if(!XMPPClient.getInstanse().isCallActivityStarted()){
				if(!RatingPrompt.shouldShowRatePrompt(hostActivity)){
					if (callEndHandler != null) {
						callEndHandler.displayAd();
					}
					finish();
				 }else{
					if (!isFinishing()) {
						RatingPrompt.setFinishCallOnEnd(hostActivity,true);
					}
				}
			} 


		}



		/**
		 * Empty: choosing a custom message does nothing on this screen.
		 */
		@Override
		public final void onCustomMessageSelected() {
		}
		
}
