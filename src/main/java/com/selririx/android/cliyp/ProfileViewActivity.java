/*
 * Shows the details screen for one contact or group member. onCreate reads the contact key, the
 * group context and the display flags from the intent extras, loads the contact from
 * xmppClient.friendsDataBase, fills in the name and a round profile picture, and builds a
 * ProfileDetailsAdapter over the listings and their call history. The adapter reports row actions
 * back to this activity (call, chat, block, unblock, invite and group member changes); most of
 * these check network and login state, confirm in an alert, then act through the shared
 * XMPPClient. When the stored profile is out of sync, a ProfileDownloadTask runs, and
 * downloadProfileFromS3Done stores the new bytes, shows the picture and deletes the temporary
 * file. Call and login listeners are held only from onResume to onPause, and refreshDetails
 * reloads the call history after each call or media event.
 */
package com.selririx.android.cliyp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.phone.contacts.ContactListListener;
import com.selririx.android.phone.contacts.ProfileDetailsAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.SessionListener;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the listener for its own widgets and as the callback target for the adapter, the
 * download task and the XMPP client; onCreate passes this activity into both the adapter and the
 * download task.
 */
public class ProfileViewActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ProfileDownloadCallback,
		GroupUpdateListener, PlayerEventListener, ContactListListener, SessionListener, ServiceCallbacks {
	private ListView detailsList = null;
	private ProfileDetailsAdapter detailsAdapter = null;
	/**
	 * Listings shown by the adapter. It stays null when the contact has no nickname, and then call
	 * history, blocking and unblocking all work from contactId and contactHost alone.
	 */
	private ArrayList<Listing> contacts = null;
	private String contactId;
	private String contactHost;
	private String contactGroupId = null;
	/**
	 * Name handed to the chat screen; onChatRequested uses a plus sign followed by contactId while
	 * this is empty.
	 */
	private String contactNickName = "";
	private String contactPhotoUrl = "";
	/**
	 * Both call history flags are read from the intent and passed to the adapter unchanged.
	 */
	private boolean showCallHistoryLast = false;
	private boolean showCallHistorySkip = false;
	/**
	 * A non-null groupName puts the screen into group-member mode: it sets the title, hides the
	 * options menu and allows the group action rows.
	 */
	private String groupId = null;
	private String groupName = null;
	/**
	 * Stays -1 when the intent has no member type, and -1 is one of the values that gets the
	 * add-to-group row in onCreate.
	 */
	private int groupMemberActiveType = -1;
	private int myActiveType = -1;
	/**
	 * When true, onCreate and the block handlers load every listing for the contact or its group
	 * instead of just this one contact.
	 */
	private boolean showAllContacts = false;

	/**
	 * The single connecting dialog. showConnectingDialog builds one only while this is null, and
	 * both hideProgressAndRefresh and the cancel listener set it back to null so the next call can
	 * show a fresh one.
	 */
	protected ProgressDialog progressDialog5 = null;
	/**
	 * Shared client from XMPPClient.getInstanse, assigned in onCreate before any other method here
	 * reads it.
	 */
	private XMPPClient xmppClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every extra is read through getExtras(), so the launching intent must carry a bundle;
		// the group keys are optional and default to null or -1.
		contactId = getIntent().getExtras().getString("profileContactId");
		contactHost = getIntent().getExtras().getString("profileContactHost");
		contactGroupId = getIntent().getExtras().getString("profileContactGroupId");
		showCallHistoryLast = getIntent().getExtras().getBoolean("showCallHistoryLast", false);
		showCallHistorySkip = getIntent().getExtras().getBoolean("showCallHistorySkip", false);
		groupId = getIntent().getExtras().getString("profileGroupId", null);
		groupName = getIntent().getExtras().getString("profileGroupName", null);
		groupMemberActiveType = getIntent().getExtras().getInt("profileGroupMemberActiveType", -1);
		myActiveType = getIntent().getExtras().getInt("profileGroupMyActiveType", -1);

		Logger2.logInfo(" groupId = " + groupId + " groupName = " + groupName + " groupMemberActiveType = "
				+ groupMemberActiveType);

		// The layout has to be set before any findViewById call below.
		setContentView(R.layout.profile_tab_view);
		initActionBar(this);
		xmppClient = XMPPClient.getInstanse();
		final View actionBarView = toolbar.findViewById(R.id.custom_view_toolbar);
		actionBarView.setVisibility(View.VISIBLE);

		// A group name from the extras replaces the generic detail title.
		if(groupName != null){
			titleView.setText(groupName);
		} else {
			titleView.setText(getResources().getString(R.string.str_detail_info));	
		}
		Logger2.logInfo("libphone profile contactId = "+contactId);

		// The lookup uses contact id, host and the group id from the extras. A null result leaves
		// the picture views as laid out and skips the sync check at the end.
		Listing contactDetails = xmppClient.friendsDataBase.getContactByGroup(new ContactKey(contactId, contactHost), contactGroupId);
		// getNickName serves as the display name. When it is missing or empty, the formatted
		// contactId is shown instead and contacts stays null.
		if (contactDetails != null && contactDetails.getNickName()!=null && !contactDetails.getNickName().equals("")) {
			((TextView)findViewById(R.id.txt_tab_contact_name)).setText(contactDetails.getNickName());
			if (showAllContacts) {
				contacts = xmppClient.friendsDataBase.getContactsByGroupId(contactDetails.getGroupId());
			} else {
				contacts = new ArrayList<Listing>();
				contacts.add(contactDetails);
			}
			contactNickName = contactDetails.getNickName();
		} else {
			Logger2.logError("libphone DetailProfileFragment");
			((TextView)findViewById(R.id.txt_tab_contact_name)).setText(DevUtil.formatPhoneNumber(contactId));
			contactNickName = DevUtil.formatPhoneNumber(contactId);
		}
		if (contactDetails != null) {
			Bitmap profilePictureBitmap = null;
			ImageView imageView = (ImageView) findViewById(R.id.img_tab_contact_profile_pic);
			imageView.setOnClickListener(this);
			// A path that is null, empty or "N/A" means there is no stored photo. Then only the
			// getPhotoPath fallback below can supply one.
			if (contactDetails.getStatusPhotoPath() != null && !contactDetails.getStatusPhotoPath().equals("N/A") && !contactDetails.getStatusPhotoPath().equals("")) {
				Logger2.logNotice("ProfilePicUpdate --- Status Photo is there" + contactDetails.getFirstName());
				// getStatusPhoto is read without a null check, so a listing with a usable status
				// photo path must also hold a byte array.
				byte[] bytes = contactDetails.getStatusPhoto();
				Logger2.logNotice("ProfilePicUpdate --- length = " + bytes.length + " for " + contactDetails.getFirstName());
				// Arrays of five bytes or fewer are not decoded; a 3-byte array, for example, is
				// only logged, and the getPhotoPath fallback below gets its chance.
				if (bytes.length > 5) {
					Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
						try{
							profilePictureBitmap = DevUtil.decodeBitmap(bytes);
							if (profilePictureBitmap != null) {
								// Width and height are both list_profile_pic_width, so a photo
								// that is not square is stretched to a square, not cropped, before
								// it is rounded.
								profilePictureBitmap = Bitmap.createScaledBitmap(profilePictureBitmap,
										(int) getResources().getDimension(R.dimen.list_profile_pic_width),
										(int) getResources().getDimension(R.dimen.list_profile_pic_width), false);
								profilePictureBitmap = DevUtil.toRoundedBitmap(profilePictureBitmap,
										(int) getResources().getDimension(R.dimen.list_profile_pic_width));
							}
						} catch(Exception e) {
							Logger2.logException(e);
							Logger2.logInfo("ProfileViewActivity unable to convert convertBytes2Bitmap");
						}
				} else {
					Logger2.logNotice("ProfilePicUpdate --- Down Load Profile Picture to do ..byte array Length  ="
							+ bytes.length);
				}
			}
			// This fallback runs only when the stored bytes gave no bitmap and getPhotoPath is set
			// and is not "N/A".
			if (profilePictureBitmap == null && contactDetails.getPhotoPath() != null && !contactDetails.getPhotoPath().equals("N/A")) {
				profilePictureBitmap = DevUtil.loadListProfilePicture(this, contactDetails.getPhotoPath());
			}
			// Exactly one of the two picture views is visible: the round photo when a bitmap was
			// found, otherwise the img_tab_contact_profile view. INVISIBLE keeps the hidden view's
			// space in the layout.
			if (profilePictureBitmap != null) {
				contactPhotoUrl = contactDetails.getPhotoPath();
				imageView.setImageBitmap(profilePictureBitmap);
				imageView.setVisibility(View.VISIBLE);
				findViewById(R.id.img_tab_contact_profile).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.img_tab_contact_profile).setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		// With no listings the history is fetched by the bare contactId, otherwise for the listed
		// contacts; refreshDetails repeats this same choice.
		ArrayList<CallInfo> callHistory = null;
		if (contacts == null || contacts.size() == 0) {
			callHistory = xmppClient.friendsDataBase.accountTable.getCallsForContact(contactId);
		} else {
			callHistory = xmppClient.friendsDataBase.accountTable.getCallHistoryForContacts(contacts);
		}
		detailsList = (ListView) findViewById(R.id.tab_details_list);

		// This activity is passed as a listener twice, so the adapter's row actions arrive in the
		// callback methods further down.
		detailsAdapter = new ProfileDetailsAdapter(this, new ContactKey(
				contactId, contactHost), contacts, callHistory,
				showCallHistoryLast, this, this, showCallHistorySkip);

		// Group rows appear only when a group name was passed and myActiveType is 1. Member types
		// 7, 9 or the default -1 get an add row; any other type gets a remove row plus a
		// make-admin row unless it is 1. For example, type 3 gets remove and make-admin, while
		// type 1 gets only remove.
		if (groupName != null) {
			detailsAdapter.setGroupId(groupId);
			detailsAdapter.setGroupName(groupName);
			if (myActiveType == 1) {
				detailsAdapter.setGroupActionListener(this);
				if (groupMemberActiveType == 7 || groupMemberActiveType == 9
						|| groupMemberActiveType == -1) {
					detailsAdapter.enableAddToGroupRow();
				} else {
					detailsAdapter.enableRemoveFromGroupRow();
					if (groupMemberActiveType != 1) {
						detailsAdapter.enableMakeAdminRow();
					}
				}
			}
		}
		Logger2.logInfo("ProfileViewActivity  myActiveType = " + myActiveType + " groupMemberActiveType = "
				+ groupMemberActiveType + " groupName = " + groupName);
		detailsList.setAdapter(detailsAdapter);
		detailsList.setOnTouchListener(this);
		FontHelper.setOpenSansRegular((TextView) findViewById(R.id.txt_tab_contact_name));
		findViewById(R.id.tab_details_list).setOnTouchListener(this);

		// check if profile is out of sync
		if(contactDetails !=null){
			Logger2.logNotice("DownloadprofileFromS3DAN ... Ts = " + contactDetails.getStatusTimeStamp() + " server = " + contactDetails.getStatusUpdated());
			if(contactDetails.getStatusTimeStamp()  == 404){
				// 404 means the profile is out of sync and has to be downloaded
				Logger2.logNotice("ProfileViewActivity  DownloadprofileFromS3DAN Profile is out of Sync for User  = "
						+ contactDetails.getNickName() + " Download Now ...");
				// Any earlier copy at the target path is deleted first, so the file read in
				// downloadProfileFromS3Done comes from this download. The file name is built from
				// getContactId.
				File downloadFileLocation = new File(MediaStorage.getSentImagesDir() + File.separator +
						"SliQ_profile_" + contactDetails.getContactId() + ".jpg");
				if (downloadFileLocation.exists()) {
					Logger2.logNotice("DeleteLocalFile ........ before downloading new for " + contactDetails.getContactId());
					downloadFileLocation.delete();
				}
				// downloadProfileFromS3Done casts its passedObj straight to Listing, so the object
				// handed to the task here must be the listing itself.
				ProfileDownloadTask downLoadTask = new ProfileDownloadTask(this,this, 
						contactDetails.getStatusPhotoPath(),
						downloadFileLocation.getAbsolutePath(),
						contactDetails,
						"individual");
				// THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead
				// of waiting behind them on the default serial executor.
				downLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The call and login listeners are registered here and dropped in onPause, so their events
		// reach this screen only while it is in the foreground.
		xmppClient.registerCallListener(this);
		xmppClient.registerLoginlistener(this);
		// History is reloaded on every resume, so calls made while the screen was in the
		// background show up.
		refreshDetails();
		backButton.setVisibility(View.VISIBLE);
		// The options menu is set up only outside group mode.
		if (groupName == null){
			initMenu();
		}
		findViewById(R.id.btn_menu_clear_history).setOnClickListener(this);
		showClearHistoryButton();

		// The contact is read again here so that a block made while the screen was away is noticed
		// below.
		Listing contactDetails = xmppClient.friendsDataBase.getContactByGroup(new ContactKey(contactId, contactHost), contactGroupId);
		// A call still pending when the app returns to the foreground gets its connecting dialog
		// back, labelled with the contact name or, failing that, the contact id.
		CallInfo cinfo = xmppClient.isThereAnyPendingCall();
		if (cinfo != null && (cinfo.getContactName() != null || cinfo.getContactId() != null)) {
			Logger2.logInfo(" showing dialog because app came from background");
			String contactName = cinfo.getContactName() != null ? cinfo.getContactName():cinfo.getContactId();
			showConnectingDialog(getResources().getString(R.string.str_connecting) + " " + contactName + "...");
			xmppClient.registerCallListener(this);
		}

		// A blocked contact is never shown; the activity finishes as soon as it resumes.
		if (contactDetails != null) {
			if (contactDetails.isBlocked()) {
				finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any connecting dialog is dismissed before the call listener is dropped, because no
		// completion callback will reach this screen afterwards to close it.
		hideProgressAndRefresh();
		xmppClient.unRegisterCallListener();
		xmppClient.unRegisterLoginlistener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		xmppClient.unRegisterCallListener();
	}

	/**
	 * Builds the call history with the same choice as onCreate, by contactId when there are no
	 * listings and by the listings otherwise, and hands the result to the adapter.
	 */
	private void refreshDetails() {
		ArrayList<CallInfo> callHistory = null;
		if (contacts == null || contacts.size() == 0) {
			callHistory = xmppClient.friendsDataBase.accountTable.getCallsForContact(contactId);
		} else {
			callHistory = xmppClient.friendsDataBase.accountTable.getCallHistoryForContacts(contacts);
		}
		detailsAdapter.setCallHistory(callHistory);
	}

	@Override
	public void onClick(final View v) {
		Logger2.logInfo("here id is " + v.getId());
		Context context = this;
		// Clear history, delete selection and back each return at once; only the profile picture
		// case goes on to super.onClick.
		switch (v.getId()) {
			// Nothing is cleared until Yes is pressed. Yes removes both the call history and the
			// conversation for this id and host, then reloads the list.
			case R.id.btn_menu_clear_history: {
				hideOptionsMenu();
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.custom_alert_view, null);
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setView(view);
				TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
				txtAlert.setText(getResources().getString(R.string.str_alert_clear_history));
				Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
				Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
				FontHelper.setRobotoRegular(btnYes);
				FontHelper.setRobotoRegular(btnCancel);
				FontHelper.setRobotoRegular(txtAlert);
				btnYes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						xmppClient.friendsDataBase.accountTable.clearCallHistory(new ContactKey(contactId, contactHost));
						xmppClient.friendsDataBase.statusTable.deleteConversation(new ContactKey(contactId, contactHost));
						refreshDetails();
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return;
			}
			// Deletes only the calls currently selected in the adapter. With nothing selected, Yes
			// just closes the dialog and leaves the history as it is.
			case R.id.btn_action_bar_delete: {
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.custom_alert_view, null);
				final AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setView(view);
				TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
				txtAlert.setText(getResources().getString(R.string.str_alert_delete_selected_history));
				Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
				Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
				FontHelper.setRobotoRegular(btnYes);
				FontHelper.setRobotoRegular(btnCancel);
				FontHelper.setRobotoRegular(txtAlert);
				btnYes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vieww) {
						dialog.dismiss();
						if (detailsAdapter.selectedItems.size() > 0) {
							ArrayList<String> calls= new ArrayList<String>();
							String key1 = null;
							for (Map.Entry<String, CallInfo> selected : detailsAdapter.selectedItems.entrySet()) {
								key1=selected.getKey();
								CallInfo call = selected.getValue();
								Logger2.logInfo("call id is = "+call.getCallId()	);
								// getCallId of each selected CallInfo is the value passed to
								// deleteCalls.
								calls.add(call.getCallId());
							}
							// After the delete, history is fetched again with the same
							// contactId-or-listings choice used by refreshDetails.
							xmppClient.friendsDataBase.accountTable.deleteEntries(calls);
							ArrayList<CallInfo> callHistory = 
									(contacts == null || contacts.size() == 0)? 
											xmppClient.friendsDataBase.accountTable.getCallsForContact(contactId):xmppClient.friendsDataBase.accountTable.getCallHistoryForContacts(contacts);
									detailsAdapter.setCallHistory(callHistory);
						}
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return;
			}
			// goToMainScreen may start the main screen first; this activity finishes in either
			// case.
			case R.id.btn_action_bar_back:
				goToMainScreen();
				finish();
				return;
			// The viewer opens only when the stored status photo has more than five bytes, the
			// same size rule onCreate applies before decoding; a missing contact or a short array
			// does nothing.
			case R.id.img_tab_contact_profile_pic:
				Listing contactDetails = xmppClient.friendsDataBase.getContactByGroup(new ContactKey(contactId, contactHost), contactGroupId);
				if (contactDetails != null) {
					byte[] bytes = contactDetails.getStatusPhoto();
					if (bytes.length > 5) {
						Logger2.logNotice("ProfileViewActivity  launch Profile Image Viewer Activity length = "
								+ bytes.length);
						Intent intent = new Intent();
						// CLEAR_TOP clears activities above an existing viewer in the task instead
						// of stacking a second viewer on top.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("profileContactID", contactId);
						intent.putExtra("isViewingProfileForGroup", false);
						intent.setClass(this, ProfileImageViewerActivity.class);
						startActivity(intent);
					}
				}
				break;
		}
		super.onClick(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideOptionsMenu();
		return false;
	}

	/**
	 * Closes and forgets the connecting dialog, then reloads history so a finished or failed call
	 * appears in the list.
	 */
	private void hideProgressAndRefresh() {
		if (progressDialog5 != null) {
			progressDialog5.dismiss();
			progressDialog5 = null;
		}
		refreshDetails();
	}

	@Override
	public void callRequestCompleted() {
		hideProgressAndRefresh();
	}

	@Override
	public void callRequestFailed(int event, CallInfo cinfo) {
		hideProgressAndRefresh();
		if (event == -3) {
			DevUtil.showAlertDialog(this, getResources().getString(R.string.str_error_usr_not_available));
		} else if (event == -2) {
			// The invite text uses the contact name or, when that is null, the formatted id. The
			// number is the raw id with a leading space and plus, so id 12345 becomes " +12345".
			String phoneNumber = cinfo.getContactName() == null ? DevUtil.formatPhoneNumber(cinfo.getContactId()) : cinfo.getContactName();
			String messageToFriend = String.format(getResources().getString(R.string.str_not_cliyp_user),
					phoneNumber);
			DevUtil.showInviteDialog(this, messageToFriend, " +" + cinfo.getContactId());
		} else if (event == -4) {
			String msg=getResources().getString(R.string.str_unable_to_reach_server);
			DevUtil.showThemedAlertDialog(this, msg);
		} else if (event == -5) {
			String msg = getResources().getString(R.string.str_error_usr_busy);
			DevUtil.showThemedAlertDialog(this,msg);
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	/**
	 * Media events only change what the history shows, so both handlers just reload it.
	 */
	@Override
	public void mediaMessageSendStatusChanged() {
		refreshDetails();
	}

	@Override
	public void mediaMessageReceived() {
		refreshDetails();
	}

	/**
	 * Does nothing while a dialog already exists, so a repeated call attempt or a resume during a
	 * call never stacks a second dialog.
	 */
	private void showConnectingDialog(String msg) {
		if (progressDialog5 == null) {
			progressDialog5 = new ProgressDialog(this);
			progressDialog5.setTitle(getResources().getString(R.string.app_name));
			progressDialog5.setMessage(msg);
			// The instanceof test is made on this activity, so the dismiss listener is attached
			// only when some class in its hierarchy implements OnDismissListener.
			if (this instanceof DialogInterface.OnDismissListener) {
				progressDialog5.setOnDismissListener((DialogInterface.OnDismissListener) this);
			}
			// Touching outside does not close the dialog, but the back key still cancels it.
			// Cancelling stops the call to contactId and clears the field so a later call can show
			// a new dialog.
			progressDialog5.setCanceledOnTouchOutside(false);
			progressDialog5.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public synchronized void onCancel(DialogInterface dialogInterface) {
					xmppClient.stopCall(contactId);
					progressDialog5 = null;
				}
			});
			progressDialog5.show();
		}
	}

	@Override
	public void onCallRequested(ContactKey uName, boolean audio) {
		// Without a network connection the call is refused with the internet alert and startCall
		// is not reached.
		if (DevUtil.isNetworkConnected(getApplicationContext())) {
			String nickName = null;
			// The nickname comes from the listings when there are any; with no listings, or no
			// match, the formatted callee id is used instead.
			if (contacts != null) {
				for (Listing contactDetails : contacts) {
					// The nickname comes from the listed contact whose getContactId equals the callee
					// id. When none matches, the formatted id is used.
					if (contactDetails.getContactId().equals(uName.id)) {
						nickName = contactDetails.getNickName();
						break;
					}
				}
			}
			Logger2.logError("ProfileViewActivity libphone: nickName = " + nickName);
			if (nickName == null) {
				nickName = DevUtil.formatPhoneNumber(uName.id);
				Logger2.logError("ProfileViewActivity libphone: nickName = " + nickName);
			}

			// From Android M onward the overlay permission is required; without it the permission
			// dialog is shown and no call starts.
			boolean okToCall = true;
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
				okToCall = Settings.canDrawOverlays(this);
			}
			if(!okToCall){
				Logger2.logNotice("Marshmallow OverLay Dialog From Base Activity");
				DevUtil.showOverlayPermissionDialog(this);
			}else{
				// The return code picks the reaction: 1 shows the already-calling toast, 2 the
				// invalid-number alert, 3 nothing, and any other value opens the connecting dialog
				// with the nickname.
				int rc = xmppClient.startCall(uName, contactGroupId, this, 0, audio, nickName);
				if (rc == 1) {
					Toast.makeText(this, R.string.str_call_while_already_calling, Toast.LENGTH_SHORT).show();
				} else if (rc != 3) {
					if (rc == 2) {
						DevUtil.showAlertDialog(this, getResources().getString(R.string.str_enter_vaild_number));
					} else {
						showConnectingDialog(getResources().getString(R.string.str_connecting) + " " + nickName + "...");
					}
				}
			}
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public void onBlockRequested() {
		// Blocking needs both a network connection and a login status of 0; otherwise only the
		// internet alert is shown and no dialog opens.
		if (DevUtil.isNetworkConnected(getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setView(view);
			TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
			txtAlert.setText(getResources().getString(R.string.str_alert_block_user));
			Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
			Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYes);
			FontHelper.setRobotoRegular(btnCancel);
			FontHelper.setRobotoRegular(txtAlert);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// With no listings the bare id is blocked, with contactId also used as its
					// name. Otherwise each listing of type 3 or 7 is blocked by its own id and
					// host, and listings of other types are left unchanged.
					if (contacts == null) {
						ContactInfo cinfo = new ContactInfo(contactId, contactHost, contactId, -1);
						xmppClient.friendsDataBase.memberTable.setBlockStatus(cinfo, true);
						xmppClient.blockContactRequest(new ContactKey(contactId, contactHost));
					} else {
						for (Listing contactDetails : contacts) {
							if (contactDetails.getContactType() == 3 || contactDetails.getContactType() == 7) {
								ContactInfo cinfo = new ContactInfo(contactDetails.getContactId(), contactDetails.getHost(), contactDetails.getNickName(), -1);
								// The listing returned by setBlockStatusAndFetch supplies the id
								// and host for the block request, so it must not be null.
								Listing contact = xmppClient.friendsDataBase.memberTable.setBlockStatusAndFetch(cinfo, true);
								xmppClient.blockContactRequest(new ContactKey(contact.getContactId(), contact.getHost()));
							}
						}
						// The listings are reloaded after blocking so the adapter has the new
						// block state before the screen closes.
						Listing contactDetails = xmppClient.friendsDataBase.getContactById(new ContactKey(contactId, contactHost));
						if (showAllContacts) {
							contacts = xmppClient.friendsDataBase.getContactsByIdOrGroup(contactDetails.getContactId(), contactDetails.getGroupId());
						} else {
							contacts = xmppClient.friendsDataBase.getContactsById(contactDetails.getContactId());
						}
						detailsAdapter.setContactDetails(contacts);
					}
					// The screen closes after a confirmed block, which matches onResume finishing
					// for any blocked contact.
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public void onUnblockRequested() {
		// Unblocking has the same network and login preconditions as blocking in onBlockRequested.
		if (DevUtil.isNetworkConnected(getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setView(view);
			TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
			txtAlert.setText(getResources().getString(R.string.str_alert_unblock_user));
			Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
			Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYes);
			FontHelper.setRobotoRegular(btnCancel);
			FontHelper.setRobotoRegular(txtAlert);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// The no-listings case mirrors blocking: the bare id is unblocked, with
					// contactId used as its name.
					if (contacts == null) {
						ContactInfo cinfo = new ContactInfo(contactId, contactHost, contactId, -1);
						xmppClient.friendsDataBase.memberTable.setBlockStatus(cinfo, false);
						xmppClient.unblockContactRequest(new ContactKey(contactId, contactHost));
					} else {
						for (Listing contactDetails : contacts) {
							// The same status 3 or 7 filter as in onBlockRequested applies. Contacts with
							// other statuses keep their blocked state.
							if (contactDetails.getContactType() == 3 || contactDetails.getContactType() == 7) {
								ContactInfo cinfo = new ContactInfo(contactDetails.getContactId(), contactDetails.getHost(), contactDetails.getNickName(), -1);
								Listing contact = xmppClient.friendsDataBase.memberTable.setBlockStatusAndFetch(cinfo, false);
								xmppClient.unblockContactRequest(new ContactKey(contact.getContactId(), contact.getHost()));
							}
						}
						// Listings are reloaded so the adapter shows the new block state; unlike
						// blocking, the screen stays open.
						Listing contactDetails = xmppClient.friendsDataBase.getContactById(new ContactKey(contactId, contactHost));
						if (showAllContacts) {
							contacts = xmppClient.friendsDataBase.getContactsByIdOrGroup(contactDetails.getContactId(), contactDetails.getGroupId());
						} else {
							contacts = xmppClient.friendsDataBase.getContactsById(contactDetails.getContactId());
						}
						detailsAdapter.setContactDetails(contacts);
					}
					detailsAdapter.notifyDataSetChanged();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public void onContactClick(Listing contact) {
		Logger2.logInfo("entered  " + detailsAdapter.selectedItems.size());
		if (detailsAdapter.selectedItems.size() != 0) {
			Logger2.logInfo("setting to visable");
		}
	}

	@Override
	public void onContactDeselected(Listing contact) {
		Logger2.logInfo("entered  " + detailsAdapter.selectedItems.size());
		detailsAdapter.selectedItems.size();
	}

	/**
	 * The clear-history button is disabled only when the count is exactly 0 and enabled for any
	 * other value; for example, a count of 2 enables it.
	 */
	@Override
	public void onCountChanged(int count) {
		if (count == 0) {
			findViewById(R.id.btn_menu_clear_history).setEnabled(false);
		} else {
			findViewById(R.id.btn_menu_clear_history).setEnabled(true);
		}
	}

	@Override
	public void onAddContactClick() {
		// Opens the system contact editor with the phone field filled in as a plus sign followed
		// by contactId.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+" + contactId);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onProfileClick(Listing contact) {

	}

	@Override
	public void onInviteFriend(Listing contactDetails) {
		Logger2.logError("ProfileViewActivity sendInviteViaSMS() "
				+ contactDetails.getNumber());
		// A number that is null or has five characters or fewer is ignored, and no invite is sent.
		if (contactDetails.getNumber() != null
				&& contactDetails.getNumber().length() > 5) {

			String numberTosend = contactDetails.getNumber();
			try {
				// From KitKat onward the share text goes out through ACTION_SEND, tied to the
				// default SMS app when one is set. When there is none, the intent is left open to
				// any app that handles it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
					Logger2.logError("ProfileViewActivity sendTextMessage() above KITKAT");

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra("address", numberTosend);
					sendIntent.putExtra("smsto:", numberTosend);
					sendIntent.putExtra("sms_body", getString(R.string.str_share_app_short_text));
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.str_share_app_short_text));

					if (defaultSmsPackageName != null) {
						sendIntent.setPackage(defaultSmsPackageName);
						Logger2.logError("ProfileViewActivity sendTextMessage() defaultSmsPackageName = " + defaultSmsPackageName);
					}
					startActivity(sendIntent);
				}
				// Below SDK KITKAT
				else {
					// Older releases use the mms-sms view type with the address and sms_body
					// extras.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Logger2.logError("ProfileViewActivity sendTextMessage() below KITKAT");
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("address", numberTosend);
					intent.putExtra("sms_body", getString(R.string.str_share_app_short_text));
					startActivity(intent);
				}
			} catch (Exception e) {
				Logger2.logException(e);
				Logger2.logInfo("ProfileViewActivity unable to open SMS app");
				DevUtil.shareApp(this);
			}
		}
	}

	@Override
	public void rosterRequestCompleted() {

	}

	@Override
	public void loginNotificationReceived(int newStatus) {

	}

	@Override
	public void onInviteViewClick() {
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		boolean needToShowToast = prefs.getBoolean("needToShowToastSyncContactsToServer",false);
	}

	@Override
	public void onChatRequested() {
		SharedPreferences prefs = getSharedPreferences("Cliyp", MODE_PRIVATE);
		// Chat opens only once the stored emoticon version parses to a number above 0, and the
		// default "0" shows the not-ready toast. A stored value that is not an integer makes
		// parseInt throw.
		String emoticonVersion = prefs.getString("emoticonVerion", "0");
		if (Integer.parseInt(emoticonVersion) <= 0) {
			Logger2.logNotice("EmoticonVer --- call History  = " + emoticonVersion);
			Toast.makeText(this, R.string.emoticon_not_ready, Toast.LENGTH_SHORT).show();
		} else {
			
			Intent intent = new Intent();
			// The contact key, group id and display name are passed on so the chat screen opens
			// for this contact.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, ChatHistoryActivity.class);
			intent.putExtra("profileContactId", contactId);
			intent.putExtra("profileContactHost", contactHost);
			intent.putExtra("profileContactNickName", contactNickName.equals("") ? "+" + contactId : contactNickName);
			intent.putExtra("profileContactGroupId", contactGroupId);
			startActivity(intent);
		}
		
	}

	private void goToMainScreen() {
		// The main screen, opened on its call tab, is started only when this app is not already
		// showing several activities.
		if(!DevUtil.isSelririxOnTopWithMultipleActivities(getApplicationContext())){
			Logger2.logInfo("checkAndInstallMainActivity: extra_contactID = " + getIntent().getExtras().getString("profileContactId")
					+ " contactId = " + contactId);
			Intent resultIntent = new Intent();
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			resultIntent.setClass(this, MainFragmentActivity.class);
			resultIntent.putExtra("needToLoadTabId", R.id.call_tab_btn);
			startActivity(resultIntent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back is handled here only when goToMainScreen would open the main screen; the key is
		// then consumed by returning true. In every other case the default handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!DevUtil.isSelririxOnTopWithMultipleActivities(this)){
				Logger2.logInfo("ProfileViewActivity enter KEYCODE_BACK");
				goToMainScreen();
				finish();
				isBack = true;
			}
		}

		if(!isBack)
			return super.onKeyDown(keyCode, event);
		else{
			return isBack;
		}
	}

	/**
	 * Removing a member has the same network and login checks as blocking. On Yes it asks the
	 * client to remove the member from the group and closes the screen.
	 */
	@Override
	public void onRemoveMemberRequested(String groupId, String memberId) {
		if (DevUtil.isNetworkConnected(getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setView(view);
			TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
			txtAlert.setText(getResources().getString(R.string.str_alert_confirmation));
			Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
			Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYes);
			FontHelper.setRobotoRegular(btnCancel);
			FontHelper.setRobotoRegular(txtAlert);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					XMPPClient.getInstanse().removeMemberFromGroup(groupId, memberId);
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	/**
	 * Adding members has the same checks; on Yes the given listings are sent to the client for
	 * this group and the screen closes.
	 */
	@Override
	public void onAddMembersRequested(String groupId, ArrayList<Listing> members) {
		if (DevUtil.isNetworkConnected(getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setView(view);
			TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
			txtAlert.setText(getResources().getString(R.string.str_alert_confirmation));
			Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
			Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYes);
			FontHelper.setRobotoRegular(btnCancel);
			FontHelper.setRobotoRegular(txtAlert);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					XMPPClient.getInstanse().addMemberToGroup(groupId, members);
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	/**
	 * Making a member admin has the same checks and confirmation, then closes the screen once the
	 * request is made.
	 */
	@Override
	public void onMakeAdminRequested(String groupId, String memberId) {
		if (DevUtil.isNetworkConnected(getApplicationContext()) && xmppClient.getLoginStatus() == 0) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.custom_alert_view, null);
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setView(view);
			TextView txtAlert = (TextView) view.findViewById(R.id.txt_alert);
			txtAlert.setText(getResources().getString(R.string.str_alert_confirmation));
			Button btnYes = (Button)view.findViewById(R.id.btn_alert_yes);
			Button btnCancel = (Button)view.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYes);
			FontHelper.setRobotoRegular(btnCancel);
			FontHelper.setRobotoRegular(txtAlert);
			btnYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
					XMPPClient.getInstanse().makeMemberAsAdminFromGroup(groupId, memberId);
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			DevUtil.showAlertDialog(this,getResources().getString(R.string.failed_due_to_internet_conn));
		}
	}

	@Override
	public void downloadProfileFromS3Done(int result, Object id,
			Bitmap bitmap, Object passedObj, String failureReason, String downloadedFileLocation,
			String type) {
		Logger2.logNotice("ProfileViewActivity   Downloaded Bitmap = " + bitmap
				+ " id = " + passedObj
				+ " Tag = " + failureReason);
		// passedObj is cast to Listing without a check, and the failure branch below dereferences
		// it too.
		Listing contactDetails = (Listing)passedObj;
		
		// Any nonzero result counts as a failure: the download is marked failed for this contact
		// id, and neither the bitmap nor the file is read.
		if(result != 0){
			Logger2.logNotice("ProfileViewActivity  Profile Download for user  " 
					+ contactDetails.getContactId() + " Failed !!!!");
			XMPPClient.getInstanse().friendsDataBase.markProfileDownloadFailed(contactDetails.getContactId());
		}else{
			try{
				Logger2.logNotice("ProfileViewActivity  Profile Download for user  " 
						+ contactDetails.getContactId() + " Successfull !!!!");
				// The raw bytes of the saved file, not the decoded bitmap, are what get stored, so
				// the database keeps the file's own encoding.
				FileInputStream fis = new FileInputStream(downloadedFileLocation);
				byte[] bytes;
				try {
					bytes = IOUtils.toByteArray(fis);
				} finally {
					// The stream is closed in finally, so a failed read does not leave the file
					// open when it is deleted below.
					fis.close();
				}
				XMPPClient.getInstanse().friendsDataBase.updateProfileBitmap(contactDetails.getContactId(), bytes);
				// The display copy is scaled to chat_profile_pic_width, while onCreate uses
				// list_profile_pic_width. A null bitmap makes this call throw into the catch
				// below, after the bytes have already been stored.
				Bitmap profilePictureBitmap = Bitmap.createScaledBitmap(bitmap, (int)getResources().
						getDimension(R.dimen.chat_profile_pic_width), 
						(int)getResources().getDimension(R.dimen.chat_profile_pic_width)	, false);

				profilePictureBitmap = DevUtil.toRoundedBitmap(profilePictureBitmap, 
						(int)getResources().getDimension(R.dimen.chat_profile_pic_width));
				
				ImageView imageView = (ImageView) findViewById(R.id.img_tab_contact_profile_pic);
				if (profilePictureBitmap != null) {
					
					imageView.setImageBitmap(profilePictureBitmap);
					imageView.setVisibility(View.VISIBLE);
					findViewById(R.id.img_tab_contact_profile).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.img_tab_contact_profile).setVisibility(View.VISIBLE);
					imageView.setVisibility(View.INVISIBLE);
				}
				
			}catch(Exception e){
				Logger2.logNotice("ProfileViewActivity  Exception while saving downloaded bytes to DB . Exception = " + e );
			}
		}
		
		// The downloaded file is removed on success and failure alike, because on success its
		// bytes are already in the database.
		File downloadedFile = new File(downloadedFileLocation);
		if (downloadedFile.exists()) {
			Logger2.logNotice("DeleteLocalFile ........ After downloading for "
					+ contactDetails.getContactId());
			downloadedFile.delete();
		}
		
		//check for any other pending profiles for download and start the download task .
		if(XMPPClient.getInstanse() != null && result == 0 ){
			XMPPClient.getInstanse().checkPendingConatcsandGroupProfiles2Download();	
		}else{
			Logger2.logNotice("ProfileViewActivity  Download failed . Donot check frurther pending profiles");
		}
		
	}
}
