/*
 * Shows the signed-in account's phone identity and creation date, and lets the user delete the
 * account. onCreate reads the country code, phone number and creation date from the private
 * "Cliyp" preferences and shows them. The creation date is stored as day/month/year text and is
 * reformatted to the device's date format. Confirming deletion while the XMPP client reports login
 * status 0 shows a progress dialog and sends the delete request with this activity as the
 * callback; any other status shows an internet error alert. The progress dialog is closed through
 * dismissProgressDialog, which is called from onStatusReceived, onConnectionLost, onPause and the
 * dialog's cancel listener.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.cliyp.registration.DeleteUserCallback;
import com.selririx.cliyp.registration.DeleteUserTask;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener, Dismissible,  DeleteUserCallback{
	
	/**
	 * Set from the country_code preference in onCreate; it is null when that key was never saved.
	 */
	private String countryCode;
	/**
	 * Cancelled with interruption and reset to null by onPause and by the progress dialog's cancel
	 * listener.
	 */
	DeleteUserTask registrationTask = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_view);
		initActionBar(this);

		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);

		titleView.setText(getResources().getString(R.string.str_settings_account));

		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.id_info));
		FontHelper.setOpenSansBold((TextView)findViewById(R.id.id_details));
		FontHelper.setOpenSansRegular((TextView)findViewById(R.id.active_info));
		FontHelper.setOpenSansBold((TextView)findViewById(R.id.active_details));
		FontHelper.setOpenSansLight((Button)findViewById(R.id.btn_delete_account));
		
		SharedPreferences prefs = getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
	    
	    countryCode= prefs.getString("country_code", null);

		// String concatenation turns a missing key into the text "null"; a country code "+44" and
		// a number "7700900123" give "+44 7700900123".
		String phoneinfo = prefs.getString("country_code", null) +" "+ prefs.getString("phoneNumber", null);
		((TextView)findViewById(R.id.id_info)).setText(getResources().getString(R.string.str_user_id_is) + ":   ");
		((TextView)findViewById(R.id.id_details)).setText(phoneinfo);
		
		((TextView)findViewById(R.id.active_info)).setText(getResources().getString(R.string.str_account_active) + ":   ");
		((Button)findViewById(R.id.btn_delete_account)).setOnClickListener(this);

		((TextView)findViewById(R.id.active_details)).setText(prefs.getString("accountCreated", null));

		java.text.DateFormat dateFormat;
		// The pattern puts the day first, so the stored text must be day/month/year for the parse
		// to give the right date.
		java.text.DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		
		try {
			// When the key is absent a fixed default string is parsed; on a ParseException the raw
			// stored text set earlier stays on screen.
			Date accountCreatedDate = simpleDateFormat.parse(prefs.getString("accountCreated", "03/08/2015"));
			// it should be in format dd/MM/yyyy
			dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
			((TextView)findViewById(R.id.active_details)).setText(dateFormat.format(accountCreatedDate));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

	}
	
	

	@Override
	public void onClick(View v) {
		Logger2.logInfo("here id is " +v.getId());
		switch(v.getId()) {
		case R.id.btn_delete_account:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View promptView = layoutInflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setView(promptView);
			TextView txtAlert = ((TextView)promptView.findViewById(R.id.txt_alert));
			txtAlert.setText(getResources().getString(R.string.msg_delete_account_confirmation));
			Button alertYesButton = (Button)promptView.findViewById(R.id.btn_alert_yes);
			Button alertNoButton = (Button)promptView.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(alertYesButton);
			FontHelper.setRobotoRegular(alertNoButton);
			FontHelper.setRobotoRegular(txtAlert);
			alertYesButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					alertDialog.dismiss();
					// The delete request is sent only when the status is 0; any other value closes
					// the confirmation and shows the connection alert.
					if (XMPPClient.getInstanse().getLoginStatus() == 0) {
						String deletingAccountString = getResources().getString(R.string.str_deleting_account);
					
						// A dialog is built only when the field is null, so an existing dialog is
						// not replaced by a second one.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(AccountInfoActivity.this);
							
							progressDialog.setTitle(getResources().getString(R.string.app_name));
							
							progressDialog.setMessage(deletingAccountString);
							
							// With back presses and outside touches both disabled, the cancel
							// listener below runs only if cancel is called on the dialog in code.
							progressDialog.setCancelable(false);
							
							progressDialog.setCanceledOnTouchOutside(false);
							
							// The dismiss listener is attached only when this activity also
							// implements DialogInterface.OnDismissListener, which this class does
							// not declare itself.
							if (AccountInfoActivity.this instanceof DialogInterface.OnDismissListener) {
								progressDialog.setOnDismissListener((android.content.DialogInterface.OnDismissListener) AccountInfoActivity.this);
							}

							progressDialog.setCanceledOnTouchOutside(false); 
							progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								@Override
								public final synchronized void onCancel(
										DialogInterface dialog)
								{
									if (registrationTask != null)
									{
										Logger2.logError("cancelcounter cancelling async task");
										registrationTask.cancel(true);
										registrationTask = null;
									}
									dismissProgressDialog();
									progressDialog = null;
								}
							});

							progressDialog.show();
						}

						// This activity is passed as the receiver. onStatusReceived and
						// onConnectionLost both close the progress dialog.
						XMPPClient.getInstanse().sendDeleteSelfAccount(AccountInfoActivity.this);
					} else {
						alertDialog.dismiss();
						showInternetError();
					}

				}
			});
			alertNoButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	/**
	 * Shows the connection-failure message in a plain alert; it is used both when the login status
	 * is not 0 and when the connection drops.
	 */
	private void showInternetError()
	{
		DevUtil.showAlertDialog((Context) this, getResources().getString(R.string.failed_due_to_internet_conn));
	}
	
	/**
	 * The field is cleared only for a dialog that is showing; a dialog that exists but is hidden
	 * keeps its reference, and the null check at confirmation will then reuse it.
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public final void onStatusReceived(int status) {
		Logger2.logError("AccountInfoActivity DeleteUserFromServerCompleted status = " + status);
		dismissProgressDialog();
	}
	
	@Override
	protected void onPause()
	{
		// Leaving the screen cancels any running task and closes the dialog, so a result that
		// arrives later finds no dialog to dismiss.
		super.onPause();

		Logger2.logError("AccountInfoActivity onPause");
		if (registrationTask != null)
		{
			Logger2.logError("cancelcounter cancelling async task");
			registrationTask.cancel(true);
			registrationTask = null;
		}
		
		dismissProgressDialog();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Logger2.logError("AccountInfoActivity onResume");
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Logger2.logError("AccountInfoActivity onStart");
		
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		Logger2.logError("AccountInfoActivity onStop");
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}



	@Override
	public final void onConnectionLost() {
		dismissProgressDialog();
		showInternetError();
	}

}
