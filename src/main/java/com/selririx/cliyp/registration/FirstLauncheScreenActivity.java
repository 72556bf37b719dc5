/*
 * Shows the welcome screen seen before registration and also routes past it. In onCreate, a stored
 * non-empty username sends the user straight to MainFragmentActivity, passing on the launch mode,
 * and this screen finishes. Otherwise it can show a one-time alert when
 * profileContactIdRegisteredSomeWhere is set, then schedules a registration request and sends
 * analytics for the screen view and the installer package. The agree button opens
 * EnterPhoneNumberActivity. The screen shares state through the Cliyp shared preferences, whose
 * forceFinishApp flag makes onResume finish it once.
 */
package com.selririx.cliyp.registration;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.ThemeColors;
import com.selririx.android.phone.util.RequestToRegisterNotificationReceiver;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class FirstLauncheScreenActivity extends Activity{

         /**
          * Read from the intent in onCreate, defaulting to 0, and forwarded unchanged to
          * MainFragmentActivity.
          */
         private int launchMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                Logger2.logNotice("Enabling Action Bar...");
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
                requestWindowFeature(Window.FEATURE_ACTION_BAR);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.registation_first_screen);

                FontHelper.loadFonts(getAssets());
                TextView textView = (TextView) findViewById(R.id.text_url);
                FontHelper.setOpenSansRegular(textView);
                textView = (TextView) findViewById(R.id.text_cross_platform);
                FontHelper.setOpenSansRegular(textView);
                textView = (TextView) findViewById(R.id.text_terms_and_conditions);
                FontHelper.setOpenSansRegular(textView);
                Button agreeButton = (Button) findViewById(R.id.btn_agree);
                FontHelper.setOpenSansBold(agreeButton);

                agreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent();
                            // Only CLEAR_TOP is set and this screen is not finished here, so it
                            // stays beneath the phone number screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(FirstLauncheScreenActivity.this, EnterPhoneNumberActivity.class);
                            startActivity(intent);
                        }});

                textView = (TextView) findViewById(R.id.text_terms_and_conditions);
                textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl("http://www.app-vendor.example/policies/terms.html");
                        }});
                textView = (TextView) findViewById(R.id.text_url);
                textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl("http://www.app-vendor.example");
                        }});

                Logger2.logInfo("actionBar = " + getActionBar());
                Logger2.logInfo("actionBar = " + getActionBar());

                // The fullscreen flag set before the layout is removed again and not-fullscreen is
                // forced, so the screen ends up with the status bar visible.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                launchMode = getIntent().getIntExtra(ThemeColors.launchActivityKey, 0);

                boolean goneToBack = false;
                SharedPreferences preferences = getSharedPreferences("Cliyp", MODE_PRIVATE);

                String username = preferences.getString("username", null);
                boolean profileContactIdRegisteredSomeWhere = preferences.getBoolean("profileContactIdRegisteredSomeWhere", false);
                Logger2.logError("Retreived Username = " + username);
                // An empty string counts as no username. With a username, goneToBack is set after
                // finish so that the registration request and analytics below are skipped.
                if (username != null && username.length() > 0) {
                    final Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(this, MainFragmentActivity.class);
                    intent.putExtra(ThemeColors.launchActivityKey, launchMode);
                    startActivity(intent);
                    finish();
                    goneToBack = true;
                } else if (profileContactIdRegisteredSomeWhere) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("profileContactIdRegisteredSomeWhere", false);
                    editor.commit();
                    DevUtil.showAlertDialog(this, getResources().getString(R.string.msg_registered_some_where));
                }
                if (!goneToBack) {
                    RequestToRegisterNotificationReceiver.scheduleRegistrationRequest(getApplicationContext());
                }

                String installr = null;
                if (!goneToBack) {
                    AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView("App-welcome-screen", null);
                    // The installer name may be null, for example for an app not installed through
                    // a store, and that value is logged and sent as is.
                    installr = getPackageManager().getInstallerPackageName(getPackageName());
                    Logger2.logError("INSTALLER " + installr  + "/" + getPackageName());
                    AnalyticsTracker.getInstance(getApplicationContext()).sendEvent("Installer", installr);
                }

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onResume() {
	super.onResume();
	SharedPreferences pref =  getApplicationContext().getSharedPreferences("Cliyp", MODE_PRIVATE);
	// When forceFinishApp is true, it is reset to false before finishing, so the flag acts on a
	// single resume only.
	boolean forceFinishApp = pref.getBoolean("forceFinishApp", false);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every resume clears all notifications this app has posted, whether or not the screen
        // then finishes.
        notificationManager.cancelAll();
	if(forceFinishApp){
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("forceFinishApp", false);
		edit.commit();
		finish();
	}
	}

	@Override
        protected void onPause() {
            super.onPause();
        }

        /**
         * Opens the url in an app that handles ACTION_VIEW. If starting it throws, for example
         * with no browser installed, it tries again with the data set separately. If that also
         * fails, it shows a toast asking the user to install a web browser.
         */
        private void openUrl(String url) {
                try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                } catch (Exception e1) {
                        e1.printStackTrace();
                        // Retry with the data set separately
                        try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                        } catch (Exception e2) {
                                Toast.makeText(this, "No application can handle this request."
                                                + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                                e2.printStackTrace();
                        }
                }
        }
}
