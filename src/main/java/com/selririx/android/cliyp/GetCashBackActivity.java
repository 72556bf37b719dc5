/*
 * Shows a dialog-style wallet screen with the maximum credit amount read from preferences. Its
 * rate button opens the cellular connection details screen and closes this one, and cancel just
 * closes it. The back key sends the user to the home screen instead of closing the activity.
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

import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class GetCashBackActivity extends DefaultBaseActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why it comes before the
		// layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wallet_after_registation_view);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// A transparent window background lets the layout show over the screen beneath it.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Button rateButton = (Button) findViewById(R.id.btn_get_rate);
		Button cancel = (Button) findViewById(R.id.btn_wallet_cancel);
		FontHelper.setRobotoRegular(rateButton);
		FontHelper.setRobotoRegular(cancel);

		TextView title = (TextView) findViewById(R.id.txt_wallet_title);
		FontHelper.setRobotoRegular(title);
		TextView amount = (TextView) findViewById(R.id.txt_wallet_amount);
		FontHelper.setRobotoRegular(amount);
		TextView line1 = (TextView) findViewById(R.id.txt_wallet_line1);
		FontHelper.setRobotoRegular(line1);
		TextView line2 = (TextView) findViewById(R.id.txt_wallet_line2);
		FontHelper.setRobotoRegular(line2);
		TextView line3 = (TextView) findViewById(R.id.txt_wallet_line3);
		FontHelper.setRobotoRegular(line3);
		TextView line4 = (TextView) findViewById(R.id.txt_wallet_line4);
		FontHelper.setRobotoRegular(line4);
		TextView line5 = (TextView) findViewById(R.id.txt_wallet_line5);
		FontHelper.setRobotoRegular(line5);

		SharedPreferences preferences = getSharedPreferences("Cliyp", MODE_PRIVATE);

		// The currency prefix defaults to "Rs. " and is placed in a bold format string with the
		// amount rounded to whole units. For example, a max of 250.6 gives "<b>Rs. 251</b>*", and
		// a missing max of 0 gives "<b>Rs. 0</b>*".
		String texstring = "<b>" + preferences.getString("walletCurrencyType", "Rs. ") + "%.0f</b>*";

		float max = preferences.getFloat("walletMaxCreditAmount", 0);

		// Html.fromHtml below turns the <b> tags into bold styling for the amount view.
		String msg = String.format(texstring, max);

		amount.setText(Html.fromHtml(msg));

		rateButton.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public
			void
			onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_wallet_cancel:
				finish();
				break;

			case R.id.btn_get_rate:
			{
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("cellConnLaunchedFrom", "");
				intent.setClass(GetCashBackActivity.this, CellularConnectionDetailsActivity.class);

				startActivity(intent);

				// Slide-up animations replace the default transition, and finish drops this screen
				// so back does not return to it.
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				finish();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public
			boolean
			onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens the home screen in a new task and consumes the key, so this activity is not
		// finished and remains in its task.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Logger2.logError("Moving to home task.......");
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
