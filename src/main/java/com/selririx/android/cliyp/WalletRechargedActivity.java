/*
 * Shows a dialog-like screen confirming a wallet recharge. onCreate sets up the window and buttons
 * and reads the recharged amount from the launching intent, and onResume formats it with the
 * stored currency prefix. The rate button opens the app's store page, and either button closes the
 * screen.
 */
package com.selririx.android.cliyp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class WalletRechargedActivity extends DefaultBaseActivity implements View.OnClickListener{

	private float rechargedAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to precede setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallet_after_recharged_view);
		// Drops fullscreen and uses a transparent background, so the screen behind shows around
		// the layout.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button btnWalletRechargedGetRate = (Button) findViewById(R.id.btn_recharged_get_rate);
		Button btnWalletRechargedCancel = (Button) findViewById(R.id.btn_recharged_wallet_cancel);
		com.selririx.android.util.FontHelper.setRobotoRegular(btnWalletRechargedGetRate);
		com.selririx.android.util.FontHelper.setRobotoRegular(btnWalletRechargedCancel);
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_recharged_wallet_title));
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_recharged_wallet_amount));
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_recharged_wallet_line1));
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_recharged_wallet_line2));
		btnWalletRechargedGetRate.setOnClickListener(this);
		btnWalletRechargedCancel.setOnClickListener(this);
		// getExtras returns null when the intent carries no extras, so the starter must supply
		// them; a missing recharged_amount reads as 0.
		Bundle bundle = getIntent().getExtras();
		rechargedAmount = bundle.getFloat("recharged_amount",0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", 0);
		String currencyType = sharedPreferences.getString("walletCurrencyType", "Rs. ");
		// The prefix becomes part of the format pattern, so it must not contain a '%'. Example:
		// "Rs. " and 12.5 give bold "Rs. 12.50", with the decimal separator taken from the default
		// locale.
		String amount = "<b>" + currencyType + "%.2f</b>";
		((TextView) findViewById(R.id.txt_recharged_wallet_amount)).setText(Html.fromHtml(String.format(amount, rechargedAmount)));
	}

	@Override
	public void onClick(View view) {
		int buttonId = view.getId();
		switch (buttonId) {
		case R.id.btn_recharged_get_rate:
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	        try
	        {
	        	startActivity(goToMarket);
	        }
	        catch (Exception ex)
	        {
	        	Logger2.logInfo("failed to open rate view" + ex.getStackTrace() );
	        }
			finish();
			break;
		case R.id.btn_recharged_wallet_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
