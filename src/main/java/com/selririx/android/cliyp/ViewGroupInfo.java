/*
 * Shows one group's details, loaded from the XMPP client's group table by the "launchedForGroupId"
 * extra: picture, title, creation date, member list and participant count, plus add, edit, exit
 * and delete actions. onCreate fills the screen. When the stored status timestamp is 404, it also
 * starts a picture download whose result arrives in downloadProfileFromS3Done. The edit and
 * add-participant screens are started for results 400 and 401, which onActivityResult uses to
 * redraw either the picture and title or the member list. While resumed, the activity is the chat
 * listener, so onChatMessageStored reloads the group when a profile with this group id is stored.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.contacts.GroupMemberAdapter;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.FontHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.StanzaFilter;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewGroupInfo extends BaseActivity implements
		View.OnClickListener, ProfileDownloadCallback, StanzaFilter {

	/**
	 * Group with its members as last read from the group table. It is reloaded in onActivityResult
	 * and onChatMessageStored, and the click handlers read its id and members.
	 */
	Playlist group;
	/**
	 * Group id from the launch extra; it is an empty string when that extra is missing.
	 */
	String groupId;
	Activity activity;
	ListView membersList = null;
	ImageView groupIcon = null;
	ImageButton editButton = null;
	TextView groupNameView = null;
	/**
	 * Holds one of two date views: group_created_date when a picture is shown,
	 * group_created_date_1 otherwise. The paths that set a picture reassign it before calling
	 * showGroupCreatedDate.
	 */
	TextView createdDateView = null;
	GroupMemberAdapter membersAdapter = null;
	TextView participantsCountView = null;
	/**
	 * True only when this user's own entry in the member list has member active type 1; it decides
	 * whether the add row and the edit button are offered.
	 */
	boolean isAdmin = false;
	/**
	 * Creation time kept from onCreate, so downloadProfileFromS3Done can redraw the date after
	 * switching date views.
	 */
	long groupCreatedTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_group_info);
		activity = this;
		initActionBar(this);
		toolbar.findViewById(R.id.custom_view_toolbar).setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		groupIcon = (ImageView) findViewById(R.id.group_icon);
		groupIcon.setOnClickListener(this);
		editButton=(ImageButton) toolbar.findViewById(R.id.edit_group);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		participantsCountView = (TextView) findViewById(R.id.participants_count);
		groupNameView = (TextView) findViewById(R.id.group_name);

		// The launch intent must carry extras, because the next line calls getString on them
		// without a null check.
		final Bundle extras = getIntent().getExtras();
		groupId = extras.getString("launchedForGroupId", "");
		group = XMPPClient.getInstanse().friendsDataBase.groupTable.getGroupWithMembers(groupId);

		String groupName = group.getTitle();
		long groupCreated = group.getTimeStamp();
		groupCreatedTime = groupCreated;
		titleView.setText(groupName);
		// The date view to use depends on whether the group has an image
		try {

			byte[] profilePic = group.getPicture();
			Bitmap bitmap = null;

			// A picture of five bytes or fewer counts as no picture and is never decoded.
			if (profilePic.length > 5) {
				bitmap = DevUtil.decodeBitmap(profilePic);
			}

			if (bitmap != null) {

				Bitmap resized = scaleBitmapToScreen(bitmap);

				BitmapDrawable ob = new BitmapDrawable(getResources(), resized);

				groupIcon.setBackground(ob);

				createdDateView = (TextView) findViewById(R.id.group_created_date);
			} else {

				createdDateView = (TextView) findViewById(R.id.group_created_date_1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			createdDateView = (TextView) findViewById(R.id.group_created_date_1);
		}

		groupNameView.setText(groupName);
		// This call must follow the date-view choice above, since it writes into createdDateView.
		showGroupCreatedDate(groupCreated);

		membersList = (ListView) findViewById(R.id.members_list);
		membersAdapter = new GroupMemberAdapter(this, group);
		membersList.setAdapter(membersAdapter);

		// The list is measured right after its adapter is set, so it is as tall as all member rows
		// together.
		fitListViewToContent(membersList);
		String participantsCount = Integer.toString(group.getItems().size());
		// Scans the members from last to first for this user's contact id and stops at the first
		// match. If the user is not in the list, isAdmin stays false.
		int i = group.getItems().size() - 1;

		while (i >= 0) {
			if (group.getItems().get(i).getContactId()
					.equals(XMPPClient.getInstanse().getMyID())) {

				if (group.getItems().get(i).getMemberActiveType() == 1) {

					isAdmin = true;
				}

				break;
			}
			i--;
		}

		participantsCountView.setText(" (" + participantsCount + ")");

		findViewById(R.id.exit_group_layout).setOnClickListener(this);
		findViewById(R.id.delete_group_layout).setOnClickListener(this);

		// Non-admins lose the add row and the edit button; only admins get a click listener on the
		// add layout.
		if (!isAdmin) {

			View v = findViewById(R.id.add_participants_icon);
			v.setVisibility(View.GONE);

			v = findViewById(R.id.add_participants_text);
			v.setVisibility(View.GONE);

			editButton.setVisibility(View.GONE);
		} else {

			findViewById(R.id.add_participants_layout)
					.setOnClickListener(this);
		}

		Logger2.logInfo("group active type = " + group.getActiveType());
		// Active type 17 shows the delete row in place of the exit row; any other value shows exit
		// and hides delete.
		if (group.getActiveType() == 17) {
			View v = findViewById(R.id.exit_group_layout);
			v.setVisibility(View.GONE);

			v = findViewById(R.id.delete_group_layout);
			v.setVisibility(View.VISIBLE);
		} else {
			View v = findViewById(R.id.exit_group_layout);
			v.setVisibility(View.VISIBLE);

			v = findViewById(R.id.delete_group_layout);
			v.setVisibility(View.GONE);

		}

		Logger2.logNotice("DownloadprofileFromS3DAN ... Ts = "+group.getStatusTimeStamp()+" server = "+group.getStatusUpdated());
		// A status timestamp of 404 starts a fresh download of the group picture into the
		// sent-images directory.
		if(group.getStatusTimeStamp() == 404){
			
			
			Logger2.logNotice("ViewGroupInfo DownloadprofileFromS3DAN Profile is out of Sync for Group  = "+group.getTitle()+" Download Now ...");
			
			File file_ =  new File(MediaStorage.getSentImagesDir()+File.separator+"Group_profile_"+group.getGroupId()+".jpg");
			
			// Any earlier copy at the target path is removed before the download writes there.
			if(file_.exists()){
				
				Logger2.logNotice("DeleteLocalFile ........ before downloading for "+group.getGroupId());
				
				file_.delete();
				
			}
			
			// This activity is passed as the ProfileDownloadCallback, so the download result comes
			// back to downloadProfileFromS3Done.
			ProfileDownloadTask task_ = new ProfileDownloadTask(this,
					this, group.getStatusPhotoPath(),
					file_.getAbsolutePath(),
					group.getGroupId(), "group");
	
			// The task runs on the thread pool executor, so it does not wait behind other
			// AsyncTasks on the default serial executor.
			task_.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		
	}

	/**
	 * Writes the "created on" text into the currently chosen date view and makes that view
	 * visible. The date is formatted as day, full month name and year, using the device's default
	 * locale and time zone.
	 */
	private void showGroupCreatedDate(long groupCreated) {

		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		Date createdDate = new Date(groupCreated);
		Logger2.logInfo("check date groupCreated = " + groupCreated);
		createdDateView.setText(getString(R.string.str_group_created_on) + " "
				+ formatter.format(createdDate));
		createdDateView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the list height so every row shows without scrolling inside the page. The height is the
	 * sum of the row heights, plus a divider between each pair of rows. For example, 3 rows
	 * of 120 px each and 2 px dividers give 360 + 4 = 364 px.
	 */
	private static void fitListViewToContent(ListView listView) {

		ListAdapter adapter = listView.getAdapter();

		if (adapter != null) {
			// Sum of the measured heights of all rows.
			int totalHeight = 0;
			View view = null;
			// The width comes from the list's current width but is marked UNSPECIFIED, so rows are
			// measured without a width limit.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
					View.MeasureSpec.UNSPECIFIED);

			for (int i = 0; i < adapter.getCount(); i++) {
				// The previous row view is passed back as the convert view, which lets the adapter
				// reuse one view to measure every row.
				view = adapter.getView(i, view, listView);
				// Layout params are set only on the first row; later rows are measured exactly as
				// the adapter returns them.
				if (i == 0) {
					view.setLayoutParams(new ViewGroup.LayoutParams(
							desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
					view.measure(desiredWidth,
							View.MeasureSpec.UNSPECIFIED);
					totalHeight = view.getMeasuredHeight();

				} else {
					
					view.measure(desiredWidth,
							View.MeasureSpec.UNSPECIFIED);
					totalHeight += view.getMeasuredHeight();
				}
				Logger2.logInfo(" totalHeight = " + totalHeight
						+ " getMeasuredHeight = " + view.getMeasuredHeight() + " i = " + i);
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			int height = totalHeight
					+ ((listView.getDividerHeight()) * (adapter.getCount() - 1));
			params.height = height;
			Logger2.logInfo("param height = " + params.height
					+ " getDividerHeight = " + listView.getDividerHeight()
					+ " getCount = " + adapter.getCount());
			listView.setLayoutParams(params);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger2.logInfo("onActivityResult is there requestCode = " + requestCode
				+ "  resultCode = " + resultCode);

		// The group is reloaded for every result, whatever its request and result codes, before
		// either branch below reads it.
		group = XMPPClient.getInstanse().friendsDataBase.groupTable
				.getGroupWithMembers(group.getGroupId());
		// Request 400 is the edit screen, started from the edit button.
		if (requestCode == 400
				&& resultCode == Activity.RESULT_OK) {

			byte[] profilePic = group.getPicture();
			long groupCreated = group.getTimeStamp();
			// Hide the current date view; the matching one is picked below.
			createdDateView.setVisibility(View.GONE);

			try {

				// Uses the same test as onCreate: a picture of five bytes or fewer, or one that
				// fails to decode, selects the no-picture date view.
				if (profilePic.length > 5) {
					Bitmap bitmap = DevUtil.decodeBitmap(profilePic);

					if (bitmap != null) {

						Bitmap resized = scaleBitmapToScreen(bitmap);

						BitmapDrawable ob = new BitmapDrawable(getResources(),
								resized);

						groupIcon.setBackground(ob);

						createdDateView = (TextView) findViewById(R.id.group_created_date);
					} else {

						createdDateView = (TextView) findViewById(R.id.group_created_date_1);
					}
				} else {

					createdDateView = (TextView) findViewById(R.id.group_created_date_1);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			showGroupCreatedDate(groupCreated);

			groupNameView.setText(group.getTitle());

			titleView.setText(group.getTitle());

		}

		// Request 401 is the add-participants screen. Only the list height and the count are
		// refreshed, and the count comes from the adapter's row count.
		if (requestCode == 401
				&& resultCode == Activity.RESULT_OK) {

			membersAdapter.notifyDataSetChanged();
			fitListViewToContent(membersList);
			String participantsCount = Integer.toString(membersAdapter
					.getCount());
			participantsCountView.setText(" (" + participantsCount + ")");

		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id not listed falls to the empty default.
		switch (v.getId()) {
		case R.id.btn_action_bar_back:
			finish();
			break;

		case R.id.edit_group:
			// Collects every member's contact id, so the edit screen opens with the current
			// members; its result comes back as request 400.
			List<String> memberList = new ArrayList<String>();
			for (int x = 0; x < group.getItems().size(); x++) {
				Logger2.logNotice("CRRRRR ...id = "+group.getItems().get(x).getContactId());
				memberList.add(group.getItems().get(x).getContactId());
			}

			Intent launchIntent = new Intent();
			launchIntent.setClass(activity, AddNewGroup.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.putExtra("addGroupId", group.getGroupId());
			launchIntent.putExtra("addGrpMemberList",
					(ArrayList<String>) memberList);
			launchIntent.putExtra("addGroupLaunchedFor", "EDITING");
			startActivityForResult(launchIntent, 400);

			break;

		case R.id.group_icon:

			// Reads the picture fresh from the group table instead of the field, and opens the
			// viewer only when it has more than five bytes.
			byte[] profilePic = XMPPClient.getInstanse().friendsDataBase.groupTable
					.getGroup(groupId).getPicture();

			if (profilePic.length > 5) {
				Logger2.logNotice("ViewGroupInfo  launch Profile Image Viewer Activity length = "
						+ profilePic.length);
				Intent profileViewIntent = new Intent();
				profileViewIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
				profileViewIntent.putExtra("profileContactID", groupId);
				profileViewIntent.putExtra("isViewingProfileForGroup", true);
				profileViewIntent.setClass(activity,
						ProfileImageViewerActivity.class);
				startActivity(profileViewIntent);
			}
			break;

		case R.id.add_participants_layout:
			Intent intn = new Intent();
			intn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intn.setClass(activity, EditGroupContactsActivity.class);
			intn.putExtra("launchedForEditGroup", true);
			intn.putExtra("launchedForGroupId", group.getGroupId());

			startActivityForResult(intn, 401);
			break;

		case R.id.exit_group_layout:
			// Exit needs a network connection and a login status of 0. Otherwise only an alert is
			// shown and no confirmation dialog opens.
			if (!DevUtil.isNetworkConnected(getApplicationContext())
					|| XMPPClient.getInstanse().getLoginStatus() != 0) {
				DevUtil.showAlertDialog(
						this,
						getResources().getString(
								R.string.failed_due_to_internet_conn));
				return;
			}

			final AlertDialog dialog_;
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogLayout_ = inflater.inflate(R.layout.custom_alert_view,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog_ = builder.create();
			dialog_.setView(dialogLayout_);
			TextView header = (TextView) dialogLayout_
					.findViewById(R.id.txt_alert);
			header.setText(getResources().getString(
					R.string.str_alert_confirmation));
			Button btnYesExitDialog = (Button) dialogLayout_
					.findViewById(R.id.btn_alert_yes);
			Button btnCancelExitDialog = (Button) dialogLayout_
					.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYesExitDialog);
			FontHelper.setRobotoRegular(btnCancelExitDialog);
			FontHelper.setRobotoRegular(header);
			btnYesExitDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves the group through the XMPP client, then opens the main activity on
					// tab 2 with the task cleared and closes this screen.
					dialog_.dismiss();
					XMPPClient.getInstanse().exitFromGroup(group.getGroupId());

					Intent i = new Intent();
					i = new Intent(activity, MainFragmentActivity.class);
					i.putExtra("needToLoadMainFragmentTabId", 2);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					finish();

				}
			});

			btnCancelExitDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog_.dismiss();
				}
			});
			dialog_.show();
			break;

		case R.id.delete_group_layout:
			// Unlike exit, delete has no connection check; its confirm step only removes the local
			// status history and group entries before returning to tab 2.
			final AlertDialog dialog;
			LayoutInflater inflater_ = LayoutInflater.from(this);
			View dialogLayout = inflater_.inflate(R.layout.custom_alert_view,
					null);
			AlertDialog.Builder builder_ = new AlertDialog.Builder(this);
			dialog = builder_.create();
			dialog.setView(dialogLayout);
			TextView header_ = (TextView) dialogLayout
					.findViewById(R.id.txt_alert);
			header_.setText(getResources().getString(
					R.string.str_alert_confirmation));
			Button btnYesExitDialog_ = (Button) dialogLayout
					.findViewById(R.id.btn_alert_yes);
			Button btnCancelExitDialog_ = (Button) dialogLayout
					.findViewById(R.id.btn_alert_cancel);
			FontHelper.setRobotoRegular(btnYesExitDialog_);
			FontHelper.setRobotoRegular(btnCancelExitDialog_);
			FontHelper.setRobotoRegular(header_);
			btnYesExitDialog_.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					XMPPClient.getInstanse().friendsDataBase.statusTable
							.deleteHistory(group.getGroupId());
					XMPPClient.getInstanse().friendsDataBase.groupTable
							.deleteGroupEntries(group.getGroupId());

					Intent i = new Intent();
					i = new Intent(activity, MainFragmentActivity.class);
					i.putExtra("needToLoadMainFragmentTabId", 2);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					finish();

				}
			});

			btnCancelExitDialog_
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
			
			default: break;
		}

	}

	/**
	 * Example: a 540 x 360 bitmap on a 1080 px wide screen gives actualHeight = floor(360 / 540 ×
	 * 1080) = 720. Both scale factors are then 2.0, and the result is 1080 x 720. When a new
	 * bitmap is made, the source is recycled, so callers must not use it afterward.
	 */
	private Bitmap scaleBitmapToScreen(Bitmap bitmap) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = Resources.getSystem().getDisplayMetrics().density;

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		Bitmap resized;
		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();
		// width is fixed to the screen width, height keeps the aspect ratio
		int actualHeight = (int) (Math.floor(((float) bitmapHeight)
				/ ((float) bitmapWidth) * screenWidth));

		Matrix m = new Matrix();
		m.postScale(((float) screenWidth) / ((float) bitmapWidth),
				((float) actualHeight) / ((float) bitmapHeight));

		resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, false);

		// createBitmap can return the source itself when the matrix changes nothing; recycling it
		// in that case would destroy the returned bitmap.
		if (resized == bitmap) {
			Logger2.logNotice("RecyclingBitmap ..... Both Are Same");
		} else {
			bitmap.recycle();
			Logger2.logNotice("RecyclingBitmap ..... Both Are different");
		}

		return resized;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registering here lets onChatMessageStored() see profile changes while the screen is shown.
		XMPPClient.getInstanse().registerChatListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hidden, the screen takes no messages; onResume registers it again.
		XMPPClient.getInstanse().unRegisterChatListener();
	}

	@Override
	public void downloadProfileFromS3Done(int statuCode_, Object tag,
			Bitmap profileImage, Object groupId_, String sa, String sb, String sc) {

		// This local variable shadows the groupId field and holds the id the task reports.
		String groupId = (String) groupId_;

		// Any nonzero status marks the group's picture as failed in the group table and leaves the
		// screen unchanged.
		if (statuCode_ != 0) {

			Logger2.logNotice("ViewGroupInfo  Profile Downloade Group Id = "
					+ groupId + "  " + group.getTitle() + " Failed ....");

			XMPPClient.getInstanse().friendsDataBase.groupTable
					.markProfilePicFailed(groupId);

		} else {

			try {
				
				
				Logger2.logNotice("ViewGroupInfo  Profile Downloade Group Id = " + groupId
						+ "  " + group.getTitle() +" Successfull...");
				// sb is read as the path of the downloaded file. Its bytes are stored through
				// updateGroupIconXMPP before they are decoded for display.
				FileInputStream fileInputStream = new FileInputStream(sb);
				byte[] iconBytes = IOUtils.toByteArray(fileInputStream);
				fileInputStream.close();
				XMPPClient.getInstanse().updateGroupIconXMPP(groupId, iconBytes);
				
			
				Bitmap profileImage_ =  DevUtil.decodeBitmap(iconBytes);

				if (profileImage_ != null) {

					Bitmap resized_ = scaleBitmapToScreen(profileImage_);

					BitmapDrawable background = new BitmapDrawable(
							getResources(), resized_);

					groupIcon.setBackground(background);
				
					// The old date view is hidden and the with-picture view is filled from
					// groupCreatedTime, matching what onCreate does when a picture exists.
					createdDateView.setVisibility(View.GONE);

					createdDateView = (TextView) findViewById(R.id.group_created_date);

					showGroupCreatedDate(groupCreatedTime);
				}
				
				
			} catch (Exception ex) {
				// A failure while reading, storing or decoding is only logged; the file is still
				// deleted below.
				Logger2.logNotice("ViewGroupInfo  Exception while saving downloaded bytes to DB . Exception = "+ex+" Group = " + group.getTitle());
			}
		}
		// delete the file after downloading it
		File file_ = new File(sb);
		if (file_.exists()) {
			Logger2.logNotice("DeleteLocalFile ........ After downloading for "
					+ groupId);
			file_.delete();
		}

		// Further pending profile downloads are checked only after a successful download.
		if (XMPPClient.getInstanse() != null && statuCode_ == 0) {

			XMPPClient.getInstanse()
					.checkPendingConatcsandGroupProfiles2Download();

		} else {

			Logger2.logNotice("ViewGroupInfo  Download failed . Donot check frurther pending profiles");
		}

	}

	@Override
	public final boolean onChatMessageStored(Profile profile) {
		
		// Only a stored profile whose chat id equals this screen's group id causes a reload; all
		// others are ignored. The method returns false in every case.
		if(profile.getChatId() !=null && profile.getChatId().equals(groupId)) {
			
			
			group = XMPPClient.getInstanse().friendsDataBase.groupTable
					.getGroupWithMembers(group.getGroupId());
			membersAdapter.notifyDataSetChanged();
			fitListViewToContent(membersList);
		}
		
		return false;
	}
}
