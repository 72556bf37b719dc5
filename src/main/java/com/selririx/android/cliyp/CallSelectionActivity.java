/*
 * Screen where the user picks an audio call or a video call for one contact, cancels, or opens a
 * chat with them instead. onCreate fills the shared contact fields either from the friends
 * database or straight from intent extras, then shows the name and picture. The buttons lead to
 * placeCall, which asks XMPPClient to start the call, passes this activity along, and shows a
 * connecting dialog. callRequestCompleted, callRequestFailed, the dialog's cancel handler and
 * onDestroy each dismiss that dialog and reset progressDialog to null so a later attempt can
 * create a new one.
 */
package com.selririx.android.cliyp;

import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.TemplateMessageAdapter;
import com.selririx.android.util.AnalyticsTracker;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.util.ArrayList;

public class CallSelectionActivity extends DefaultBaseActivity implements
		View.OnClickListener, ActionListener, SessionListener {
	/**
	 * Non-null only while a connecting dialog exists for the current attempt; placeCall builds one
	 * only when this is null, so repeated taps don't stack dialogs.
	 */
	private ProgressDialog progressDialog = null;

	private String contactId = null;
	private String contactHost = null;
	private String contactName = null;
	private String groupId = null;
	private String photoPath = null;
	/**
	 * Picks the source of the contact details in onCreate: true means a database lookup by id,
	 * false means every field comes from the intent extras.
	 */
	private boolean contactSelected = false;
	/**
	 * Set to false when the database lookup fails; onResume then finishes the activity.
	 */
	private boolean contactFound = true;

	private ListView listView = null;

	private TemplateMessageAdapter phoneCallHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_selection_view);

		SharedPreferences prefs = getSharedPreferences("Cliyp",
				Context.MODE_PRIVATE);
		// The version is stored as a string and parsed below, so a value that isn't numeric makes
		// parseInt throw.
		String emoticonVersion = prefs.getString("emoticonVerion", "0");

		// Any positive version shows the reject-with-message button, e.g. "3" shows it, while the
		// default "0" hides it.
		int emoticonSize = Integer.parseInt(emoticonVersion);
		if (emoticonSize > 0) {
			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(
					View.VISIBLE);
		} else {
			Logger2.logInfo("CallSelectionActivity Emoticons Not Available!!! . Chat Message will not be accessible. Emoticon Version = "
					+ emoticonVersion);
			findViewById(R.id.rejectCallWithMsgBtn).setVisibility(
					View.GONE);

		}

		((ImageButton) findViewById(R.id.btn_audio_selection)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_video_selection)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_cancel_selection)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.rejectCallWithMsgBtn)).setOnClickListener(this);

		// Assumes the launching intent carries extras.
		contactSelected = getIntent().getExtras().getBoolean(
				"method-contact-selected");
		if (contactSelected) {
			contactId = getIntent().getExtras().getString(
					"profileContactId");
			ArrayList<Listing> friendInfoList = XMPPClient.getInstanse().friendsDataBase
					.getContactsById(contactId);
			// The early return skips the name, picture and analytics setup; onResume finishes the
			// screen because contactFound is false.
			if (friendInfoList == null) {
				contactFound = false;
				return;
			}
			// Only the first entry of the returned list is used.
			Listing friendInfo = friendInfoList.get(0);
			contactHost = friendInfo.getHost();
			contactName = friendInfo.getNickName();
			groupId = friendInfo.getGroupId();
			photoPath = friendInfo.getPhotoPath();
		} else {
			contactId = getIntent().getExtras().getString(
					"profileContactId");
			contactHost = getIntent().getExtras().getString(
					"profileContactHost");
			contactName = getIntent().getExtras().getString(
					"profileContactNickName");
			groupId = getIntent().getExtras().getString(
					"profileContactGroupId");
			photoPath = getIntent().getExtras().getString(
					"profileContactPhotoPath");
		}
		// Looked up by id, host and group; used below only for the status photo.
		Listing fdet = XMPPClient.getInstanse().friendsDataBase
				.getContactByGroup(new ContactKey(contactId, contactHost), groupId);

		Logger2.logDebug("CallSelectionActivity libphone: contactId = " + contactId
				+ " contactName = " + contactName);

		// A missing or empty nickname falls back to the formatted contact id.
		if (contactName == null || (contactName.equals(""))) {
			Logger2.logDebug("CallSelectionActivity libphone: 121 contactId = "
					+ contactId + " contactName = " + contactName);
			contactName = DevUtil.formatPhoneNumber(contactId);
		}

		// When the name is just the raw id, it is shown formatted as a phone number.
		if (contactId.equals(contactName)) {
			((TextView) findViewById(R.id.caller_name)).setText(DevUtil
					.formatPhoneNumber(contactName));
		} else {
			((TextView) findViewById(R.id.caller_name)).setText(contactName);
		}

		Bitmap bitmap = null;
		ImageView profilePic = (ImageView) findViewById(R.id.caller_profile_pic);
		// The picture comes first from the stored status photo and otherwise from photoPath; "N/A"
		// marks a path that has no photo.
		if (fdet != null && fdet.getStatusPhotoPath() != null && !fdet.getStatusPhotoPath().equals("N/A")) {
			Logger2.logInfo("ProfilePicUpdate --- Status Photo is there");
			byte[] profilePicByteArray = fdet.getStatusPhoto();
			// Arrays of five bytes or fewer are treated as having no image.
			if (profilePicByteArray != null && profilePicByteArray.length > 5) {
				Logger2.logInfo("ProfilePicUpdate --- byte array is proper");
				bitmap = DevUtil.decodeBitmap(profilePicByteArray);
				// Scales to a square normal_profile_pic_width on each side, then rounds it using
				// that same size.
				if (bitmap != null)
					bitmap = DevUtil.toRoundedBitmap(Bitmap
							.createScaledBitmap(
									bitmap,
									(int) getResources()
											.getDimension(
													R.dimen.normal_profile_pic_width),
									(int) getResources()
											.getDimension(
													R.dimen.normal_profile_pic_width),
									false),
							(int) getResources()
									.getDimension(
											R.dimen.normal_profile_pic_width));
			} else {
				Logger2.logInfo("ProfilePicUpdate --- Down Load Profile Picture to do ");
			}
		}
		// Falls back to the photo file when no status photo could be decoded.
		if (bitmap == null && (photoPath != null && !photoPath.equals("N/A"))) {
			bitmap = DevUtil.loadNormalProfilePicture(this, photoPath);
		}
		if (bitmap != null)
			profilePic.setImageBitmap(bitmap);

		AnalyticsTracker.getInstance(getApplicationContext())
				.sendScreenView("Call", "Call-selection-view");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.template_cancel_button:
			findViewById(R.id.template_message_view_call_select)
					.setVisibility(View.GONE);
			break;
		case R.id.btn_audio_selection:
			// On API 23 and up a call needs overlay permission; without it the permission dialog
			// is shown and no call is placed, so the user must tap again.
			if (Build.VERSION.SDK_INT >= 23) {
				if (!Settings.canDrawOverlays(this)) {
					Logger2.logInfo("Marshmallow OverLay Dialog From Base Activity");
					DevUtil.showOverlayPermissionDialog(this);
					break;
				}
			}
			placeCall(true);
			break;
		case R.id.btn_video_selection:
			if (Build.VERSION.SDK_INT >= 23) {
				if (!Settings.canDrawOverlays(this)) {
					Logger2.logInfo("Marshmallow OverLay Dialog From Base Activity");
					DevUtil.showOverlayPermissionDialog(this);
					break;
				}
			}
			placeCall(false);
			break;
		case R.id.btn_cancel_selection:
			finish();
			break;
		case R.id.rejectCallWithMsgBtn:
			// Passes the same extra keys that onCreate reads in its intent-only branch, so the
			// chat screen gets the contact as resolved here.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this,
					com.selririx.android.cliyp.ChatHistoryActivity.class);

			// passing contactId , call-type to chat activity
			intent.putExtra("profileContactId", contactId);
			intent.putExtra("profileContactHost", contactHost);

			// passing contactName ,group id to chat tab
			intent.putExtra("profileContactNickName", contactName);
			intent.putExtra("profileContactGroupId", groupId);
			intent.putExtra("profileContactPhotoPath", photoPath);
			startActivity(intent);

			break;
		}

	}

	@Override
	public final void callRequestCompleted() {
		// Success closes both the connecting dialog and this screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		finish();
	}

	@Override
	public final void mediaMessageSendStatusChanged() {

	}

	@Override
	public final void mediaMessageReceived() {

	}

	/**
	 * Dismisses the connecting dialog and shows the message for the given
	 * call result code.
	 */
	@Override
	public final void callRequestFailed(int code, CallInfo callInfo) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Maps the failure code to a message: -3 unavailable, -2 not a user (offers an invite), -4
		// server unreachable, -5 busy; any other code gets the internet-connection message.
		if (code == -3) {
			DevUtil.showAlertDialog(
					this,
					getResources().getString(
							R.string.str_error_usr_not_available));
		} else if (code == -2) {
			// Uses the contact id when the call info has no name.
			String infoStr = String.format(
					getResources().getString(R.string.str_not_cliyp_user),
					(callInfo.getContactName() == null) ? callInfo.getContactId()
							: callInfo.getContactName());
			// The invite target is the id prefixed with " +", e.g. id "123" gives " +123".
			DevUtil.showInviteDialog(this, infoStr, "" + " +" + callInfo.getContactId());
		} else if (code == -4) {
			DevUtil.showAlertDialog(
					this,
					getResources().getString(
							R.string.str_unable_to_reach_server));
		} else if (code == -5) {
			DevUtil.showAlertDialog(this,
					getResources().getString(R.string.str_error_usr_busy));
		} else {
			DevUtil.showAlertDialog(this, getResources()
					.getString(R.string.failed_due_to_internet_conn));
		}

	}

	/**
	 * Places a call only when the network is connected, and reports each startCall result to the
	 * user.
	 */
	private void placeCall(boolean isAudioOnly) {
		if (DevUtil.isNetworkConnected(getApplicationContext())) {
			int placeCallError = XMPPClient.getInstanse().startCall(
					new ContactKey(contactId, contactHost), groupId, this, 0,
					isAudioOnly, contactName);
			// -1, 1 and 2 each show their own message and 3 shows nothing; any other value is
			// treated as a call in progress, and the connecting dialog is shown only if none
			// exists yet.
			if (placeCallError == -1) {
				DevUtil.showAlertDialog(this, getResources().getString(
						R.string.msg_connecting_yourself));
			} else if (placeCallError == 1) {
				Toast.makeText(this, R.string.str_call_while_already_calling,
						Toast.LENGTH_SHORT).show();
			} else if (placeCallError == 3) {

			} else if (placeCallError == 2) {
				DevUtil.showAlertDialog(this, getResources().getString(
						R.string.str_enter_vaild_number));
			} else if (progressDialog == null) {
				ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
						this,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				progressDialog = new ProgressDialog(contextThemeWrapper);
				progressDialog.setTitle(getResources().getString(
						R.string.app_name));
				progressDialog.setMessage(getResources().getString(
						R.string.str_connecting)
						+ " " + contactName + "...");
				// The activity becomes the dismiss listener only if it implements that interface.
				if (this instanceof DialogInterface.OnDismissListener) {
					progressDialog
							.setOnDismissListener((DialogInterface.OnDismissListener) this);
				}
				// Touches outside the dialog don't cancel it, but a back press does and runs the
				// cancel handler below.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public final synchronized void onCancel(
									DialogInterface dialog) {
								// Stops the pending call and clears the field so the next
								// placeCall can build a fresh dialog.
								XMPPClient.getInstanse().stopCall(contactId);
								progressDialog = null;
							}
						});
				progressDialog.show();
			}
		} else {
			DevUtil.showAlertDialog(this, getResources()
					.getString(R.string.failed_due_to_internet_conn));
		}
	}

	/**
	 * This method is calls to destroy the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps a showing dialog from outliving the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * This method is called for resume the activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Restores the state from before the call: the task goes back to the background if it was
		// minimized, and the screen locks again if it was locked. The work is posted to a Handler,
		// so it runs after onResume returns.
		if (XMPPClient.getInstanse().isMinimizedBeforeCall()
				|| XMPPClient.getInstanse().isScreenLockedBeforeCall()) {
			new Handler().post(new Runnable() {
				@Override
				public final void run() {
					DevicePolicyManager devicePolicyManager;
					Logger2.logError("isInitalScrenLocked = "
							+ XMPPClient.getInstanse()
									.isScreenLockedBeforeCall());
					Logger2.logError("isInitalMinimized = "
							+ XMPPClient.getInstanse().isMinimizedBeforeCall());
					if (XMPPClient.getInstanse().isMinimizedBeforeCall()) {
						moveTaskToBack(true);
						// Each flag is reset after use so the restore happens only once.
						XMPPClient.getInstanse().setMinimizedBeforeCall(false);
					}
					if (XMPPClient.getInstanse().isScreenLockedBeforeCall()) {
						try {
							devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
							// lockNow throws SecurityException without device admin rights; the
							// error is ignored and the flag is still cleared.
							devicePolicyManager.lockNow();
						} catch (SecurityException e) {
						}
						XMPPClient.getInstanse().setScreenLockedBeforeCall(
								false);
					}
				}
			});
		}

		// Closes the screen when onCreate could not find the contact.
		if (!contactFound) {
			finish();
		}

	}

	/**
	 * Called when a special character on emoticon is clicked
	 * 
	 * @param content
	 *            {@link String} value of the special character.
	 */
	@Override
	public final void onActionWithValue(final String content) {
		// Sends the emoticon to the contact within its group, using the three-part key with
		// groupId.
		ContactKey key = new ContactKey(contactId, contactHost, groupId);

		XMPPClient.getInstanse().sendEmoticon(key, content, null);

	}

	@Override
	public final void onCustomMessageSelected() {

	}

}
