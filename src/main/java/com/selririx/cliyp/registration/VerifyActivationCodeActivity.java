/*
 * Screen where the user confirms a four-digit activation code typed through a hidden edit field.
 * Typed digits go through afterTextChanged into the codeChars slots; once all four are filled,
 * refreshCodeDisplay submits them through the XMPP client. sendAuthenticationCodeToServerDone then
 * opens the profile screen on status 0 or shows an error. A one-second Timer drives tick, which
 * counts 120 seconds first in the auto-entry phase and then in the manual phase. On expiry it
 * offers a dialog that requests a call through TokenRequestTask, whose result returns in
 * onRequestCompleted. The timer, progressDialog8 and wake lock are shared by these paths and
 * released in finish and onDestroy.
 */
package com.selririx.cliyp.registration;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.cliyp.BaseActivity;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the text watcher and click listener for its own views and as the listener for both the
 * code check and the call request.
 */
public class VerifyActivationCodeActivity extends BaseActivity implements TextWatcher,
		OnClickListener, ResultListener, AuthCodeListener {
	XMPPClient xmppClient;

	/**
	 * Holds the instance from the most recent onCreate; getInstance returns null until one has
	 * run.
	 */
	static VerifyActivationCodeActivity currentInstance = null;
	public static VerifyActivationCodeActivity getInstance() {
		return currentInstance;

	}

	/**
	 *  Set when the progress dialog gets cancelled.
	 */	
	private boolean dialogCancelled;
	
	TimerTask timerTask = null;
	Timer timer = null;
	private TextView timerText,activationTimerText;
	Button activateButton = null;
	final int timeoutSeconds = 120;
	/**
	 * Counts down from timeoutSeconds and is reset to it whenever a new countdown starts; tick
	 * reads and decrements it.
	 */
	int remainingSeconds = timeoutSeconds;

	/**
	 * Four display slots, each a one-character digit or a single space meaning empty. Filled slots
	 * always form a prefix, because appendDigit fills the first blank and deleteDigit clears the
	 * last filled one.
	 */
	String codeChars[] = null;
	int selectedIndex = -1;

	private ProgressDialog progressDialog8 = null;
	/**
	 * Previous content of the hidden edit field, compared in afterTextChanged to tell an insertion
	 * from a deletion.
	 */
	private String lastText = "";
	private int codeLength = 4;
	private boolean isResending = false;
	/**
	 * inAutoEntryPhase selects which timer view tick updates and is cleared on the first timeout;
	 * showTimeoutAlert gates the expiry dialog.
	 */
	private boolean inAutoEntryPhase, showTimeoutAlert;


	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		currentInstance = this;
		Bundle extras;
		inAutoEntryPhase = true;
		showTimeoutAlert = true;
		Logger2.logError("VerifyActivationCodeActivity Enabling Action Bar...");
		setContentView(R.layout.enter_activation_code_screen);
		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		
		backButton.setVisibility(View.VISIBLE);

		extras = getIntent().getExtras();
		fullParentTitleView.setText(extras.getString("userPhoneNumber"));

		FontHelper.loadFonts(getAssets());

		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_verify_timer));
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_verify));
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_sent_sms));
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_enter_activation_code));
		FontHelper.setOpenSansRegular((EditText) findViewById(R.id.edit_enter_code));

		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_activation_char0));
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_activation_char1));
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_activation_char2));
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.text_activation_char3));

		FontHelper.setOpenSansRegular((Button) findViewById(R.id.btn_activate));

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		findViewById(R.id.entering_activation_code_view).setOnClickListener(this);

		EditText editText = (EditText) findViewById(R.id.edit_enter_code);
		editText.setOnTouchListener(this);

		activateButton = (Button) findViewById(R.id.btn_activate);
		activateButton.setOnClickListener(this);

		// All four slots start as a space, the value every other method treats as empty.
		codeChars = new String[codeLength];
		for (int i = 0; i < codeLength; i++) {
			codeChars[i] = " ";
		}
		refreshCodeDisplay();

		xmppClient = XMPPClient.getInstanse();
		if (xmppClient == null) {
			xmppClient = XMPPClient.startXMPPClient(getApplicationContext());
		}
		xmppClient.setSendContactIdToServerListener(null);
		xmppClient.setSendAuthenticationCodeToServerListener(this);

		EditText edText = (EditText) findViewById(R.id.edit_enter_code);
		edText.addTextChangedListener(this);
		// The field only collects keystrokes, and afterTextChanged mirrors them into the four slot
		// views, so its own cursor is hidden.
		edText.setCursorVisible(false);
		edText.setOnFocusChangeListener(this);
		timerText = (TextView) findViewById(R.id.text_verify_timer);

		// A long click on the timer makes it run out immediately.
		timerText.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				remainingSeconds = 0;
				return false;
			}
		});

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "VerifyActivationCodeActivity ");
		// A partial wake lock keeps the CPU running while the screen is off; it stays held until
		// onDestroy releases it.
		wakeLock.acquire();

		activationTimerText = (TextView) findViewById(R.id.text_activation_timer);
		activationTimerText.setVisibility(View.VISIBLE);
		startCountdown();

		AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView("Registration",
				"Activation-code-auto-entry");
		
	}

	/**
	 * Shows the current value at once through tick, then schedules tick every second. A new Timer
	 * is scheduled only when timerTask is null, so callers that want ticks to resume set timerTask
	 * to null first; a TimerTask cannot be scheduled again once its Timer is cancelled.
	 */
	private void startCountdown() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		tick();
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Timer threads cannot touch views, so each tick is posted to the UI thread.
					VerifyActivationCodeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							tick();
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 1000, 1000);

		}
	}

	/**
	 * Copies the slots to the four views and, when none is empty, submits the code, so typing the
	 * fourth digit triggers submission without the button. tick on timeout and the text callbacks
	 * also call this, so any of them submits when all four are filled.
	 */
	private void refreshCodeDisplay() {
		((TextView)findViewById(R.id.text_activation_char0)).setText(codeChars[0]);
		((TextView)findViewById(R.id.text_activation_char1)).setText(codeChars[1]);
		((TextView)findViewById(R.id.text_activation_char2)).setText(codeChars[2]);
		((TextView)findViewById(R.id.text_activation_char3)).setText(codeChars[3]);

		if(codeChars[0].length()<=0 ||  codeChars[0].equals(" ") || codeChars[1].length()<=0 ||  codeChars[1].equals(" ")||
				codeChars[2].length()<=0 || codeChars[2].equals(" ")||  codeChars[3].length()<=0 || codeChars[3].equals(" ")){

		}else{
			Logger2.logInfo("we can start submit action");
			submitCode();
		}
	}

	/**
	 * Puts the digit into the first empty slot; when all four are already filled the digit is
	 * dropped.
	 */
	private void appendDigit(String val) {
		for (int i = 0; i < codeLength; i ++) {
			if (codeChars[i].equals(" ")) {
				codeChars[i] = val;
				break;
			}
		}
		refreshCodeDisplay();
	}

	/**
	 * Clears the last filled slot; with all slots empty nothing changes.
	 */
	private void deleteDigit() {

		for (int i = codeLength-1; i >= 0; i --) {
			if (!codeChars[i].equals(" ")) {
				codeChars[i] = " ";
				break;
			}
		}
		refreshCodeDisplay();
	}

	/**
	 * Shows remainingSeconds as mm:ss and then decrements it, e.g. 75 gives 01:15 and 120 gives
	 * 02:00. Integer division truncates toward zero, so -1 gives minutes 0 and seconds -1, and the
	 * display is skipped; that same tick handles expiry.
	 */
	private void tick() {
		int strMin = remainingSeconds / 60;
		int strSec = remainingSeconds - ((remainingSeconds/60) * 60);

		String minString = String.format("%02d", strMin);
		String secString = String.format("%02d", strSec);
		Logger2.logError("VerifyActivationCodeActivity strMin = " + minString +"  strSec = "+ secString);
		if(strMin >= 0 && strSec >= 0){
			if(inAutoEntryPhase)
				timerText.setText(minString + ":" + secString);
			else
				activationTimerText.setText(minString + ":" + secString);
		}

		// Reached one tick after 00:00 is shown: starting from 120, the first call shows 02:00 and
		// the 122nd sees -1. In the auto-entry phase the count goes back to 120 and is decremented
		// to 119 below, but the timer stops here and only restarts through startCountdown.
		if (remainingSeconds < 0) {
			if (inAutoEntryPhase ) {
				inAutoEntryPhase = false;
				remainingSeconds = timeoutSeconds;
			}
			Logger2.logError("VerifyActivationCodeActivity Moving manual entering view");
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			Logger2.logError("VerifyActivationCodeActivity timeout manual entering view"); 
			refreshCodeDisplay();
			if(showTimeoutAlert){
				showErrorDialog(getResources().getString(R.string.msg_timeout_error_new));
			}
		}

		remainingSeconds--;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger2.logError("VerifyActivationCodeActivity onPause()");
		// Drops a pending scroll so it cannot run while the activity is paused.
		handler6.removeCallbacks(scrollRunnable);
		hideSoftInput();
	}

	/**
	 * Stops the countdown and shows a fresh progress dialog; progressDialog8 is set to null first
	 * because showProgress only builds a dialog when none is held.
	 */
	private void startSubmitting() {
		hideSoftInput();
		String title = getString(R.string.msg_getting);
		progressDialog8 = null;

		if(timer != null){
			timer.cancel();
			timer = null;
		}
		showProgress(title);
	}

	private void submitCode() {
		// Because filled slots form a prefix, a filled last slot means all four are filled.
		if (codeChars[codeLength-1].equals(" ")) {
			Toast.makeText(getApplicationContext(),R.string.str_enter_vaild_code, Toast.LENGTH_SHORT).show();
		} else {
			startSubmitting();		

			// Joins the slots in order, e.g. 1, 2, 3, 4 becomes 1234.
			String tempVerificationCode = codeChars[0]+codeChars[1]+codeChars[2]+codeChars[3];
			xmppClient.sendVerificatonCodeOnServer(tempVerificationCode, this);
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.entering_activation_code_view:
			showKeyboard();
			break;

		case R.id.btn_activate:
			submitCode();
			break;

		default:
			super.onClick(paramView);
			break;
		}

	}

	/**
	 * Shows a non-cancelable dialog offering a call-me request or exit; it is used for countdown
	 * expiry and for a wrong code.
	 */
	private void showErrorDialog(String str) {
		hideSoftInput();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.custom_alert_view, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view);
		TextView txt_alier_msg = (TextView)view.findViewById(R.id.txt_alert);
		txt_alier_msg.setText(str);
		Button btn_yes = (Button)view.findViewById(R.id.btn_alert_yes);
		Button btn_cancel = (Button)view.findViewById(R.id.btn_alert_cancel);
		btn_yes.setBackgroundResource(R.drawable.blue_selection_button_round);

		FontHelper.setRobotoRegular(btn_yes);
		FontHelper.setRobotoRegular(btn_cancel);
		FontHelper.setRobotoRegular(txt_alier_msg);

		btn_cancel.setText(getResources().getString(R.string.actions_exit));

		btn_yes.setText( getResources().getString(R.string.actions_call_me));

		dialog.setCancelable(false);

		btn_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// Restarts the countdown at 120 seconds while the call request runs.
				remainingSeconds = timeoutSeconds;
				startCountdown();

				SharedPreferences preferences = getApplicationContext().getSharedPreferences("Cliyp", 0);
				String countryCodeStr = preferences.getString("country_code", null);
				String phoneNumberStr = preferences.getString("phoneNumber", null);
				final String completeNumber = (countryCodeStr + phoneNumberStr);
				// The number is country_code followed by phoneNumber from preferences with every
				// non-digit removed, e.g. +12 and 34-56 give 123456. A missing value becomes the
				// text null, whose letters are stripped too.
				String user = completeNumber.replaceAll("[^0-9]", "");


				SharedPreferences.Editor editor = getSharedPreferences("Cliyp", 0).edit();
				editor.putString("tempUsername", user);
				editor.commit();


				// The result arrives in onRequestCompleted, which dismisses the progress shown
				// below and restarts the countdown on status 0.
				new TokenRequestTask(getApplicationContext(), user, VerifyActivationCodeActivity.this).execute(null, null, null);
				String title = getString(R.string.msg_requesting);
				// Any earlier progress dialog is dismissed and cleared so showProgress builds one
				// with the requesting message.
				if (progressDialog8 != null && progressDialog8.isShowing()) {
					progressDialog8.dismiss();
				}
				progressDialog8 = null;					
				showProgress(title);
				AnalyticsTracker.getInstance(getApplicationContext()).sendScreenView("Registration", "Activation-code-call_me");
				
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				SharedPreferences preferences;
				preferences = getApplicationContext().getSharedPreferences("Cliyp", 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("forceFinishApp", true);
				editor.commit();
				finish();

			}
		});


        /*
         * Check whether activity is still active or not before
         * showing any dialog. This is done to prevent cases where
         * we are getting exception displaying the dialog, if
         * the parent activity is being destroyed.
         */
		if (!isFinishing() && dialog!=null) {
			// Showing can still fail while the window is going away; the failure is only logged
			// and reported to analytics.
			try{
				dialog.show();
			} catch(Exception exception) {
				exception.printStackTrace();
				AnalyticsTracker.getInstance(this).sendException(
					"VerifyActivationCodeActivity: showErrorDialog",
					"isFinishing=" + isFinishing(), false, exception);
			}
		}
	}

	/**
	 * Handles the verification result. Outside the resend branch the countdown stops. Status 0
	 * records today's date as accountCreated and opens CreateProfileActivity, -1 clears the slots
	 * and offers the call-me dialog, and any other status shows its mapped error message.
	 */
	@Override
	public void sendAuthenticationCodeToServerDone(int status) {
		if (progressDialog8 != null && progressDialog8.isShowing())
			progressDialog8.dismiss();

		if(!isResending)
			if(!isResending && timer != null){
				timer.cancel();
				timer = null;
			}
		if(!isResending){
			if (status == 0) {

				SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
				String formattedDate = formater.format(Calendar.getInstance().getTime());
				Logger2.logError("VerifyActivationCodeActivity formattedDate = " + formattedDate);
				SharedPreferences preferences = getApplicationContext().getSharedPreferences("Cliyp", 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("accountCreated", formattedDate);
				editor.commit();

				Intent intent = new Intent();
				// NEW_TASK with CLEAR_TASK removes this registration screen and everything below
				// it from the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("profilelaunchedFrom", "");
				intent.setClass(this, CreateProfileActivity.class);
				startActivity(intent);

			} else if(!isFinishing()) {
				if (status == -1) {
					if(!isFinishing()){
						// The slots are emptied before the dialog so the next entry starts at the
						// first position; refreshCodeDisplay does not submit an empty code.
						codeChars = new String[codeLength];
						for (int i = 0; i < codeLength; i++) {
							codeChars[i] = " ";
						}
						refreshCodeDisplay();
						showErrorDialog(getResources().getString(R.string.msg_wrong_verfication_code_error));
					}
				} else if(!isFinishing()){
					int errorMessage = DevUtil.getErrorMessageResId(status);
					DevUtil.showMessageDialog(this,
							getResources().getString(errorMessage));
				}
			}
		}else{
			isResending = false;
			// -999 is treated as a connection failure. Any other status restarts a 120-second
			// countdown, with timerTask cleared so ticks are scheduled again.
			if(status == -999){
				if(!isFinishing()){
					DevUtil.showMessageDialog(this, 
							getResources().getString(R.string.failed_due_to_internet_conn));
				}
			}else{
				remainingSeconds = 120;
				activationTimerText.setVisibility(View.VISIBLE);
				timerTask = null;
				startCountdown();
			}

		}
	}

	/**
	 * Does nothing while progressDialog8 is held, so a caller that needs new text must set it to
	 * null first. The dialog is shown only if the activity is not finishing, but the reference is
	 * kept either way.
	 */
	private void showProgress(String message) {
		// Show progress dialog
		if (progressDialog8 == null) {
			progressDialog8 = new ProgressDialog(this);
			progressDialog8.setTitle(getResources().getString(R.string.app_name));
			progressDialog8.setMessage(message);
			if (this
					instanceof DialogInterface.OnDismissListener) {
				progressDialog8.setOnDismissListener((DialogInterface.OnDismissListener) this);
			}
			progressDialog8.setCanceledOnTouchOutside(false);

			progressDialog8.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public synchronized void onCancel(DialogInterface dialog) {
					dialogCancelled = true;

				}
			});

			if (!isFinishing()) {
				progressDialog8.setCancelable(false);
				progressDialog8.show();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
	}

	/**
	 * Turns edits of the hidden field into slot changes. Text no longer than before counts as one
	 * deletion, however many characters went. Otherwise the digit at the first position where the
	 * old and new digit strings differ is appended: 12 to 123 scans positions 0 and 1, finds no
	 * difference and appends 3, while 12 to 132 appends the 3 at position 1.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		Logger2.logError("VerifyActivationCodeActivity text = " + text);
		Logger2.logError("VerifyActivationCodeActivity size = " + text.length());

		if (lastText.length() >=  text.length()) {
			deleteDigit();
		} else {
			String newText = text.replaceAll("[^0-9]", "");
			String lastString = lastText.replaceAll("[^0-9]", "");

			Logger2.logError("VerifyActivationCodeActivity lLastString = " + lastString);

			// Text that grew only by non-digits leaves both digit strings equal and adds nothing.
			if (!lastString.equals(newText)) {
				int index;
				for (index = 0; index < lastString.length(); index ++) {
					if (newText.charAt(index) != lastString.charAt(index)) {
						break;
					}
				}

				Logger2.logError("VerifyActivationCodeActivity updated index = " + index);

				appendDigit(String.valueOf(newText.charAt(index)));
				
			}
		}
		
		// Stored after every change, deletions included, so the next comparison uses the field's
		// current content.
		lastText = s.toString();

	}

	/**
	 * Scrolls the page to its bottom; posted from onTouch and removed in onPause.
	 */
	Runnable scrollRunnable = new Runnable() {
		public void run() {
			((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0,
					((ScrollView)findViewById(R.id.scrollView)).getBottom());
		}
	};

	/**
	 * Also stops the countdown so the Timer thread schedules no further ticks after the screen
	 * closes.
	 */
	@Override
	public void finish() {
		super.finish();
		Logger2.logError("VerifyActivationCodeActivity finish()");
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		switch (paramView.getId()) {
		case R.id.entering_activation_code_view:
		case R.id.edit_enter_code:
			// Removing before posting means a burst of touches produces one scroll, 250 ms after
			// the last touch.
			handler6.removeCallbacks(scrollRunnable);
			handler6.postDelayed(scrollRunnable, 250);
			break;
		}
		return super.onTouch(paramView, paramMotionEvent);
	}
	/**
	 * Makes the code field focusable in touch mode and gives it focus so typed keys reach
	 * afterTextChanged.
	 */
	@Override
	protected final void showKeyboard()
	{
		((EditText) findViewById(R.id.edit_enter_code)).setFocusableInTouchMode(true)	;
		((EditText) findViewById(R.id.edit_enter_code)).requestFocus();

	}
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	Handler handler6 = new Handler();


	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{

		boolean paramBoolean = false;
		switch (paramInt)	{
		default:
			paramBoolean = super.onKeyDown(paramInt, paramKeyEvent);
			break;

		// Back opens the home screen instead of finishing, so this screen and its countdown stay
		// alive in the background; returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			Logger2.logError("VerifyActivationCodeActivity  KEYCODE_BACK");

			Logger2.logError("VerifyActivationCodeActivity Moving to home task.......");
			Intent localIntent2 = new Intent("android.intent.action.MAIN");
			localIntent2.addCategory("android.intent.category.HOME");
			localIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(localIntent2);
			paramBoolean = true;
		}
		return paramBoolean;
	}

	@Override
	protected void onResume()	{
		super.onResume();
		Logger2.logError("VerifyActivationCodeActivity  onResume()");
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		
		// A nonzero verificationCode held by the XMPP client is submitted on every resume, with
		// the countdown stopped and progress shown, without any typing.
		if(xmppClient.verificationCode != 0){
			startSubmitting();
			xmppClient.sendVerificatonCodeOnServer(Integer.valueOf(xmppClient.verificationCode).toString(), this);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger2.logError("VerifyActivationCodeActivity  onStop()");

	}

	@Override
	protected void onDestroy()	{
		super.onDestroy();
		// Releases the wake lock acquired in onCreate; clearing the field means a later call skips
		// the release.
		if(wakeLock != null){
			wakeLock.release();
			wakeLock = null;
		}

		Logger2.logError("VerifyActivationCodeActivity  onDestroy()");
		if (progressDialog8 != null && progressDialog8.isShowing()) {
			progressDialog8.dismiss();
			progressDialog8 = null;
		}
	}

	/**
	 * Result of the call-me TokenRequestTask. A nonzero status shows its error message; 0 hides
	 * verify_view, shows the scroll view and starts a fresh 120-second countdown.
	 */
	@Override
	public final void onRequestCompleted(int status) {
		if (progressDialog8 != null && progressDialog8.isShowing())
			progressDialog8.dismiss();
		
		if (status != 0) {
			if(!isFinishing()){
			int errorMessage = DevUtil.getErrorMessageResId(status);
			DevUtil.showMessageDialog(this,
					getResources().getString(errorMessage));
			}
		} else {
			findViewById(R.id.verify_view).setVisibility(View.GONE);
			findViewById(R.id.scrollView).setVisibility(View.VISIBLE);

			remainingSeconds = timeoutSeconds;
			timerTask = null;
			startCountdown();
		}
	}

	/**
	 * Runs startSubmitting first, so the countdown stops and a progress dialog appears before this
	 * is returned as the listener.
	 */
	public final AuthCodeListener getAuthCodeListener() {
		Logger2.logInfo("VerifyActivationCodeActivity receivedSMSAndStartedProcess: enter");
		startSubmitting();

		return this;
	}

	@Override
	public void sendAuthenticationCodeToServerCompleted(int in_success,
			String in_countryCode, String in_phoneNumber, String in_mnc,
			String in_mmc, String in_token, float in_Latitude) {

	}

}
