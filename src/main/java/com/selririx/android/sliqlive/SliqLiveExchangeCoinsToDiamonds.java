/*
 * The activity's Handler, built in onCreate on the UI thread, is handed to CoinExchangeDownloader
 * together with an S3 client, and handleMessage toggles the progress bar and refreshes the list as
 * the loader posts message codes. DiamondExchangeAdapter reads the loader's coinRates list
 * directly, so loader and adapter share that list as state. Taps on a row or its diamond value,
 * and a press and release on the coin view, build the same confirmation dialog. Its OK button
 * checks the stored coin balance, registers this activity as the exchange listener and only then
 * sends the request, and onDestroy clears that registration.
 */
package com.selririx.android.sliqlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.sliqlive.DataStructure.SliqLiveValueRange;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

/**
 * Lists coin-to-diamond rates loaded by CoinExchangeDownloader and asks for confirmation before
 * sending an exchange request. The result comes back through onCoinsExchanged.
 */
public class SliqLiveExchangeCoinsToDiamonds extends BaseActivity implements
		Handler.Callback, View.OnClickListener, View.OnTouchListener,ListRefreshCallback {

	/**
	 * Holds the rate list; the adapter reads coinRates from it on every count and row request.
	 */
	CoinExchangeDownloader coinMappingLoader = null;
	ListView mappingList = null;
	/**
	 * Kept as a field so handleMessage can call notifyDataSetChanged once the rates arrive.
	 */
	DiamondExchangeAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_coins_to_diamonds);

		initActionBar(this);
		View toolbar = this.toolbar
				.findViewById(R.id.custom_view_toolbar);
		toolbar.setVisibility(View.VISIBLE);

		TextView coinBalance = (TextView) findViewById(R.id.text_coin_balance);
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		// A missing key reads as 0; onCoinsExchanged refreshes this same label later.
		long myCoins = prefs.getLong("myCoinBalance", 0);
		coinBalance.setText(Long.toString(Long.valueOf(myCoins)));
		titleView.setText(getResources().getString(R.string.str_coins));

		// Created on the main thread inside onCreate, so the loader's messages are handled on the
		// UI thread, where handleMessage may touch views.
		Handler handler = new Handler(this);

		// Built before the adapter is attached, so the adapter's first getCount already sees the
		// loader; until coinRates is non-null it reports 0 rows.
		coinMappingLoader = new CoinExchangeDownloader(
				SliqLiveExchangeCoinsToDiamonds.this,
				XMPPClient.getInstanse().xmppGetProfileBucketName(), handler,
				new AmazonS3Client(new BasicAWSCredentials(XMPPClient
						.getInstanse().xmppGetAccessKey(), XMPPClient
						.getInstanse().xmppGetSecretKey())));

		ListView mappingList = (ListView) findViewById(R.id.coin_diamond_exchange_mapping_list);
		adapter = new DiamondExchangeAdapter(SliqLiveExchangeCoinsToDiamonds.this);
		mappingList.setAdapter(adapter);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Code 1 shows the progress bar; 2 hides it and makes the list query getCount and getView
		// again against the loader's rates; 4 and 5 only hide it; other codes are ignored.
		switch (msg.what) {
		case 2:
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			break;
		case 4:
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			break;
		case 5:
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			break;
		case 1:
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Returning false lets the Handler also pass the message to its own handleMessage.
		return false;
	}

	final class DiamondExchangeAdapter extends
			ArrayAdapter<SliqLiveValueRange> implements View.OnClickListener,
			View.OnTouchListener {
		Context context = null;
		/**
		 * Shared by every row: it is set on a press on any coin view, set false on a cancel, and
		 * gates the release handling in onTouch.
		 */
		Boolean isPressed = false;

		public DiamondExchangeAdapter(Context context) {
			// No list is passed to ArrayAdapter, so its own backing list stays empty; getCount and
			// getView are overridden to read the loader's list instead.
			super(context, R.layout.coin_to_diamond_exchange_item);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Both checks guard the list: with no loader or no coinRates yet the list shows no
			// rows, while a three-entry coinRates gives 3.
			if (coinMappingLoader != null && coinMappingLoader.coinRates != null) {
				return coinMappingLoader.coinRates.size();
			} else {
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder viewHolder = null;
			try {
				// A null convertView means a new row: it is inflated once and its child views are
				// stored in a ViewHolder; recycled rows take that holder back from the tag.
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(
							R.layout.coin_to_diamond_exchange_item, null,
							false);
					viewHolder = new ViewHolder();
					viewHolder.rowView = rowView;
					viewHolder.diamondValueView = (TextView) rowView
							.findViewById(R.id.diamond_value);
					viewHolder.coinValueView = (TextView) rowView
							.findViewById(R.id.coin_value);
					viewHolder.coinsView = rowView.findViewById(R.id.coins_view);
					viewHolder.rowView.setOnClickListener(this);

					// The holder is tagged on the row and on each child, so onClick and onTouch
					// can recover it from whichever view fired.
					rowView.setTag(viewHolder);
					viewHolder.diamondValueView.setTag(viewHolder);
					viewHolder.coinValueView.setTag(viewHolder);
					viewHolder.coinsView.setTag(viewHolder);
					viewHolder.rowView.setOnClickListener(this);
					// The coin view gets a touch listener rather than a click listener, so its
					// press colours and dialog come from onTouch.
					viewHolder.coinsView.setOnTouchListener(this);
					viewHolder.diamondValueView.setOnClickListener(this);
				} else {
					viewHolder = (ViewHolder) rowView.getTag();
				}
				Logger2.logInfo("position = " + position + " viewHolder = "
						+ viewHolder);
				// Records which row this holder now shows; a recycled view takes the position of
				// its new row.
				viewHolder.position = position;
				if (viewHolder.position == position && coinMappingLoader != null) {
					SliqLiveValueRange valueRange;
					if (coinMappingLoader.coinRates != null) {
						// Each row shows one range as plain integers, e.g. getDiamonds() 10 and
						// getCoins() 100 display as "10" and "100".
						valueRange = coinMappingLoader.coinRates.get(position);
					} else {
						valueRange = null;
					}
					if (valueRange != null) {
						viewHolder.diamondValueView.setText(Integer
								.toString(valueRange.getDiamonds()));
						viewHolder.coinValueView.setText(Integer
								.toString(valueRange.getCoins()));
					}
				}

			} catch (Exception e) {
				// Any failure while building the row is printed and the row is returned as it
				// stands.
				e.printStackTrace();
			}
			return rowView;
		}

		public final class ViewHolder {
			public View rowView = null;
			public TextView diamondValueView = null;
			public TextView coinValueView = null;
			public View coinsView = null;
			/**
			 * -1 until getView first binds the holder to a row.
			 */
			public int position = -1;

		}

		@Override
		public void onClick(View v) {
			ViewHolder value = (ViewHolder) v.getTag();
			if (value == null) {
				return;
			}
			switch (v.getId()) {
			// The diamond_value case falls through to default, so a tap on the row or on its
			// diamond value opens the same dialog.
			case R.id.diamond_value:
			default:
				String coinAmt = value.coinValueView.getText().toString();
				String diamondAmt = value.diamondValueView
						.getText().toString();
				String dialogMessage = getResources().getString(
						R.string.string_redeem_confirmation);
				// Amounts are parsed back from the row's displayed text, so they are whatever
				// getView last wrote; text that is not a number makes the parse throw.
				final int diamondAmount = Integer.parseInt(diamondAmt);
				final long coinAmount = Long.parseLong(coinAmt);
				LayoutInflater inflater = LayoutInflater
						.from(SliqLiveExchangeCoinsToDiamonds.this);
				final View layout = inflater.inflate(
						R.layout.custom_alert_view, null);
				final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(SliqLiveExchangeCoinsToDiamonds.this)
						.create();
				alertDialog.setView(layout);
				TextView msg = (TextView) layout.findViewById(R.id.txt_alert);
				msg.setText(dialogMessage);
				Button yes = (Button) layout.findViewById(R.id.btn_alert_yes);
				yes.setText(getResources().getString(R.string.string_ok));
				Button cancel = (Button) layout
						.findViewById(R.id.btn_alert_cancel);
				cancel.setText(getResources().getString(R.string.str_cancel));
				yes.setVisibility(View.VISIBLE);
				FontHelper.setRobotoRegular(yes);
				FontHelper.setRobotoRegular(msg);
				cancel.setVisibility(View.VISIBLE);
				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences prefs = getSharedPreferences(
								"Cliyp", MODE_PRIVATE);
						// The balance is read again at confirmation time, not when the dialog
						// opened: stored 150 against a row of 100 sends the request, while stored
						// 80 shows the insufficient-balance toast.
						long myCoins = prefs.getLong("myCoinBalance", 0);
						if (Long.valueOf(myCoins) >= coinAmount) {
							if (XMPPClient.getInstanse() != null) {
								Logger2.logInfo("COINS2DIAMOND    coins to convert = " + coinAmount);
								// The listener is registered before the request so the completion
								// reaches onCoinsExchanged.
								XMPPClient.getInstanse().registerSliqLiveCoinsExchangeListener(SliqLiveExchangeCoinsToDiamonds.this);
								XMPPClient.getInstanse().convertCoinsToDiamonds(coinAmount);
								// The progress bar stays up until onCoinsExchanged or a loader
								// message hides it.
								findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(
									SliqLiveExchangeCoinsToDiamonds.this,
									getResources().getString(
											R.string.insufficient_coin_balance),
									Toast.LENGTH_SHORT).show();
						}

						// The dialog closes in every outcome, including when there is no XMPP
						// client instance and nothing is sent.
						alertDialog.dismiss();

					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();

					}

				});

				alertDialog.show();
				break;
			}

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder == null) {
				return false;
			}
			switch (v.getId()) {
			case R.id.coins_view:
				int action = event.getAction();
				// Red background and white text mark the press; the coin view's background must be
				// a GradientDrawable or the cast throws.
				if (action == MotionEvent.ACTION_DOWN) {
					Logger2.logInfo("rtrtrtrt onTouch  = DOWN ");
					((GradientDrawable) holder.coinsView.getBackground())
							.setColor(Color.RED);
					holder.coinValueView.setTextColor(getResources().getColor(R.color.color_glass_white));
					isPressed = true;
				}
				// A release opens the dialog only after a press seen here, and first restores the
				// white background and red text.
				if (action == MotionEvent.ACTION_UP && isPressed) {
					Logger2.logInfo("rtrtrtrt onTouch  = UP");
					((GradientDrawable) holder.coinsView.getBackground())
							.setColor(Color.WHITE);
					holder.coinValueView.setTextColor(getResources().getColor(R.color.red));
					String coinAmt = holder.coinValueView
							.getText().toString();
					String diamondAmt = holder.diamondValueView
							.getText().toString();
					String dialogMessage = getResources().getString(
							R.string.string_redeem_confirmation);
					// Same parse-and-confirm path as onClick: the amounts come from the row's
					// text, and OK checks the stored balance again.
					final int diamondAmount = Integer.parseInt(diamondAmt);
					final long coinAmount = Long.parseLong(coinAmt);
					LayoutInflater inflater = LayoutInflater
							.from(SliqLiveExchangeCoinsToDiamonds.this);
					final View layout = inflater.inflate(
							R.layout.custom_alert_view, null);
					final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(SliqLiveExchangeCoinsToDiamonds.this)
							.create();
					alertDialog.setView(layout);
					TextView msg = (TextView) layout
							.findViewById(R.id.txt_alert);
					msg.setText(dialogMessage);
					Button yes = (Button) layout.findViewById(R.id.btn_alert_yes);
					yes.setText(getResources().getString(R.string.string_ok));
					Button cancel = (Button) layout
							.findViewById(R.id.btn_alert_cancel);
					cancel.setText(getResources().getString(R.string.str_cancel));
					yes.setVisibility(View.VISIBLE);
					FontHelper.setRobotoRegular(yes);
					FontHelper.setRobotoRegular(msg);
					cancel.setVisibility(View.VISIBLE);
					yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SharedPreferences prefs = getSharedPreferences(
									"Cliyp", MODE_PRIVATE);
							long myCoins = prefs.getLong("myCoinBalance", 0);
							if (Long.valueOf(myCoins) >= coinAmount) {
								if (XMPPClient.getInstanse() != null) {
									Logger2.logInfo("COINS2DIAMOND    coins to convert = " + coinAmount);
									XMPPClient.getInstanse().registerSliqLiveCoinsExchangeListener(SliqLiveExchangeCoinsToDiamonds.this);
									XMPPClient.getInstanse().convertCoinsToDiamonds(coinAmount);
									findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(
										SliqLiveExchangeCoinsToDiamonds.this,
										getResources()
												.getString(
														R.string.insufficient_coin_balance),
										Toast.LENGTH_SHORT).show();
							}

							alertDialog.dismiss();

						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();

						}

					});

					alertDialog.show();
				}
				// A cancelled gesture, e.g. a scroll taking over, restores the colours and clears
				// isPressed without opening the dialog.
				if (action == MotionEvent.ACTION_CANCEL) {
					Logger2.logInfo("rtrtrtrt onTouch  = CANCEL ");
					((GradientDrawable) holder.coinsView.getBackground())
							.setColor(Color.WHITE);
					holder.coinValueView.setTextColor(getResources().getColor(R.color.red));
					isPressed = false;
				}
				break;
			}
			// Returning true for every tagged view consumes the gesture, which keeps the following
			// move and release events coming to this listener after the press.
			return true;

		}



	}

	/**
	 * A reply that comes after the screen is gone only updates the stored balances.
	 */
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy and registers null, so this activity is no longer the
		// registered exchange listener once it is destroyed.
		XMPPClient.getInstanse().registerSliqLiveCoinsExchangeListener(null);
		super.onDestroy();
	}

	@Override
	public final void onCoinsExchanged() {
		// Hides the progress bar shown when the request was sent, then re-reads the coin balance
		// from preferences, so the label shows whatever is stored when the callback runs.
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		TextView coinBalance = (TextView) findViewById(R.id.text_coin_balance);
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		long myCoins = prefs.getLong("myCoinBalance", 0);
		coinBalance.setText(Long.toString(Long.valueOf(myCoins)));
		String dialogMessage = getResources().getString(R.string.string_redeem_success);
		LayoutInflater inflater = LayoutInflater.from(SliqLiveExchangeCoinsToDiamonds.this);
		final View layout = inflater.inflate(R.layout.custom_alert_view, null);
		final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(SliqLiveExchangeCoinsToDiamonds.this).create();
		alertDialog.setView(layout);
		TextView msg = (TextView) layout.findViewById(R.id.txt_alert);
		msg.setText(dialogMessage);
		Button yes = (Button) layout.findViewById(R.id.btn_alert_yes);
		yes.setText(getResources().getString(R.string.string_ok));
		Button cancel = (Button) layout.findViewById(R.id.btn_alert_cancel);
		cancel.setText(getResources().getString(R.string.str_cancel));
		yes.setVisibility(View.VISIBLE);
		FontHelper.setRobotoRegular(yes);
		FontHelper.setRobotoRegular(msg);
		// Only OK is shown, so the success message has a single way to close.
		cancel.setVisibility(View.GONE);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
