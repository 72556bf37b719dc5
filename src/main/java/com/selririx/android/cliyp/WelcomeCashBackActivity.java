/*
 * Shows a dialog-like welcome screen with the wallet balance read from preferences. One button
 * opens CellularConnectionDetailsActivity and the other closes the screen. The back key sends the
 * user to the home screen instead of leaving this one.
 */
package com.selririx.android.cliyp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class WelcomeCashBackActivity extends DefaultBaseActivity implements
		View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wallet_after_reregistation_view);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button btnWelcomeCashBackGetRate = (Button) findViewById(R.id.btn_re_get_rate);
		Button btnWelcomeCashBackCancel = (Button) findViewById(R.id.btn_re_wallet_cancel);
		com.selririx.android.util.FontHelper.setRobotoRegular(btnWelcomeCashBackGetRate);
		com.selririx.android.util.FontHelper.setRobotoRegular(btnWelcomeCashBackCancel);
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_re_wallet_title));
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_re_wallet_amount));
		com.selririx.android.util.FontHelper.setRobotoRegular((TextView) findViewById(R.id.txt_re_wallet_line1));
		
		btnWelcomeCashBackGetRate.setOnClickListener(this);
		btnWelcomeCashBackCancel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("Cliyp", 0);
		// Read again on every resume, 0 when nothing is saved. Example: 50 with the default prefix
		// shows bold "Rs. 50.00"; a '%' in the prefix would be read as part of the pattern.
		float walletMoney = sharedPreferences.getFloat("currentWalletBalance", 0);
		String currencyType = sharedPreferences.getString("walletCurrencyType", "Rs. ");
		String amount = "<b>" + currencyType + "%.2f</b>";
		((TextView) findViewById(R.id.txt_re_wallet_amount)).setText(Html.fromHtml(String.format(amount, walletMoney)));
	}

	@Override
	public void onClick(View view) {
		int buttonId = view.getId();
		switch (buttonId) {
		// With no break, control falls into the cancel case after starting the details screen, so
		// this activity finishes too.
		case R.id.btn_re_get_rate:
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("cellConnLaunchedFrom", "");
			intent.setClass(this, CellularConnectionDetailsActivity.class);
			startActivity(intent);
			// Applies to the startActivity just before it, sliding the new screen in from below.
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		// Reached both from the cancel button and by falling through from the rate button.
		case R.id.btn_re_wallet_cancel:
			finish();
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent startMain;
		boolean shouldAdvanceKeyPress = false;
		switch (keyCode){
			// back sends the app to the home screen
			case KeyEvent.KEYCODE_BACK :
				shouldAdvanceKeyPress = true;
				Logger2.logError("Moving to home task.......");
				startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				break;
		}
		// For the back key this returns true, consuming it so the default back handling that would
		// finish this activity does not run; other keys go to super.
		return shouldAdvanceKeyPress || super.onKeyDown(keyCode, event);
	}
}
