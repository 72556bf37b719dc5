/*
 * Shows an announcement page in a WebView, loading the launch_url passed in the starting intent
 * with JavaScript on, and clears the announcement notification. The inner WebViewClient keeps link
 * navigation inside the WebView and shows a loading dialog on the first resource load. It
 * dismisses that dialog when a page finishes or fails. Two buttons close the screen, one first
 * opening the app's store listing. Back also closes it, first relaunching the main screen on its
 * call tab when DevUtil reports false.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class AnnouncementActivity extends DefaultBaseActivity implements
		View.OnClickListener {

	private WebView webView;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.announcement_view);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// The starting intent must carry extras with a launch_url string; with no extras,
		// getExtras() returns null and the next line throws.
		Bundle extras=getIntent().getExtras();
		String launchUrl=extras.getString("launch_url");
		Logger2.logInfo("launch_url = "+launchUrl);
		activity=this;
		webView=(WebView)findViewById(R.id.announcement_web_view);
		webView.setWebViewClient(new AnnouncementWebViewClient());
		WebSettings webViewSettings=webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webView.loadUrl(launchUrl);
		NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels any notification posted under the id R.string.notification_announcement.
		notificationManager.cancel(R.string.notification_announcement);
		Button mBtnAnnouncementCancel = (Button)this.
				findViewById(R.id.btn_announcement_cancel);
		Button mBtnGetRate = (Button)this.
				findViewById(R.id.btn_announce_get_rate);
		
		FontHelper.setRobotoRegular(mBtnAnnouncementCancel);
		mBtnAnnouncementCancel.setOnClickListener(this);		

		FontHelper.setRobotoRegular(mBtnGetRate);
		mBtnGetRate.setOnClickListener(this);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back return false, so they count as unhandled here.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When DevUtil returns false, the main screen is started in a fresh task (the clear
			// flags drop the existing task) and opens on the call tab. The announcement then
			// finishes in every Back case.
			if (DevUtil.isSelririxOnTopWithMultipleActivities(this) == false) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(this, MainFragmentActivity.class);
				intent.putExtra("needToLoadTabId",
						R.id.call_tab_btn);
				startActivity(intent);
			}
			finish();
			result = true;
			break;
		}
		return result;
	}
	
	
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		
		    case R.id.btn_announce_get_rate:
		    	// The market: scheme asks a store app for this package's listing page.
		    	Uri uri = Uri.parse("market://details?id=" + getPackageName());
		    	Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
		    	try {
		    		startActivity(rateIntent);
		    	} catch (Exception ex) {
		    		Logger2.logInfo("failed to open rate view"+ex.getStackTrace());
		    	}
		    	finish();
		    	break;
		    case R.id.btn_announcement_cancel:
		        finish();
		        break;
		    default:
		        break;
		}
	}
 
	
	final class AnnouncementWebViewClient extends WebViewClient {
		
		ProgressDialog progressDialog;
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger2.logInfo("12345 launch_url = "+url);
			// Loading the URL in the same view and returning true keeps every link inside this
			// WebView rather than handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		 public final void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 Logger2.logInfo("AnnouncementActivity enter here");
			 Logger2.logInfo("1111 launch_url = "+url);
			 // The dialog exists only after onLoadResource has run, so a null check is needed
			 // here.
			 if((progressDialog!=null) && (progressDialog.isShowing()))
				 progressDialog.dismiss();
			 
		 }
		
		 @Override
		 public final void onPageStarted(WebView view, String url,Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
			 Logger2.logInfo("2222 launch_url = "+url);
		 }
		 
		 @Override
		 public final void onLoadResource (WebView view, String url) {
			 super.onLoadResource(view, url);
			 Logger2.logInfo("AnnouncementActivity enter here");
			 String message = activity.getResources().getString(R.string.msg_loading);
			 // The dialog is built and shown only on the first resource load, because the field is
			 // never reset to null. Later pages load without showing it again.
			 if (progressDialog == null) {
					// The wrapper gives the dialog the Holo light dialog theme without depending
					// on the activity's own theme.
					final Context contextThemeWrapper = new ContextThemeWrapper(
							activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
					progressDialog = new ProgressDialog(contextThemeWrapper);
					progressDialog.setTitle(getResources().getString(R.string.app_name));
					progressDialog.setMessage(message);
					if ((Object) this instanceof DialogInterface.OnDismissListener) {
						progressDialog
								.setOnDismissListener((DialogInterface.OnDismissListener) (Object) this);
					}
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public final synchronized void onCancel(DialogInterface dialog) {
							 
						}
					});
					progressDialog.show();
				}
		 }
		
	     @Override
	     public final void onReceivedError(WebView view, int errorCode,
							                 String description, String failingUrl) {
				 super.onReceivedError(view, errorCode, description, failingUrl);
				 Logger2.logInfo("AnnouncementActivity enter here errorCode = "+errorCode);
				 if((progressDialog!=null) && (progressDialog.isShowing()))
						progressDialog.dismiss();
			}
		
		
	}


	
}
