/*
 * Shows the stored diamond balance and two purchase rows, google_wallet and paytm_wallet, each
 * opening the buy-diamonds screen through SliqLiveLauncher.openBuyDiamonds with its own wallet
 * name string. The balance is read from the "Cliyp" preferences in onCreate and again in onResume,
 * and onClick dispatches on the clicked view's id.
 */
package com.selririx.android.sliqlive;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class SliqLiveChooseWallet extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_wallet);
		initActionBar(this);
		View toolbar = this.toolbar.findViewById(R.id.custom_view_toolbar);
		toolbar.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.my_diamond));
		TextView diamondBalance = (TextView) findViewById(R.id.my_diamond_balance);
		SharedPreferences myPrefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		// A missing key reads as 0, so nothing stored shows a balance of 0.
		long myDiamondBalance = myPrefs.getLong("myDiamondBalance", 0);
		diamondBalance.setText(Long.toString(Long.valueOf(myDiamondBalance)));
		RelativeLayout googleWallet = (RelativeLayout) findViewById(R.id.google_wallet);
		RelativeLayout paytmWallet = (RelativeLayout) findViewById(R.id.paytm_wallet);
		googleWallet.setOnClickListener(this);
		paytmWallet.setOnClickListener(this);
		// With no stored code the default "+91" applies and the Paytm row stays visible; any other
		// value, e.g. "+1", hides it with GONE, which also frees its layout space.
		String countryCode = myPrefs.getString("country_code","+91");
		Logger2.logNotice("FFFFF .... . My Country = " + countryCode);
		// Paytm is only offered for Indian numbers
		if(!countryCode.equals("+91")){
			paytmWallet.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Re-reads the balance on every return to the front, so a value stored while the purchase
		// screen was on top is shown; on first start this repeats what onCreate just set.
		TextView diamondBalance = (TextView) findViewById(R.id.my_diamond_balance);
		SharedPreferences myPrefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		long myDiamondBalance = myPrefs.getLong("myDiamondBalance", 0);
		diamondBalance.setText(Long.toString(Long.valueOf(myDiamondBalance)));
		Logger2.logNotice("FFFFF .... . on resume my balance = " + myDiamondBalance);
	}
	@Override
	public void onClick(View v) {
		Logger2.logInfo("here id is " + v.getId());
		int id = v.getId();
		switch(id) {
		// Only views that have this activity as their click listener reach this switch; the two
		// wallet rows were registered in onCreate.
		case R.id.btn_action_bar_back:
			finish();
			break;
		case R.id.google_wallet:
			SliqLiveLauncher.openBuyDiamonds(this,"googleWallet");
			break;
		case R.id.paytm_wallet:
			SliqLiveLauncher.openBuyDiamonds(this,"paytmWallet");
			break;
		}
		
	}

}
