/*
 * Shows the settings screen: it sets up the shared toolbar, fills the profile header from the
 * local contact database, and makes this activity the click listener for each settings row and its
 * button. It hides the wallet and connection rows unless a stored preference turns them on. Clicks
 * go to onClick, where most rows start another activity and the two policy rows open a web page
 * through openUrl. The profile row is started for a result with request code 1, and
 * onActivityResult reloads the header when that editor returns RESULT_OK, so edits show without
 * recreating the screen.
 */
package com.selririx.android.cliyp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.rintone.RingtoneSettingActivity;
import com.selririx.android.sliqlive.SliqLiveLauncher;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.cliyp.registration.CreateProfileActivity;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * Acts as its own View.OnClickListener, so each registered row and button reports to onClick,
 * which switches on the view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	
	private String logTag = "SettingsActivity ";

	/**
	 * Profile text and views used by loadMyProfile; the three view fields are set in onCreate and
	 * must be set before loadMyProfile runs, since it writes into them.
	 */
	String userName = null;
	String profileStatus = null;
	String profileImage = null;
	ImageView profilePicView = null;
	TextView profileNameView = null;
	TextView profileStatusView = null;
	
	private final int requestCode = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.logInfo(logTag + " enter in onCreate");
		setContentView(R.layout.settings_view);

		/* Setup main actionbar */
		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.str_settings_title));
		// The options button is removed and the back button shown, so the bar offers only the
		// title and a way back.
		optionsButton.setVisibility(View.GONE); 
		backButton.setVisibility(View.VISIBLE);
	
		// These lookups come before loadMyProfile, which writes into these views; calling it
		// earlier would use null fields.
		profilePicView = (ImageView) findViewById(R.id.profile_pic);
		profileNameView = (TextView) findViewById(R.id.profile_name);
		profileStatusView = (TextView) findViewById(R.id.profile_status);
			

		loadMyProfile();
		
		// Each row and its trailing button share one case in onClick, so a tap on either does the
		// same thing.
		findViewById(R.id.user_profile).setOnClickListener(this);
		findViewById(R.id.btn_settings_restrict_bandwidth).setOnClickListener(this);	
		findViewById(R.id.set_ringtone_view).setOnClickListener(this);
		findViewById(R.id.btn_setting_ringtone).setOnClickListener(this);
		findViewById(R.id.account_view).setOnClickListener(this);
		findViewById(R.id.btn_settings_account).setOnClickListener(this);
		findViewById(R.id.blocked_view).setOnClickListener(this);
		findViewById(R.id.btn_settings_blocked).setOnClickListener(this);
		findViewById(R.id.network_usage_view).setOnClickListener(this);
		findViewById(R.id.btn_settings_network_usage).setOnClickListener(this);
		findViewById(R.id.wallet_view).setOnClickListener(this);
		findViewById(R.id.btn_settings_wallet).setOnClickListener(this);
		findViewById(R.id.connection_view).setOnClickListener(this);
		findViewById(R.id.btn_settings_connection).setOnClickListener(this);
		findViewById(R.id.sliq_live_wallet).setOnClickListener(this);
		findViewById(R.id.arrow).setOnClickListener(this);
		findViewById(R.id.terms_policies_view).setOnClickListener(this);
		findViewById(R.id.privacy_policies_view).setOnClickListener(this);

		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_restrict_bandwidth_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_ringtone_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_blocked_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_network_usage_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_account_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_wallet_title));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.settings_connection_title));
		// A missing preference reads as false, so the wallet and connection rows stay hidden
		// unless applicableWalletCashback has been stored as true; their listeners are still
		// attached, but a gone view gets no taps.
		SharedPreferences appPrefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		if(!appPrefs.getBoolean("applicableWalletCashback", false)){
			findViewById(R.id.wallet_view).setVisibility(View.GONE);
			findViewById(R.id.connection_view).setVisibility(View.GONE);
		}

	}

	/**
	 * Looks up the user's own entry in the XMPP client's friends database by a fixed contact id on
	 * the configured XMPP host, then copies its status name, message and photo into the header. If
	 * no entry is found, only a notice is logged and the views keep what they showed before.
	 */
	private void loadMyProfile() {
		ContactKey key = new ContactKey("123456789012345678", ServerConfig.xmppHost);

		Listing MyDetails = XMPPClient.getInstanse().friendsDataBase.getContactById(key);

		if (MyDetails == null) {
			Logger2.logNotice("MyDetails is NULL");
		} else {
			userName = MyDetails.getStatusName();
			profileStatus = MyDetails.getStatusMessage();
			Logger2.logNotice("WhyStatus --- profileStatus = " + profileStatus);
			
			// The photo is decoded and cropped to a circle; when decoding gives null, the old
			// background stays and only the texts are updated.
			Bitmap bitmap = DevUtil.decodeBitmap(MyDetails.getStatusPhoto());
            if(bitmap != null) {
                Bitmap roundedBitmap = DevUtil.toCircularBitmap(bitmap);
			    BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), roundedBitmap);
			    profilePicView.setBackgroundDrawable(bitmapDrawable);
            }
			profileNameView.setText(userName);
			profileStatusView.setText(profileStatus);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.logInfo(" WhyStatus enter onActivityResult  requestCode = " + requestCode + " resultCode = " + resultCode );

		switch (requestCode) {
		case 1:
			if(resultCode == -1) {
					loadMyProfile();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		Logger2.logInfo("here id is " + v.getId());
		switch (v.getId()) {
		case R.id.btn_action_bar_back:
			finish();
			break;

		case R.id.user_profile: {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The extra marks the profile editor as opened from settings; request code 1 ties its
			// result to onActivityResult.
			intent.putExtra("profilelaunchedFrom", "Setting");
			intent.setClass(this, CreateProfileActivity.class);
			startActivityForResult(intent, 1);

		}
			break;

		case R.id.set_ringtone_view:
		case R.id.btn_setting_ringtone: {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, RingtoneSettingActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.blocked_view:
		case R.id.btn_settings_blocked: {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, EditBlockedCliypContactsActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.network_usage_view:
		case R.id.btn_settings_network_usage:
			break;
			
		case R.id.account_view:
		case R.id.btn_settings_account:{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, AccountInfoActivity.class);
			startActivity(intent);	
		}
			break;
			
		case R.id.wallet_view:
		case R.id.btn_settings_wallet:{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, WalletHistoryActivity.class);
			// Wallet history opens without the recharge view and with a recharged amount of zero.
			intent.putExtra("show_recharge_view", false);
			intent.putExtra("recharged_amount", 0.0f);
			startActivity(intent);	
		}
			break;
		case R.id.connection_view:
		case R.id.btn_settings_connection:{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Tells the connection details screen it was opened from settings.
			intent.putExtra("cellConnLaunchedFrom", "Setting");
			intent.setClass(this, CellularConnectionDetailsActivity.class);
			startActivity(intent);	
		}
			break;
		
		case R.id.sliq_live_wallet:
		case R.id.arrow:{
			// Both the wallet row and its arrow hand off to SliqLiveLauncher to pick a wallet,
			// with this activity as the context.
			SliqLiveLauncher.openChooseWallet(this);
		}
			break;
			
		case R.id.terms_policies_view:{
			openUrl("http://vendor.example/policies/terms.html");
		}
			break;
		case R.id.privacy_policies_view:{
			openUrl("http://vendor.example/policies/policy.html");
		}
			break;
			
		// Any id not matched above goes to BaseActivity's onClick.
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		switch (requestCode) {
    	case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission Granted, You can access location data.",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access location data.",
                    Toast.LENGTH_LONG).show();
           }
        }                
	   } 
		
	}
	
	/**
	 * Tries to start a VIEW intent for the URL. If starting throws, for example with
	 * ActivityNotFoundException when no app can handle it, it retries with the URL set through
	 * setData. If that also throws, it shows a toast asking for a browser. Both exceptions are
	 * printed and not rethrown, so a failed open only shows the toast.
	 */
	private void openUrl(String url){
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
		catch (Exception e1) { 
			e1.printStackTrace();	
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
			catch (Exception e2) { 
				Toast.makeText(this, "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_LONG).show();
				e2.printStackTrace();
			}
		}
	}
}
