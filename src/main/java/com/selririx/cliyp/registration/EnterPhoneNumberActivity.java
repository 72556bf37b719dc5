/*
 * Runs the registration screen where the user picks a country and types a phone number, then
 * registers that number and opens VerifyActivationCodeActivity. The country (code, name, ISO
 * region) is kept in static fields that SelectCountryActivity writes through onCountrySelected and
 * onResume copies back into the views, while the selectable countries live in the static
 * SelectCountryActivity.countries list. On creation the country list is built from a string array
 * resource and the SIM's country is matched against it, starting a CountryParamsTask whose
 * callback fills in the country and the SIM's line number. A text watcher reformats the number
 * with libphonenumber's AsYouTypeFormatter on every edit. Submit normalises and validates the
 * number, asks for confirmation, and registers it through XMPPClient, whose callback stores the
 * time and moves on. A single progress dialog is shared by every step.
 */
package com.selririx.cliyp.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.phone.util.CountryListListener;
import com.selririx.android.phone.util.CountryListTask;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.CountryParamsTask;
import com.selririx.android.phone.util.DisplaySettings;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Acts as its own click, touch and async-result listener: the tasks and XMPPClient call back into
 * the methods below, and those callbacks drive the screen forward.
 */
public class EnterPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener, CountryListListener, CountryParamsListener,
		CountryCodeListener, ContactIdListener {
	/**
	 * Set to true by the progress dialog's cancel listener when the user cancels it.
	 */
	private boolean cancelRequested;
	private CountryListTask countryCodesTask = null;
	/**
	 * Holds "+" followed by the ISD code when filled from the country list, for example "+44". It
	 * is reset to "" when the country check fails. Being static, it survives a new instance of
	 * this activity and is shared with onCountrySelected.
	 */
	static String countryCode = null;
	static String countryName = null;
	/**
	 * Set only when the user taps the country name or list button; openCountrySelection starts
	 * SelectCountryActivity only while this is true.
	 */
	boolean countryListPending = false;
	/**
	 * The one progress dialog for every step. showProgress does nothing while this is non-null, so
	 * callers dismiss it and set it to null before showing a new message.
	 */
	private ProgressDialog progressDialog7 = null;
	/**
	 * Null until a region is known; while it is null the text watcher leaves the field untouched.
	 * It is rebuilt in onResume and whenever a country is resolved.
	 */
	com.google.i18n.phonenumbers.AsYouTypeFormatter phoneFormatter = null;
	/**
	 * Re-entry guard. afterTextChanged calls setText, which fires the watcher again; while this is
	 * true, those nested callbacks neither reformat nor overwrite offsetFromEnd.
	 */
	private boolean formattingInProgress = false;
	private EditText phoneNumberEdit = null;
	/**
	 * Number of characters between the cursor and the end of the text after the latest user edit.
	 * Zero means the cursor was at the end.
	 */
	private int offsetFromEnd = 0;
	/**
	 * Formatted text from the previous pass. Its length is compared with the new text to tell
	 * growth from deletion when placing the cursor.
	 */
	private String previousNumberText = "";
	/**
	 * Two-letter region code passed to libphonenumber, for example "US"; the text watcher calls
	 * equals on it, so it must be non-null once a formatter exists.
	 */
	static String countryIsoCode = null;

	com.google.i18n.phonenumbers.PhoneNumberUtil phoneNumberUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
	/**
	 * Result of parsing the number on submit; only used for the validity checks there.
	 */
	com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber = null;
	/**
	 * Posts scrollToPhoneRunnable on the main thread after a touch on the phone field; the
	 * runnable scrolls the ScrollView to its bottom.
	 */
	Handler handler5 = new Handler();
	Runnable scrollToPhoneRunnable = new Runnable() {
		@Override
		public void run() {
			ScrollView scroll = (ScrollView) findViewById(R.id.scrollView);
			scroll.fullScroll(View.FOCUS_DOWN);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen, then runs the country steps in a fixed order: load the list, the
		// openCountrySelection call, then SIM detection, which iterates the list just loaded and
		// would fail if it were still null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_phone_number_screen);

		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar)
				.setVisibility(View.VISIBLE);
		this.backButton.setVisibility(View.GONE);
		// With no XMPPClient instance yet, the first account of the app's account type is removed.
		// The two preference flags are committed before the removal so they are on disk when it
		// happens.
		if (XMPPClient.getInstanse() == null) {
			Logger2.logError("EnterPhoneNumberActivity deleteSliqAccount for createaccount");
			AccountManager accountMgr = AccountManager
					.get(EnterPhoneNumberActivity.this);
			Account[] sliqAcc = accountMgr
					.getAccountsByType(getBaseContext().getResources()
							.getString(R.string.account_type));
			Logger2.logError("EnterPhoneNumberActivity sliqacc : " + sliqAcc);
			// Only the first account in the array is removed, and only when the array is non-null,
			// non-empty and its first element is non-null.
			if (sliqAcc != null && sliqAcc.length > 0 && sliqAcc[0] != null) {
				SharedPreferences preferences = getSharedPreferences(
						"Cliyp", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("deleteaccountduetocleardata", true);
				editor.putBoolean("createSliqAccount", false);
				editor.commit();
				accountMgr.removeAccount(sliqAcc[0], null, null);
			}
		}
		Logger2.logError("EnterPhoneNumberActivity Enabling Action Bar...");

		this.fullParentTitleView.setText(getResources().getString(
				R.string.str_your_phone_number));

		FontHelper.loadFonts(getAssets());
		TextView textconfirm = (TextView) findViewById(R.id.text_confirm);
		FontHelper.setOpenSansRegular(textconfirm);

		TextView countryname = (TextView) findViewById(R.id.text_country_name);
		FontHelper.setOpenSansRegular(countryname);

		EditText phonenumber = (EditText) findViewById(R.id.edit_phone_number);
		FontHelper.setOpenSansRegular(phonenumber);
		((EditText) findViewById(R.id.edit_phone_number))
				.setOnTouchListener(this);

		Button submitbtn = (Button) findViewById(R.id.btn_submit);
		FontHelper.setOpenSansRegular(submitbtn);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		((TextView) findViewById(R.id.text_country_name))
				.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_show_country_list))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.text_country_name)).setText("");
		((TextView) findViewById(R.id.edit_phone_number)).setText("");
		// Replaces SelectCountryActivity.countries synchronously, so the list is non-null from
		// here on.
		loadCountryList(getApplicationContext());
		// At this point countryListPending is still false and the list was just loaded, so
		// openCountrySelection returns at once without opening the country screen.
		openCountrySelection();

		detectSimCountry();
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// get sim serial
		String sim_serialnumber1 = tMgr.getSimSerialNumber();
		Logger2.logInfo("EnterPhoneNumberActivity SimSerialNumber = "
				+ sim_serialnumber1);
		// SIM details are logged only when a SIM serial is present, which is the same condition
		// detectSimCountry uses.
		if (null != sim_serialnumber1) {
			Logger2.logInfo("EnterPhoneNumberActivity Network ISO CODE = "
					+ tMgr.getNetworkCountryIso());
			Logger2.logInfo("EnterPhoneNumberActivity SIM ISO CODE = "
					+ tMgr.getSimCountryIso());
			Logger2.logInfo("EnterPhoneNumberActivity Phone number = "
					+ tMgr.getLine1Number());
		}

		phoneNumberEdit = (EditText) EnterPhoneNumberActivity.this
				.findViewById(R.id.edit_phone_number);
		// Reformats the whole field after each user edit and puts the cursor back at a sensible
		// place.
		phoneNumberEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger2.logInfo("EnterPhoneNumberActivity libphone: onTextChanged: s = "
						+ s + " start = " + start + " before = " + before
						+ " count = " + count);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger2.logInfo("EnterPhoneNumberActivity libphone: beforeTextChanged: s = "
						+ s + " start = " + start + " count = " + count);
				if (!formattingInProgress) {
					// Counts the characters after the replaced region. For example, deleting '3'
					// from "12345" gives start 2 and count 1, so 5 - 2 - 1 = 2; typing at the end
					// of "123" gives 3 - 3 - 0 = 0.
					offsetFromEnd = s.length() - start - count;
				}
			}

			// Strips the text to raw characters, may add a leading "0", feeds every character to
			// the formatter, removes the added "0" again, then writes the result back and
			// repositions the cursor.
			public synchronized void afterTextChanged(Editable s) {
				Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: isInAfterTextChanged = "
						+ formattingInProgress
						+ " formatter = "
						+ (phoneFormatter == null)
						+ " editPhoneNumberText = "
						+ (phoneNumberEdit == null));
				// The check fails during the nested callbacks caused by setText below, and before
				// any country has set up a formatter.
				if (!formattingInProgress && phoneFormatter != null
						&& phoneNumberEdit != null) {
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: s = "
							+ s.toString());

					String fNationalNumber = "";
					String str = s.toString();
					String actualPhoneNumber = new String(str.replaceAll(" ",
							"")); // removing spaces
					// For US and GB every character except digits and '.' is removed, so "(202)
					// 555-0100" becomes "2025550100". Other countries keep only digits and '+'.
					if (countryIsoCode.equals("US")) {
						actualPhoneNumber = new String(
								actualPhoneNumber.replaceAll("([^\\d.])", "")); // removing
																				// spacial
																				// letters
					} else if (countryIsoCode.equals("GB")) {
						actualPhoneNumber = new String(
								actualPhoneNumber.replaceAll("([^\\d.])", "")); // removing
																				// spacial
																				// letters
					} else {
						// Other countries keep only digits and '+', so "+1 (202)" becomes "+1202".
						actualPhoneNumber = actualPhoneNumber.replaceAll("[^\\d+]", "");
					}
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: actual phone number = "
							+ actualPhoneNumber);
					// Asks libphonenumber for the region's national dialling prefix with
					// non-digits stripped; it is null when the region has none.
					String prefix = phoneNumberUtil
							.getNddPrefixForRegion(countryIsoCode, true);
					Logger2.logError("EnterPhoneNumberActivity prefix = "
							+ prefix);
					boolean isPrefixAdded = false;
					// When that prefix is "0", one is added in front of the digits, so the
					// formatter sees a full national number with its trunk prefix. For example
					// "2071234567" becomes "02071234567". isPrefixAdded records this so the extra
					// "0" can be removed afterwards.
					if (prefix != null && prefix.equalsIgnoreCase("0")) {
						if (!actualPhoneNumber.startsWith("0")) {
							actualPhoneNumber = "0" + actualPhoneNumber;
							isPrefixAdded = true;
						}
					}
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: digitString.length() = "
							+ actualPhoneNumber.length());
					if (actualPhoneNumber != null) {
						// inputDigit returns the whole formatted text so far, so only the last
						// return value is kept. The formatter starts empty here because it is
						// cleared at the end of every pass.
						for (int i = 0; i < actualPhoneNumber.length(); ++i) {
							char nextChar = actualPhoneNumber.charAt(i);
							fNationalNumber = phoneFormatter
									.inputDigit(nextChar);
						}
					}
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: (prefix != null) = "
							+ (prefix != null));
					// The formatted output begins with the added "0", and replaceFirst removes
					// that first "0". What the user typed then stays free of a trunk prefix they
					// never entered.
					if (prefix != null && isPrefixAdded) {
						if (fNationalNumber.startsWith(prefix)) {
							fNationalNumber = fNationalNumber.replaceFirst(
									prefix, "");
						}
					}
					// The cursor position is read before setText, which moves it.
					int previousPos = phoneNumberEdit.getSelectionStart();
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: editPhoneNumberText.getSelectionEnd() = "
							+ phoneNumberEdit.getSelectionEnd());
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: editPhoneNumberText.getSelectionStart() = "
							+ phoneNumberEdit.getSelectionStart());
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: s.toString().length() = "
							+ s.toString().length());
					// The flag must be set before setText so the watcher calls that setText
					// triggers skip all formatting.
					formattingInProgress = true;
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: previousPos = "
							+ previousPos);
					phoneNumberEdit.setText(fNationalNumber);
					String temp = phoneNumberEdit.getText().toString();
					// If formatting placed a space just before the old cursor and the text did not
					// shrink, the cursor steps over it. A position of 0 or one past the end makes
					// charAt throw, and that is caught so the position is kept.
					try {
						if (temp.charAt(previousPos - 1) == ' '
								&& previousNumberText.length() <= temp.length()) {
							Logger2.logError("EnterPhoneNumberActivity libphone: charAt() increase = ");
							++previousPos;
						}
					} catch (Exception exp) {
						Logger2.logError("EnterPhoneNumberActivity libphone: unable to get charAt() previousPos = "
								+ previousPos);
					}
					// An edit made at the end of the text (offset 0) that did not shorten it puts
					// the cursor at the new end, which keeps typing at the end flowing past
					// inserted spaces.
					if (offsetFromEnd == 0
							&& previousNumberText.length() <= temp.length()) {
						Logger2.logError("EnterPhoneNumberActivity libphone: charAt() increase offsetFromEnd = "
								+ offsetFromEnd);
						Logger2.logError("EnterPhoneNumberActivity libphone: previousString.length() = "
								+ previousNumberText.length()
								+ " temp.length() = " + temp.length());
						previousPos = temp.length();
						// If the formatted text is unchanged, for example because the typed
						// character was filtered out, and it ends in a space, the cursor moves
						// back in front of that space.
						if (previousNumberText != null
								&& previousNumberText.equals(temp)) {
							Logger2.logError("EnterPhoneNumberActivity libphone: same string case");
							try {
								if (temp.charAt(previousPos - 1) == ' ') {
									Logger2.logError("EnterPhoneNumberActivity libphone: unable to get charAt() decrease = ");
									--previousPos;
								}
							} catch (Exception exp) {
								Logger2.logError("EnterPhoneNumberActivity libphone: unable to get charAt() previousPos = "
										+ previousPos);
							}
						}
					}
					// The cursor is clamped to the text length; setSelection rejects positions
					// beyond the text.
					if (previousPos > temp.length()) {
						previousPos = temp.length();
					}
					phoneNumberEdit.setSelection(previousPos);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: temp.length() = "
							+ temp.length()
							+ " previousPos = "
							+ previousPos);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: offsetFromEnd = "
							+ offsetFromEnd);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: format = "
							+ PhoneNumberUtils.formatNumber(s.toString()));

					// The flag is cleared only after setText and setSelection have finished, so
					// their callbacks stay suppressed.
					formattingInProgress = false;
					// The formatter is reset so the next pass starts from an empty state and feeds
					// the whole number again.
					phoneFormatter.clear();
					// The cursor's distance from the end is recorded, so the next pass starts from
					// a value that matches the formatted text.
					offsetFromEnd = temp.length() - previousPos;
					previousNumberText = temp;
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: previousString = "
							+ previousNumberText);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: temp.length() = "
							+ temp.length() + " previousPos = " + previousPos);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: offsetFromEnd = "
							+ offsetFromEnd);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: fNationalNumber = "
							+ fNationalNumber);
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: after -- editPhoneNumberText.getSelectionStart() = "
							+ phoneNumberEdit.getSelectionStart());
					Logger2.logError("EnterPhoneNumberActivity libphone: afterTextChanged: after -- editPhoneNumberText.getSelectionEnd() = "
							+ phoneNumberEdit.getSelectionEnd());
				}
			}
		});

		AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView(
				"Registration", "Enter-phone-number");

	}

	/**
	 * Hides the keyboard and drops any pending scroll so it cannot run while the screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInput();
		handler5.removeCallbacks(scrollToPhoneRunnable);
	}

	/**
	 * Clears every notification of the app, and finishes the screen if the "forceFinishApp"
	 * preference is set. Otherwise it pushes the static country values into the views, which is
	 * how a choice made through onCountrySelected reaches the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager nManager;
		nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.cancelAll();
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		if (preferences.getBoolean("forceFinishApp", false)) {
			finish();
		} else {
			if (countryName != null) {
				((TextView) findViewById(R.id.text_country_name))
						.setText(countryName);
			}
			if (countryCode != null) {
				((EditText) findViewById(R.id.edit_country_code))
						.setText(countryCode);
			}
			if (countryIsoCode != null && !countryIsoCode.isEmpty()) {
				Logger2.logError("EnterPhoneNumberActivity libphone: onResume: reInit Phone number formater for countryIsoCode = "
						+ countryIsoCode);
				// A new formatter is built on every resume for the current region. An empty ISO
				// code, as left by a failed country check, keeps the previous formatter.
				phoneFormatter = phoneNumberUtil
						.getAsYouTypeFormatter(countryIsoCode);
			}
		}
	}

	/**
	 * Sends the country code and the field text joined by a space, for example "+44 20 7123 4567",
	 * so any formatting spaces in the field are passed along too.
	 */
	private void goToVerifyActivation() {
		Intent activationCodeIntent = new Intent();
		activationCodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activationCodeIntent.setClass(this,
				VerifyActivationCodeActivity.class);
		String userPhoneNumber = ((EditText) findViewById(R.id.edit_phone_number))
				.getText().toString();
		activationCodeIntent.putExtra("userPhoneNumber",
				countryCode + " " + userPhoneNumber);
		startActivity(activationCodeIntent);

	}

	/**
	 * Returns without opening anything when the list exists but the user has not asked for it. If
	 * the list is null, it is loaded first, and the screen opens only when the request flag is
	 * also set.
	 */
	private void openCountrySelection() {
		// the country screen opens only once a list is loaded and was asked for
		while (SelectCountryActivity.countries == null || !countryListPending) {
			// A loaded list with no pending request ends here, which is the path taken from
			// onCreate and from onCountriesReceived when nothing was requested.
			if (SelectCountryActivity.countries != null) {
				return;
			}
			loadCountryList(getApplicationContext());
		}
		// Reached only when the list is loaded and countryListPending is true, that is, after a
		// tap on the country name or the list button.
		Intent countrySelectIntent = new Intent();
		countrySelectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		countrySelectIntent.setClass(this, SelectCountryActivity.class);
		startActivity(countrySelectIntent);
		// The "getting" dialog shown by onClick is closed once the country screen has been
		// started.
		if(progressDialog7 != null && progressDialog7.isShowing() ){
			progressDialog7.dismiss();
		}
	}

	/**
	 * Callback from the CountryParamsTask started in detectSimCountry. Result -1 means the SIM's
	 * country is unsupported, any other non-zero value is an error, and 0 accepts the country and
	 * fills in the SIM's number.
	 */
	@Override
	public void requestCountryParamsServerCompleted(int resultCode,
			DisplaySettings dPSettings) {
		if (progressDialog7 != null) {
			progressDialog7.dismiss();
		}
		Logger2.logError("TOHTTPS Status = " + resultCode);
		// Both failure branches clear the static country values and the three fields, so submit is
		// refused until another country is chosen.
		if (resultCode == -1) {

			Toast.makeText(getApplicationContext(),
					R.string.str_unsupported_default_country,
					Toast.LENGTH_LONG).show();

			countryCode = "";
			countryName = "";
			countryIsoCode = "";
			((TextView) findViewById(R.id.text_country_name)).setText("");
			((TextView) findViewById(R.id.edit_phone_number)).setText("");
			((EditText) findViewById(R.id.edit_country_code)).setText("");

		} else if (resultCode != 0) {
			// Reset the country
			countryCode = "";
			countryName = "";
			countryIsoCode = "";
			((TextView) findViewById(R.id.text_country_name)).setText("");
			((TextView) findViewById(R.id.edit_phone_number)).setText("");
			((EditText) findViewById(R.id.edit_country_code)).setText("");

			// DevUtil maps the result code to a string resource id for the toast.
			int errId = DevUtil.getErrorMessageResId(resultCode);
			Toast.makeText(getApplicationContext(), errId, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Acceptance does something only when a SIM serial is present; the cashback settings,
			// formatter and fields are updated only then.
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String sim_serialnumber = tMgr.getSimSerialNumber();
			if (null != sim_serialnumber) {
				String phonenumber = tMgr.getLine1Number();
				// adding price info to preference
				saveCashbackPrefs(dPSettings, this);
				Logger2.logError("EnterPhoneNumberActivity libphone: requestCountryCodesServerCompleted: reInit Phone number formater for country code = "
						+ countryIsoCode);
				if (countryIsoCode != null && !countryIsoCode.isEmpty()) {
					phoneFormatter = phoneNumberUtil
							.getAsYouTypeFormatter(countryIsoCode);
				}
				((TextView) findViewById(R.id.text_country_name))
						.setText(countryName);
				((EditText) findViewById(R.id.edit_country_code))
						.setText(countryCode);
				// Removes the ISD code from the line number. For example, "+441234567890" with ISD
				// "44" becomes "1234567890", and "441234567890" without '+' takes the second
				// branch.
				if (phonenumber != null
						&& phonenumber.startsWith("+"
								+ dPSettings.getIsdCode())) {
					phonenumber = phonenumber.replace("+"
							+ dPSettings.getIsdCode(), "");
				} else if (phonenumber != null
						&& phonenumber.startsWith(dPSettings.getIsdCode())) {
					phonenumber = phonenumber.replaceFirst(
							dPSettings.getIsdCode(), "");
				}
				// Non-digits are removed before the number is written. setText fires the watcher,
				// which then formats the number.
				if (phonenumber != null && phonenumber.length() > 0) {
					String unformattedNumber = phonenumber.replaceAll(
							"[^0-9]", "");
					((EditText) findViewById(R.id.edit_phone_number))
							.setText(unformattedNumber);
				}
			}
		}
	}

	/**
	 * Matches the SIM's ISO code, ignoring case, against the loaded list. The first match sets the
	 * static country values, shows "validating", and starts CountryParamsTask, whose result
	 * arrives in requestCountryParamsServerCompleted.
	 */
	private void detectSimCountry() {
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// get sim serial number
		String sim_serialnumber = tMgr.getSimSerialNumber();
		// if sim serial no exists
		if (null != sim_serialnumber) {
			// get country ISO code
			String sim_isocode = tMgr.getSimCountryIso();
			// get phone number
			String phonenumber = tMgr.getLine1Number();
			// if iso code exists search for country code,name from country
			// list
			if (null != sim_isocode) {
				// SelectCountryActivity.countries must be non-null here, which the earlier
				// loadCountryList in onCreate ensures.
				for (DisplaySettings dPSettings : SelectCountryActivity.countries) {
					Logger2.logInfo(dPSettings.getCountryName() + "  "
							+ dPSettings.getIsdCode() + "  "
							+ dPSettings.getIsoCode());
					// country code found
					// set country code
					if (sim_isocode.equalsIgnoreCase(dPSettings.getIsoCode())) {
						countryCode = "+" + dPSettings.getIsdCode();
						countryName = dPSettings.getCountryName();
						countryIsoCode = dPSettings.getIsoCode();
						// The dialog opened here stays up until
						// requestCountryParamsServerCompleted dismisses it.
						showProgress(getString(R.string.validating_country));
						CountryParamsTask paramsObj = new CountryParamsTask(this, this, countryIsoCode);
						paramsObj.execute((Void) null, (Void) null, (Void) null);
						return;
					}
				}
			}
		}
		// Reached with no SIM, no ISO code or no match; any existing dialog is dismissed.
		if(progressDialog7 != null){
			progressDialog7.dismiss();
		}
	}

	/**
	 * Rebuilds SelectCountryActivity.countries from the country_data array. Each entry is read as
	 * "name,iso,isd", for example "Name,GB,44". An entry with fewer than three comma-separated
	 * parts makes nextElement throw NoSuchElementException.
	 */
	public static void loadCountryList(Context context) {
		SelectCountryActivity.countries = new ArrayList<DisplaySettings>();
		String[] stringList = context.getResources().getStringArray(
				R.array.country_data);
		for (String currentData : stringList) {
			DisplaySettings dPsettings = new DisplaySettings();
			// The tokenizer splits on every comma, so a country name containing a comma would
			// shift the ISO and ISD fields.
			StringTokenizer tokens = new StringTokenizer(currentData, ",");
			String countryName = (String) tokens.nextElement();
			String countryCode = (String) tokens.nextElement();
			String phoneKey = (String) tokens.nextElement();
			dPsettings.setCountryName(countryName);
			dPsettings.setIsoCode(countryCode);
			dPsettings.setIsdCode(phoneKey);
			SelectCountryActivity.countries.add(dPsettings);
		}
	}

	/**
	 * Registers the current number, unless the same country code, digits and ISO code were
	 * registered within the last 150000 ms (150 s), in which case it goes straight to
	 * verification. Otherwise the result arrives in sendContactIdToServerCompleted.
	 */
	public final void registerPhoneNumber() {

		String phoneNumber = ((EditText) findViewById(R.id.edit_phone_number))
				.getText().toString();
		Logger2.logInfo("EnterPhoneNumberActivity cName = " + countryName
				+ " cCode = " + countryCode + " pNumber = " + phoneNumber);
		// An XMPP client is started if none exists yet.
		XMPPClient xmppClient = XMPPClient.getInstanse();
		if(xmppClient == null) {
			xmppClient = XMPPClient.startXMPPClient(getApplicationContext());
		}
		SharedPreferences preferences = getApplicationContext()
				.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		String countryCode1 = preferences.getString("country_code", "");
		String countryNumber = preferences.getString("phoneNumber", "");
		String countryIsoCode1 = preferences.getString(
				"countryISOCode", "");
		// The stored time defaults to 0, so before the first successful registration the time
		// difference is huge and the shortcut never applies.
		long timetoRegisterinref = preferences.getLong(
				"registerTimeMillSec", 0);
		
		// Both numbers are compared as digits only, because the field text holds the formatter's
		// spaces.
		countryNumber = countryNumber.replaceAll("[^0-9]", "");
		String phoneNumber1 = phoneNumber.replaceAll("[^0-9]", "");
		// same number registered shortly before: go on without a new request
		if (countryCode1.equals(countryCode)
				&& (countryNumber.equals(phoneNumber1))
				&& countryIsoCode1.equals(countryIsoCode)
				&& (System.currentTimeMillis() - timetoRegisterinref) < 150000L) {

			goToVerifyActivation();
		} else {
			// The number is saved before the request, so a repeat tap within 150 s is recognised
			// only after sendContactIdToServerCompleted has stored a time.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("country_code", countryCode);
			editor.putString("phoneNumber", phoneNumber1);
			editor.putString("countryISOCode", countryIsoCode);
			editor.commit();
			// Each new request increments the client's SMS request counter, and that count is
			// passed with the request. The server number is the country code plus digits, for
			// example "+44" + "2071234567".
			xmppClient.smsRequestCount = xmppClient.smsRequestCount + 1;
			xmppClient.registerContactIdOnServer(countryCode + phoneNumber1,
					this, xmppClient.smsRequestCount);
			String message = getString(R.string.msg_registering);
			if(progressDialog7 != null && progressDialog7.isShowing() ){
				progressDialog7.dismiss();
			}
			// The dialog is set to null so showProgress creates a new one with the "registering"
			// message.
			progressDialog7 = null;
			showProgress(message);
		}
	}

	/**
	 * The country name and the list button share one path. Submit normalises the number, validates
	 * it with libphonenumber, and asks for confirmation before registering.
	 */
	@Override
	public void onClick(View v) {
		Logger2.logInfo("EnterPhoneNumberActivity hi recaches here  countryCode = "
				+ countryCode + " countryIsoCode = " + countryIsoCode);
		switch (v.getId()) {
		case R.id.text_country_name:
		case R.id.btn_show_country_list:
			String message = getString(R.string.msg_getting);
			if (null != progressDialog7 && progressDialog7.isShowing()) {
				progressDialog7.dismiss();
			}
			// The old dialog is dropped so showProgress shows the "getting" message instead of
			// keeping a stale one.
			progressDialog7 = null;
			showProgress(message);

			Logger2.logInfo("EnterPhoneNumberActivity hi recaches here 123");
			// Setting the flag before the call is what lets openCountrySelection start
			// SelectCountryActivity, which dismisses this dialog afterwards.
			countryListPending = true;

			openCountrySelection();
			break;
		case R.id.btn_submit:
			// Submit is refused until a country name and code are set, whether they came from the
			// SIM or from the country screen.
			if (countryName == null || countryCode == null
					|| countryName.length() == 0 || countryCode.length() == 0
					|| countryName.equals("") || countryCode.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.str_select_valid_country, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String phoneNumber = ((EditText) findViewById(R.id.edit_phone_number))
					.getText().toString();
			// After spaces are removed, DevUtil applies country-specific rules to the number.
			String actualPhoneNumber = new String(phoneNumber.replaceAll(" ",
					"")); // removing spaces
			String pNumber = DevUtil.applySpecialCountryRules(countryCode,
					countryIsoCode, actualPhoneNumber);
			String InternationalPrefix = DevUtil
					.buildInternationalPrefixes(countryIsoCode,
							getApplicationContext());
			boolean isDomestic = DevUtil.hasDomesticPrefix(countryIsoCode,
					getApplicationContext());
			String domesticPrefix = "";
			if (isDomestic)
				domesticPrefix = DevUtil.buildDomesticPrefixes(countryIsoCode,
						getApplicationContext());

			// The comma-separated prefix lists are split into arrays. When there is no domestic
			// prefix, the empty string splits into one empty element, but the stripping loop below
			// does not run in that case.
			String[] domesticPrefixArray = domesticPrefix.split(",");
			String[] internationalPrefixArray = InternationalPrefix.split(",");
			Logger2.logInfo("EnterPhoneNumberActivity domesticPrefixParts = "
					+ Arrays.deepToString(domesticPrefixArray)
					+ "  internationalPrefixParts = "
					+ Arrays.deepToString(internationalPrefixArray));

			getApplicationContext();
			pNumber = DevUtil.addCountryCode(pNumber,
					countryCode, domesticPrefixArray, internationalPrefixArray);
			Logger2.logInfo("EnterPhoneNumberActivity pNumber = " + pNumber
					+ " countryCode = " + countryCode + "  "
					+ pNumber.startsWith(countryCode));
			// If the result starts with the country code, the code is cut off, so "+442071234567"
			// with "+44" becomes "2071234567". Otherwise only the first character is dropped.
			if (pNumber.startsWith(countryCode)) {
				pNumber = pNumber.substring(countryCode.length());
			} else {
				// Remove first letter
				pNumber = pNumber.substring(1);
			}
			// Repeatedly removes the first listed domestic prefix that leads the number. A "0"
			// prefix removes all leading zeros at once ("00123" becomes "123") and ends the loop,
			// while any other prefix is removed once and the loop runs again. The loop stops when
			// no prefix leads the number.
			if (isDomestic) {
				// strip domestic prefixes as long as one leads the number
				boolean isStarting;
				do {
					isStarting = false;
					Logger2.logInfo("EnterPhoneNumberActivity checking is starting with domesticPrefix pNumber = "
							+ pNumber);
					for (int i = 0; i < domesticPrefixArray.length; ++i) {
						if (pNumber.startsWith(domesticPrefixArray[i])) {
							if (domesticPrefixArray[i].equals("0")) {
								pNumber = pNumber.replaceFirst("0+", "");
							} else {
								pNumber = pNumber.replaceFirst(
										domesticPrefixArray[i], "");
								isStarting = true;
							}
							break;
						}
					}
					if (isStarting != true)
						break;
				} while (true);
				Logger2.logInfo("EnterPhoneNumberActivity after checked is starting with domesticPrefix pNumber = "
						+ pNumber);

			}
			// The cleaned number is written back only if it differs. setText fires the watcher, so
			// the text read next is the reformatted version.
			if (!pNumber.equals(((EditText) findViewById(R.id.edit_phone_number))
					.getText().toString())) {
				((EditText) findViewById(R.id.edit_phone_number))
						.setText(pNumber);
			}
			String userPhoneNumber = ((EditText) findViewById(R.id.edit_phone_number))
					.getText().toString();
			if (userPhoneNumber == null || userPhoneNumber.equals("")) {
				Toast.makeText(getApplicationContext(),
						R.string.str_enter_vaild_phone_number,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// isPossibleNumber checks the length for the region. parse can still throw, and both
			// failures show the same toast and stop.
			if (phoneNumberUtil.isPossibleNumber(userPhoneNumber,
					countryIsoCode)) {
				try {
					parsedNumber = phoneNumberUtil.parse(
							userPhoneNumber, countryIsoCode);
				} catch (com.google.i18n.phonenumbers.NumberParseException e) {
					Toast.makeText(getApplicationContext(),
							R.string.str_enter_possible_number,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					return;
				}

				Logger2.logNotice("EnterPhoneNumberActivity  Pardsed Number = "
						+ parsedNumber);

				// Numbers that DevUtil treats as Indian mobile numbers skip isValidNumber; all
				// others must pass it.
				if (!DevUtil.isIndianMobileNumber(parsedNumber)) {
					if (!phoneNumberUtil.isValidNumber(parsedNumber)) {
						Toast.makeText(getApplicationContext(),
								R.string.str_enter_possible_number,
								Toast.LENGTH_SHORT).show();
						Logger2.logNotice("Invalid Number");
						return;
					}
					Logger2.logNotice("Valid Number");
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.str_enter_possible_number, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Starting alert dialogue for confirmation

			LayoutInflater mInflater = LayoutInflater.from(this);
			View customDialogView = mInflater.inflate(
					R.layout.custom_alert_view, null);

			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setView(customDialogView);
			TextView txt_alert = (TextView) customDialogView
					.findViewById(R.id.txt_alert);
			// The confirmation text has the country code and the displayed number, for example
			// "+44 20 7123 4567", put into the format string.
			String temp = String.format(
					(getResources().getString(R.string.msg_number_confirmation)),
					countryCode + " " + userPhoneNumber);

			txt_alert.setText(temp);

			Button btn_alert_yes = (Button) customDialogView
					.findViewById(R.id.btn_alert_yes);
			Button btn_alert_cancel = (Button) customDialogView
					.findViewById(R.id.btn_alert_cancel);

			btn_alert_yes
					.setBackgroundResource(R.drawable.blue_selection_button_round);
			btn_alert_cancel
					.setBackgroundResource(R.drawable.blue_selection_button_round);

			FontHelper.setRobotoRegular(btn_alert_yes);
			FontHelper.setRobotoRegular(btn_alert_cancel);
			FontHelper.setRobotoRegular(txt_alert);
			btn_alert_cancel.setText(getResources().getString(
					R.string.string_ok));
			btn_alert_yes
					.setText(getResources().getString(R.string.actions_edit));
			// The button with id btn_alert_yes carries the "edit" label and only closes the
			// dialog, so the user can change the number.
			btn_alert_yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// The button with id btn_alert_cancel carries the "OK" label and is the one that
			// starts registration.
			btn_alert_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.dismiss();
					registerPhoneNumber();
				}
			});
			alertDialog.show();

			break;
		default:
			break;
		}
	}

	/**
	 * Callback with a country list. It first sets the country from the SIM, as
	 * requestCountryParamsServerCompleted does, then handles the result: -999 is a connection
	 * failure, other non-zero codes are server errors, and 0 installs the list.
	 */
	@Override
	public final void onCountriesReceived(int resultCode,
			ArrayList<DisplaySettings> countries) {
		Logger2.logInfo("EnterPhoneNumberActivity status = " + resultCode);


		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// get sim serial number
		String sim_serialnumber = tMgr.getSimSerialNumber();
		// if sim serial no exists
		Logger2.logInfo("EnterPhoneNumberActivity SimSerialNumber = "
				+ sim_serialnumber);
		// The SIM match below uses the received list and runs before the result code is checked.
		if (null != sim_serialnumber) {
			// get country ISO code
			String sim_isocode = tMgr.getSimCountryIso();
			// get phone number
			String phonenumber = tMgr.getLine1Number();
			// if iso code exists search for country code,name from country
			// list
			Logger2.logInfo("EnterPhoneNumberActivity libphone:  ISO CODE = "
					+ sim_isocode);
			Logger2.logInfo("EnterPhoneNumberActivity libphone:  Phone number = "
					+ phonenumber);
			if (null != sim_isocode) {
				for (DisplaySettings dPSettings : countries) {
					Logger2.logInfo(dPSettings.getCountryName() + "  "
							+ dPSettings.getIsdCode() + "  "
							+ dPSettings.getIsoCode());
					// country code found
					// get country name and set in text
					// set country code
					if (sim_isocode.equalsIgnoreCase(dPSettings.getIsoCode())) {
						countryCode = "+" + dPSettings.getIsdCode();
						countryName = dPSettings.getCountryName();
						countryIsoCode = dPSettings.getIsoCode();

						// adding price info to preference
						saveCashbackPrefs(dPSettings, this);

						Logger2.logError("EnterPhoneNumberActivity libphone: requestCountryCodesServerCompleted: reInit Phone number formater for country code = "
								+ countryIsoCode);
						if (countryIsoCode != null
								&& !countryIsoCode.isEmpty()) {
							phoneFormatter = phoneNumberUtil
									.getAsYouTypeFormatter(countryIsoCode);
						}
						((TextView) findViewById(R.id.text_country_name))
								.setText(countryName);
						((EditText) findViewById(R.id.edit_country_code))
								.setText(countryCode);
						if (phonenumber != null
								&& phonenumber.startsWith("+"
										+ dPSettings.getIsdCode())) {
							phonenumber = phonenumber.replace("+"
									+ dPSettings.getIsdCode(), "");
						} else if (phonenumber != null
								&& phonenumber.startsWith(dPSettings
										.getIsdCode())) {
							phonenumber = phonenumber.replaceFirst(
									dPSettings.getIsdCode(), "");
						}
						if (phonenumber != null && phonenumber.length() > 0) {
							String unformattedNumber = phonenumber.replaceAll(
									"[^0-9]", "");
							((EditText) findViewById(R.id.edit_phone_number))
									.setText(unformattedNumber);
						}
						break;
					}
				}
			}
		}

		
		// The dialog is dismissed before any alert, so the two never overlap.
		if (null != progressDialog7 && progressDialog7.isShowing()) {
			progressDialog7.dismiss();
		}
		// Alerts are skipped while the activity is finishing, so no dialog is attached to a
		// closing window.
		if (resultCode == -999) {
			if (!isFinishing()) {
				DevUtil.showAlertDialog(this, ((Context) this).getResources()
						.getString(R.string.failed_due_to_internet_conn));
			}
		} else if (resultCode != 0) {
			if (!isFinishing()) {
				DevUtil.showAlertDialog(this,
						getResources().getString(
								R.string.str_unable_to_connect_server));
			}
		} else {

			for (int index = 0; index < countries.size(); index++) {
				DisplaySettings dPSettings = countries.get(index);
				Logger2.logInfo("EnterPhoneNumberActivity libphone: requestCountryCodesServerCompleted "
						+ dPSettings.getCountryName()
						+ "  "
						+ dPSettings.getIsdCode()
						+ "  "
						+ dPSettings.getIsoCode());
			}
			// The received list replaces the shared one; openCountrySelection then opens the
			// country screen only if the user had asked for it.
			SelectCountryActivity.countries = countries;
			openCountrySelection();
		}
		countryCodesTask = null;
	}

	/**
	 * Only stores the chosen values in the static fields; onResume copies them into the views and
	 * rebuilds the formatter when this screen returns.
	 */
	@Override
	public final void onCountrySelected(String countryCodeData,
			String countryName0, String countryIso) {
		countryCode = countryCodeData;
		countryName = countryName0;
		countryIsoCode = countryIso;
	}

	/**
	 * Result of registerContactIdOnServer. Every result closes the progress dialog, -999 shows the
	 * connection alert, 0 proceeds to verification, and any other code only closes the dialog.
	 */
	@Override
	public void sendContactIdToServerCompleted(int errID) {
		if (null != progressDialog7 && progressDialog7.isShowing()) {
			progressDialog7.dismiss();
		}
		progressDialog7 = null;
		if (errID == -999) {
			if (!isFinishing()) {
				DevUtil.showAlertDialog(this, ((Context) this).getResources()
						.getString(R.string.failed_due_to_internet_conn));
			}
		}
		// The time is stored only here, which opens the 150 s window used by registerPhoneNumber.
		if (errID == 0) {
			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("Cliyp",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("registerTimeMillSec",
					System.currentTimeMillis());
			editor.commit();
			goToVerifyActivation();
		}
	}

	private void showProgress(String message) {
		// Does nothing while a dialog exists, so a second call keeps the first message unless the
		// caller has set the field to null.
		if (progressDialog7 == null) {
			progressDialog7 = new ProgressDialog(EnterPhoneNumberActivity.this);
			progressDialog7.setTitle(getResources().getString(
					R.string.app_name));
			progressDialog7.setMessage(message);
			// The dismiss listener is attached only when the activity implements
			// DialogInterface.OnDismissListener.
			if (this instanceof DialogInterface.OnDismissListener) {
				progressDialog7
						.setOnDismissListener((DialogInterface.OnDismissListener) this);
			}
			progressDialog7.setCanceledOnTouchOutside(false);
			// Touches outside do not close the dialog, but cancelling it, for example with Back,
			// sets cancelRequested.
			progressDialog7.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public synchronized void onCancel(DialogInterface arg0) {
					cancelRequested = true;

				}
			});
			progressDialog7.show();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.edit_phone_number:
			// The pending scroll is removed before it is posted again, so quick repeated touches
			// give a single scroll 250 ms after the last one.
			handler5.removeCallbacks(scrollToPhoneRunnable);
			handler5.postDelayed(scrollToPhoneRunnable, 250);
			break;
		}
		return super.onTouch(view, event);
	}

	/**
	 * Stores the country's wallet settings in the "Cliyp" preferences through the application
	 * context. The cashback flag is true only when the price is above 0, and the currency and
	 * denomination are stored as they are.
	 */
	public static void saveCashbackPrefs(DisplaySettings dPSettings,
			Context context) {
		Context context1 = context.getApplicationContext();
		SharedPreferences preferences = context1.getSharedPreferences(
				"Cliyp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("applicableWalletCashback",
				dPSettings.getPrice() > 0);
		editor.putString("walletCurrencyType",
				dPSettings.getCurrency());
		editor.putFloat("walletMaxCreditAmount",
				dPSettings.getDenomination());
		Logger2.logInfo("EnterPhoneNumberActivity price = "
				+ dPSettings.getPrice()
				+ "  KEY_APPLICABLE_WALLET_CASH_BACK = "
				+ (dPSettings.getPrice() > 0));

		editor.commit();
	}

	/**
	 * Clears the client's send-contact-id listener and closes a showing dialog when the activity
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XMPPClient xmppClient = XMPPClient.getInstanse();
		if(xmppClient != null) {
			xmppClient.setSendContactIdToServerListener(null);
		}
		if (progressDialog7 != null && progressDialog7.isShowing()) {
			progressDialog7.dismiss();
			progressDialog7 = null;
		}
	}

}
