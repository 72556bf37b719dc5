/*
 * Shows the stored coin balance and sends a tap on the exchange_diamonds row to the
 * coin-to-diamond exchange screen. The balance comes from the "Cliyp" preferences, read in
 * onCreate and refreshed in onResume, and onClick dispatches on the clicked view's id.
 */
package com.selririx.android.sliqlive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class SliqLiveExchangeCoins extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_coins);
		initActionBar(this);
		View toolbar = this.toolbar.findViewById(R.id.custom_view_toolbar);
		toolbar.setVisibility(View.VISIBLE);
		titleView.setText(getResources().getString(R.string.str_coins));
		TextView coinsCount = (TextView) findViewById(R.id.text_coins_count);
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		// A missing key reads as 0.
		long myCoins = prefs.getLong("myCoinBalance", 0);
		coinsCount.setText(Long.toString(Long.valueOf(myCoins)));
		RelativeLayout diamondLayout = (RelativeLayout) findViewById(R.id.exchange_diamonds);
		RelativeLayout rewardsLayout = (RelativeLayout) findViewById(R.id.exchange_rewards);
		diamondLayout.setOnClickListener(this);
		rewardsLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Logger2.logInfo("here id is " + v.getId());
		int id = v.getId();
		switch(id) {
		case R.id.btn_action_bar_back:
			finish();
			break;
		case R.id.exchange_diamonds:
			Intent intent = new Intent();
			// With FLAG_ACTIVITY_CLEAR_TOP, an exchange screen already in the task has the
			// activities above it cleared rather than a second copy being stacked on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SliqLiveExchangeCoins.this, SliqLiveExchangeCoinsToDiamonds.class);
			startActivity(intent);
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the label on every return to the front, so a balance stored while the exchange
		// screen was on top is shown once it closes.
		TextView coinsCount = (TextView) findViewById(R.id.text_coins_count);
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		long myCoins = prefs.getLong("myCoinBalance", 0);
		coinsCount.setText(Long.toString(Long.valueOf(myCoins)));
	}
}
