/*
 * Lists infotainment categories and turns a selected category into a playback launch. On selection
 * it shows a single progress dialog, picks a quality from the connection type and a stored
 * preference, and starts a RequestVideoUrlTask with this activity as its ResultCallback. onResult
 * closes the dialog and either shows an error alert or starts InfotainmentPlayerActivity with the
 * returned base URL, category, id, quality and the last counter's URL and count. Cancelling the
 * dialog cancels the running task.
 */
package com.selririx.android.cliyp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.android.phone.util.NamedCounter;
import com.selririx.android.phone.util.RequestVideoUrlTask;
import com.selririx.android.phone.util.ResultCallback;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.infotainment.InfotainmentAdapter;
import com.selririx.infotainment.InfotainmentItem;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class InfotainmentActivity extends BaseActivity implements
View.OnClickListener, ContactSelectionListener, ResultCallback
{
	private ListView listView = null;
	private InfotainmentAdapter adapter = null;
	boolean enabled=true;
	ArrayList<InfotainmentItem> items;
	
	/**
	 * Holds the quality of the latest request. It may still hold
	 * "high" from an earlier Wi-Fi selection.
	 */
	private String quality = "low";
	
	private int tabIndex = 0;
	/**
	 * The running URL request; set per selection and cleared when the progress dialog is
	 * cancelled.
	 */
	RequestVideoUrlTask loadTask=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		Logger2.logNotice("Enabling Action Bar...");
		FontHelper.loadFonts(getAssets());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		initActionBar(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		listView = (ListView)findViewById(R.id.common_list);
		items= new ArrayList<InfotainmentItem>();
		adapter = new InfotainmentAdapter(this, items, this,listView);
		listView.setAdapter(adapter);
		
		backButton.setVisibility(View.GONE);
		
		initMenu();
		
		// Requires an int extra needToLoadTabId in the launching intent.
		loadTab(getIntent().getExtras().getInt("needToLoadTabId"));
		titleView.setText(getResources().getString(R.string.str_infotainment_title));
		findViewById(R.id.common_main_view).setBackground(getResources().getDrawable(R.drawable.tiled_bitmap));
		listView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		listView.setDividerHeight(0);
		
		findViewById(R.id.common_hint_text_coming_soon).setVisibility(View.VISIBLE);
		FontHelper.setOpenSansBold((TextView)findViewById(R.id.common_hint_text_coming_soon));
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	

	@Override
	public void onClick(View v)
	{
		Logger2.logError("onClick here id is "+v.getId());
	  
	    v.getId();
		
		super.onClick(v);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onCategorySelected(InfotainmentItem item)
	{
		String connecting = getResources().getString(R.string.callee_subtitle_connecting);

		// A dialog is built only when none is held, so a second selection while one is open reuses
		// it instead of stacking another.
		if(progressDialog==null)
		{
			progressDialog= new ProgressDialog(this);
			
			progressDialog.setTitle(getResources().getString(R.string.app_name));
			
			progressDialog.setMessage(connecting);
			
			if(this instanceof DialogInterface.OnDismissListener)progressDialog.setOnDismissListener((DialogInterface.OnDismissListener)this);
			
			progressDialog.setCanceledOnTouchOutside(false);
	
			// Outside touches are ignored, so cancel comes from the back key; it stops the task
			// with interruption and drops the dialog so the next selection builds a new one.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public synchronized void onCancel(DialogInterface dialog)
				{
					if(loadTask!=null)
					{
						Logger2.logError("cancelcounter cancelling async task");
						loadTask.cancel(true);
						loadTask=null;
					}
	
					progressDialog = null;
				}
			});
				
			progressDialog.show();
			
		}
		
		SharedPreferences settingsPref=getSharedPreferences(
				"Cliyp", 0);
		// The key is read exactly as spelled here, so renaming it would stop existing stored
		// values from being found; absent values give low.
		String infotainmentQualityForNonWifi = settingsPref.getString("infotainmentQuilityForNonWifi", "low");
		if(DevUtil.isNetworkConnected(getApplicationContext())==true)
		{
			// Wi-Fi always yields high; any other connection uses the stored non-Wi-Fi quality.
			if(DevUtil.isWifiConnected(getApplicationContext()))
			{
				quality="high";
			} else {
				
				quality = infotainmentQualityForNonWifi;
				
			}
			
			Logger2.logInfo("infotainmentQuality = "+quality+" isWifi = "+DevUtil.isWifiConnected(getApplicationContext())+" infotainmentQualityForNonWifi = "+infotainmentQualityForNonWifi);
			
			// Passes this activity as the callback, so the outcome arrives in onResult.
			loadTask=new RequestVideoUrlTask(InfotainmentActivity.this, getApplicationContext(), item.getUrl(), item.getCategory(), quality );
			
			loadTask.execute((Void) null,null,null);
		} else {
			
			DevUtil.showAlertDialog((Context) InfotainmentActivity.this,getResources().getString(R.string.str_error_internet_unavailable));
			
			// Without a network no task starts, so the dialog is closed here rather than in
			// onResult.
			dismissProgressDialog();
			
		}
		
	}
	
	/**
	 * The reference is cleared only when the dialog was showing; a dialog that is not showing
	 * stays held and is reused by the next selection.
	 */
	private void dismissProgressDialog()
	{
	    if (progressDialog != null)
	    {
	        if (progressDialog.isShowing())
	        {
	        	progressDialog.dismiss();
	        	progressDialog = null;
	        }
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{

		case KeyEvent.KEYCODE_BACK:
			
			// Back is always consumed: if handleBackKey does not handle it, the app goes to home
			// instead of finishing.
			if(!handleBackKey(keyCode))
			{
				moveToHome();
			}
		break;
			

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public final void onResult(int status, ArrayList<NamedCounter> result,String baseUrl, String category, int id,String quality)
	{
		
		Logger2.logError("status = "+status);
		
		dismissProgressDialog();
		
		// -999 is the network-failure status and returns before the general negative case, which
		// shows a timeout message and launches nothing.
		if (status == -999 )
		{
			DevUtil.showAlertDialog((Context) InfotainmentActivity.this,getResources().getString(R.string.failed_due_to_internet_conn));
			return;
		}
		
		if ( status < 0 )
		{
			DevUtil.showAlertDialog((Context) InfotainmentActivity.this, getResources().getString(R.string.msg_timeout_error));
		}
		else
		{
				String url = null;
				int maxCount = 0;
				// Only the last counter's URL and count survive the loop; an empty list leaves url
				// null and maxCount 0, and the player is still started.
				for (NamedCounter counter : result)
				{
					Logger2.logInfo("url = "+counter.getUrl()+" count = "+counter.getCount()+"  ");
					url = counter.getUrl();
					maxCount = counter.getCount();
				}
			
			
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(InfotainmentActivity.this, InfotainmentPlayerActivity.class);
			
			intent.putExtra("infotainmentBaseURL",baseUrl);
			intent.putExtra("infotainmentCategory",category);
			intent.putExtra("infotainmentID", id);
			// quality here is the callback parameter, which shadows the field.
			intent.putExtra("infotainmentQuality", quality);
			intent.putExtra("infotainmentVideoURL", url);
			intent.putExtra("infotainmentMaxCount", maxCount);
			
			startActivity(intent);
		
	}
	}
};
