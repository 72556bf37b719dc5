package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.Contact;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Ticket;
import com.selririx.android.model.Token;
import com.selririx.android.model.VideoEntry;
import com.selririx.android.cliyp.CreateMediaMessage;
import com.selririx.android.cliyp.MainFragmentActivity;
import com.selririx.android.cliyp.StartCallDueToNotificationActivity;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.CountryParamsTask;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ServerTimeTask;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.util.DevUtil;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.MediaUploadHandler;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.sliq.android.sliq.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMPPClient extends Thread implements OnAccountsUpdateListener,
		LocationListener, Handler.Callback, ProfileDownloadCallback,
		ProfileUploadListener, ZipDownloadListener, ServerTimeListener,
		CountryParamsListener, PhoneModelsAspectRatioListener, ContentChangeListener, AuthCodeListener,
		ContactIdListener, DownloadListener, UploadListener, ParseHandler{

	private Handler msgHandler;
	private String myID = null;
	private volatile int loginStatus = -1;
	private ChatListener chatListener = null;
	private boolean isCallActivityStarted = false;
	private long timeOffsetWithServer = 0;
	public ContactsDatabaseHelper friendsDataBase = null;
	private Context baseContext;

	final class ChatRequest {
		public Profile message;
		public int requestType;
		public boolean retry;

		public ChatRequest(Profile message, int requestType, boolean retry) {
			this.message = message;
			this.requestType = requestType;
			this.retry = retry;
		}
	}

	final class TextEntry {
		public String text = "";
		public boolean sent = false;

		public TextEntry(String text, boolean sent) {
			this.text = text;
			this.sent = sent;
		}
	}

	final class ContactRequest {
		public Contact contact;
		public String id;
		public String host;
		boolean group;

		public ContactRequest(Contact contact, String id, String host, boolean group) {
			this.contact = contact;
			this.id = id;
			this.host = host;
			this.group = group;
		}
	}

	final class GroupParams {
		public String groupId;
		public String[] memberIds;
		public String[] memberHosts;
		public String[] memberNames;
		public String[] memberNumbers;
		public String[] memberImages;
		public String[] memberStatuses;
		public String name;
		public String image;
		public String owner;
		public boolean isAdmin;
		public boolean isMuted;
		public boolean isNew;
		public boolean isUpdated;
		public boolean isDeleted;
		public boolean isBlocked;
		public boolean isPublic;
		public boolean isActive;
		public String createdBy;
		public String createdAt;
	}

	final class ContactEntry {
		public String id;
		public String host;
		public String name;

		public ContactEntry(String id, String host, String name) {
			this.id = id;
			this.host = host;
			this.name = name;
		}
	}

	final class ContactDetails {
		public String id;
		public String host;
		public String name;
	}

	final class IdHostPair {
		public String id;
		public String host;

		public IdHostPair(String id, String host) {
			this.id = id;
			this.host = host;
		}
	}

	private void sendNotification() {

		NotificationManager mgr = (NotificationManager) baseContext
				.getApplicationContext().getSystemService(
						Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(baseContext, MainFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent notificationIntent = PendingIntent.getActivity(
				baseContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(baseContext)

		.a(R.drawable.missed_small_icon)

		.a(baseContext.getResources().getString(R.string.app_name))

		.b("sample" + "-" + "text").a(notificationIntent)

		.b().a().setSound(soundUri);

		long missedTime = baseContext.getSharedPreferences(
				"Cliyp",
				Context.MODE_PRIVATE).getLong("missedCallFrom",
				12345L);
		Logger2.logInfo("XMPPClient showMissedCallNotification KEY_MISSED_CALL_TIME = "
				+ missedTime);
		HashMap<String, CallInfo> inBoxMask = friendsDataBase.accountTable
				.getMissedCallsSince(missedTime);
		mgr.cancel(R.string.notification_number_missed_call);
		Bitmap picture = BitmapFactory.decodeResource(
				baseContext.getResources(), R.drawable.ic_launcher);

		if (inBoxMask.size() > 0) {

			Object array[] = inBoxMask.keySet().toArray();
			Logger2.logInfo("XMPPClient showMissedCallNotification No of ids for missed call  users = "
					+ array.length);

			// Multiple missed calls ----> inbox style
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			String summaryText;
			inboxStyle.a(baseContext.getResources().getString(
					R.string.app_name));
			int count = 0;

			for (int i = 0; i < array.length; i++) {

				String contactPhoneNumberOrName = null;
				CallInfo details = inBoxMask.get(array[i]);
				Logger2.logInfo("XMPPClient showMissedCallNotification "
						+ array[i] + " unread message count is "
						+ inBoxMask.get(array[i]));

				if (details.getContactName() == null) {

					contactPhoneNumberOrName = DevUtil
							.formatPhoneNumber(details.getContactId());
				} else {
					contactPhoneNumberOrName = details.getContactName();
				}

				if (details.getVideoMissedCount() == 1) {
					inboxStyle.c(baseContext.getResources().getString(
							R.string.str_single_video_missed_call)
							+ " " + contactPhoneNumberOrName);

				} else if (details.getVideoMissedCount() > 1) {

					inboxStyle.c(details.getVideoMissedCount()
							+ " "
							+ baseContext.getResources().getString(
									R.string.str_multiable_video_missed_call)
							+ " " + contactPhoneNumberOrName);
				}

				if (details.getAudioMissedCount() == 1) {
					inboxStyle.c(baseContext.getResources().getString(
							R.string.str_single_audio_missed_call)
							+ " " + contactPhoneNumberOrName);

				} else if (details.getAudioMissedCount() > 1) {

					inboxStyle.c(details.getAudioMissedCount()
							+ " "
							+ baseContext.getResources().getString(
									R.string.str_multiable_audio_missed_call)
							+ " " + contactPhoneNumberOrName);

				}

				count += details.getVideoMissedCount() + details.getAudioMissedCount();

			}

			if (count == 1) {

				summaryText = count
						+ " "
						+ baseContext.getResources().getString(
								R.string.str_missed_call);

			} else {
				summaryText = count
						+ " "
						+ baseContext.getResources().getString(
								R.string.str_missed_calls);
			}

			Bitmap largeIcon = null;

			if (array.length == 1) {
				CallInfo details = inBoxMask.get(array[0]);

				Contact profileContact = null;

				profileContact = friendsDataBase
						.getContactById(new ContactKey(details.getContactId(), details
								.getContactHost()));

				if (profileContact != null) {
					if (profileContact.getImageData().length > 5) {

						Bitmap contactImage = DevUtil
								.decodeBitmap(profileContact.getImageData());

						if (contactImage != null) {

							contactImage = Bitmap
									.createScaledBitmap(
											contactImage,
											(int) baseContext
													.getResources()
													.getDimension(
															R.dimen.list_profile_pic_width),
											(int) baseContext
													.getResources()
													.getDimension(
															R.dimen.list_profile_pic_width),
											false);

							largeIcon = DevUtil
									.toRoundedBitmap(
											contactImage,
											(int) baseContext
													.getResources()
													.getDimension(
															R.dimen.list_profile_pic_width));

						}

					} else if (profileContact != null
							&& profileContact.getPhotoUrl() != null
							&& profileContact.getPhotoUrl().length() > 5
							&& !profileContact.getPhotoUrl().equals("N/A")) {
						largeIcon = DevUtil
								.loadListProfilePicture(baseContext,
										profileContact.getPhotoUrl());

					} else {

						largeIcon = DevUtil
								.toRoundedBitmap(
										Bitmap.createScaledBitmap(
												BitmapFactory
														.decodeResource(
																baseContext
																		.getResources(),
																R.drawable.defaultdp_small),
												(int) baseContext
														.getResources()
														.getDimension(
																R.dimen.list_profile_pic_width),
												(int) baseContext
														.getResources()
														.getDimension(
																R.dimen.list_profile_pic_width),
												false),
										(int) baseContext.getResources()
												.getDimension(
														R.dimen.list_profile_pic_width));

					}

					if (largeIcon == null) {

						largeIcon = picture;
					}
				} else {

					largeIcon = picture;
				}

				String contactPhoneNumberOrName = null;
				if (details.getContactName() == null) {

					contactPhoneNumberOrName = DevUtil
							.formatPhoneNumber(details.getContactId());
				} else {
					contactPhoneNumberOrName = details.getContactName();
				}
				Intent videoCallIntent = new Intent(baseContext,
						StartCallDueToNotificationActivity.class);
				Intent audioCallIntent = new Intent(baseContext,
						StartCallDueToNotificationActivity.class);
				videoCallIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				audioCallIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (details.getAudioMissedCount() != 0) {

					audioCallIntent.putExtra("needCallbackToContactId",
							details.getContactId());

					audioCallIntent.putExtra("needCallbackToContactHost",
							details.getContactHost());

					audioCallIntent.putExtra("needCallbackToContactName",
							contactPhoneNumberOrName);

					audioCallIntent
							.setAction("com.selririx.start.audiocall");

					audioCallIntent.setAction(Intent.ACTION_MAIN);
					audioCallIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					audioCallIntent.putExtra("needStartAudioCall", true);

					PendingIntent goCallBackIntent = PendingIntent
							.getActivity(baseContext, 0, audioCallIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);

					builder.addAction(R.drawable.audio_call_small_n,
							baseContext.getResources().getString(
									R.string.str_call_back),
							goCallBackIntent);

				}

				if (details.getVideoMissedCount() != 0) {
					// it has call back intent
					videoCallIntent.putExtra("needCallbackToContactId",
							details.getContactId());

					videoCallIntent.putExtra("needCallbackToContactHost",
							details.getContactHost());

					videoCallIntent.putExtra("needCallbackToContactName",
							contactPhoneNumberOrName);

					videoCallIntent
							.setAction("com.selririx.start.videocall");

					videoCallIntent.putExtra("needStartAudioCall", false);

					PendingIntent goCallBackIntent = PendingIntent
							.getActivity(baseContext, 0, videoCallIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);

					builder.addAction(R.drawable.video_call_small_n,
							baseContext.getResources().getString(
									R.string.str_call_back),
							goCallBackIntent);

				}


				builder.b(summaryText
						+ " "
						+ baseContext.getResources().getString(
								R.string.str_from) + " "
						+ contactPhoneNumberOrName);
			} else {


				inboxStyle.b(summaryText);

				builder.b(summaryText);

				largeIcon = picture;
			}

			builder.setStyle(inboxStyle);
			Logger2.logInfo("XMPPClient showMissedCallNotification using inbox style");
			builder.mLargeIcon = largeIcon;

			Notification n = builder.c();
			n.ledARGB = 0xff008df9;
			n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

			n.ledOnMS = 1000;
			n.ledOffMS = 4000;
			mgr.notify(R.string.notification_number_missed_call, n);
		}

	}
	private void getServerTime(){

		ServerTimeTask countryParamsTask = new ServerTimeTask(this);
		countryParamsTask.execute(new Void[] { null, null, null });

	}
	
	public  void getCountryParams(){
		
		SharedPreferences clypSharedPreferences = baseContext
				.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		
		clypSharedPreferences.getString("tempUsername", "9999999999");

		clypSharedPreferences.getString("country_code", null);
		
		String countryCode = clypSharedPreferences.getString(
				"countryISOCode", null);
		
		if(countryCode != null){

			 CountryParamsTask countryParamsTask = new CountryParamsTask(this, baseContext, countryCode);
			Logger2.logInfo("XMPPClient going to execute RequestCountryParamsFromServer for countryIsoCode = " + countryCode);
			countryParamsTask.execute(new Void[] { null, null, null });
			
		}else
		{
			Logger2.logError("countryCode came null which is not expecting");
		}
	}

	@Override
	public void serverTimeReceived(int status, long responseTime) {

		if(status == 0){
			timeOffsetWithServer = (System.currentTimeMillis()/1000) - responseTime;
		}
		Logger2.logInfo("XMPPClient serverTime = " + responseTime);
		Logger2.logInfo("XMPPClient timeOffsetWithServer = " + timeOffsetWithServer);
		
	}
	
	
	public boolean isCallActivityStarted() {
		Logger2.logError("[DBG] getActivityStarted isActivityStarted = " + isCallActivityStarted);
		return isCallActivityStarted;
	}

	public void setCallActivityStarted(boolean isActivityStarted) {
		Logger2.logError("[DBG] setActivityStarted isActivityStarted = " + isActivityStarted);
		this.isCallActivityStarted = isActivityStarted;
	}

	
	
	public void startUploadMediaFileAndThumbNail(
			PendingMessage message) {

		File toBeUplodedFile = new File(message.resource);

		BufferedInputStream toBeUploadedFile;
		try {
			toBeUploadedFile = new BufferedInputStream(new FileInputStream(
					toBeUplodedFile));

			HashMap<String, String> formData = new HashMap<String, String>();

			formData.put("key", "upfile");
			formData.put("type", message.jid + ".mp4");
			new MediaUploadHandler(this, "upfile",
					ServerConfig.profileUploadUrl, "message_" + message.jid
							+ ".mp4", formData, toBeUploadedFile,
					message);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void sendMediaMesgDone(PendingMessage message) {

		Logger2.logInfo("XMPPClient media file upload done, going to send msg to name = "
				+ message.contact.getName()
				+ message.contact.getContactId()
				+ "@"
				+ message.contact.getHost());

		VideoEntry  videoEntry = new 
				VideoEntry(
				message.jid,
				message.contact.getContactId(),
				message.contact.getHost(), myID, message.body,
				message.subject, message.timestamp, message.incoming, message.retryCount);
		
		
		Message toSendMsgToUser = msgHandler.obtainMessage(47, videoEntry);

		
		
		friendsDataBase.accountTable.updateMessageStatus(message.jid, 1);
		msgHandler.sendMessage(toSendMsgToUser);

	}

	public void uploadMediaFileDataCreated(byte[] data) {

	}

	@Override
	public void uploadMediaFileCreated(Object extraValue, String localUrl,
			String remoteUrl) {

		Logger2.logInfo("XMPPClient  localurl = " + localUrl + " remoteurl = "
				+ remoteUrl);

		PendingMessage details = (PendingMessage) extraValue;


		if (remoteUrl != null) {
			if (!details.sent) {

				details.sent = true;
				details.body = remoteUrl;

				if (details.incoming		|| details.status == null) {
					sendMediaMesgDone(details);

				} else {
					Logger2.logInfo("XMPPClient details.localThumbUrl = "
							+ details.status);

					File toBeUploadedThumbNailFile = new File(details.status);

					BufferedInputStream thumbToBeUploadedFile;
					try {
						thumbToBeUploadedFile = new BufferedInputStream(
								new FileInputStream(toBeUploadedThumbNailFile));

						HashMap<String, String> formData = new HashMap<String, String>();

						formData.put("key", "upfile");
						formData.put("type", "thumbnail_" + details.jid
								+ ".png");
						new MediaUploadHandler(this, "upfile",
								ServerConfig.profileUploadUrl, "thumbnail_"
										+ details.jid + ".png", formData,
								thumbToBeUploadedFile, details);

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				}

			} else {
				if (!details.read) {

					details.read = true;
					details.subject = remoteUrl;
					sendMediaMesgDone(details);
				}
			}
		} else {

			friendsDataBase.accountTable.updateMessageStatus(details.jid, 3);
			msgHandler.sendEmptyMessage(51);
		}

	}

	public void startMediaMessageActivity(CallInfo details) {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(baseContext, CreateMediaMessage.class);

		intent.putExtra("profileContactId", details.getContactId());
		intent.putExtra("profileContactHost", details.getContactHost());
		intent.putExtra("profileContactGroupId", details.getGroupId());
		intent.putExtra("mediaMessageId", details.getMessageId());
		intent.putExtra("mediaMessageIsAudio",
				details.getMediaType() == 0);
		intent.putExtra("showCallHistoryLast", false);
		intent.putExtra("profileContactPhotoPath", details.getPhotoPath());

		baseContext.startActivity(intent);

	}

	public void deleteMessageEntryFromCallHistory(ContactKey key) {
		Logger2.logInfo("enter deleteMessageEntryFromCallHistory for contaft "
				+ key.contactId);
		ArrayList<String> cleanStrings = new ArrayList<String>();
		cleanStrings.add(key.contactId + "message");
		friendsDataBase.accountTable.deleteEntries(cleanStrings);
	}

	private Document isTextProperNoIssueXML(String text) {
		Document documentTest = null;
		try {

			String dummy = "<body>" + text + "</body>";

			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			domFactory.setValidating(false);
			domFactory.setNamespaceAware(true);

			documentTest = domFactory.newDocumentBuilder().parse(
					new ByteArrayInputStream(dummy.getBytes()));

		} catch (Exception e) {

		}

		Logger2.logInfo("XMPPClient isTextProperNoIssueXML doc = "
				+ documentTest);

		return documentTest;
	}

	private void addMessageEntryToCallHistory(ContactKey key, Profile pb) {

		

		Contact contactDetails = friendsDataBase.getContactById(key);

		String userName = contactDetails == null ? key.contactId
				: contactDetails.getName();
		String groupCreatedByContact = contactDetails == null ? ""
				: key.contactId;

		Logger2.logInfo("XMPPClient  contactId = " + key.contactId
				+ " userName = " + userName + " contactGroupId = "
				+ key.contactGroupId + " chatGroupId = " + pb.getChatGroupId());
		Ticket callHistoryDetails;

		if (pb.getChatGroupId() != null && !pb.getChatGroupId().equals("")) {
			// chat in a group
			Playlist groupDetails = friendsDataBase.groupTable
					.getGroupById(pb.getChatGroupId());
			if (groupDetails != null) {
				callHistoryDetails = new Ticket(
						key.contactId, key.host, groupDetails.getName(),
						pb.getChatGroupId() + "message", pb.getMessageId(),
						pb.getTime(), pb.getText(), pb.getContentType(),
						pb.getMessageType(), true,
						groupCreatedByContact, pb.isIncoming());
				callHistoryDetails.setGroupName(groupDetails.getName());
			} else {
				callHistoryDetails = new Ticket(
						key.contactId, key.host, "Unknown Group",
						pb.getChatGroupId() + "message", pb.getMessageId(),
						pb.getTime(), pb.getText(), pb.getContentType(),
						pb.getMessageType(), true,
						groupCreatedByContact, pb.isIncoming());
				if(loginStatus == 0)
				getGroupDetailsForGroup(pb.getChatGroupId());
			}

			callHistoryDetails.setGroupId(pb.getChatGroupId());

		} else {

			if (contactDetails != null) {
				callHistoryDetails = new Ticket(
						key.contactId, key.host, userName, key.contactId
								+ "message",
						pb.getMessageId(), pb.getTime(), pb.getText(), pb.getContentType(),
						pb.getMessageType(), true,
						contactDetails.getCreatedBy(), pb.isIncoming());
			} else {
				callHistoryDetails = new Ticket(
						key.contactId, key.host, userName, key.contactId
								+ "message",
						pb.getMessageId(), pb.getTime(), pb.getText(), pb.getContentType(),
						pb.getMessageType(), true, "0", pb.isIncoming());

			}
		}

		friendsDataBase.statusTable.addCallHistoryEntry(callHistoryDetails);

	}

	// For Emoticon message
	private void sendEmoticonChat(Profile details) {

		Logger2.logInfo("XMPPClient *** sending emoticon");

		@SuppressWarnings("unused")
		String emoticonVersion = baseContext
				.getSharedPreferences("Cliyp", Context.MODE_PRIVATE)
				.getString("emoticonVerion", "0");
		CustomArrayMap extra = new CustomArrayMap();
		extra.put("E_CODE", details.getText());
		extra.put("MSG_TYPE",
				Integer.valueOf(3).toString());
		extra.put("MSG_ID", details.getMessageId());
		Integer newRequestIdForRegistration = placeRequestAtProcessingRequests(
				16, details);

		final boolean enteredTextProperlyFormatedForXML = (isTextProperNoIssueXML(details
				.getText()) != null);

		if (enteredTextProperlyFormatedForXML) {
			sendChatToIndividual(details.getContactId() + "@"
					+ details.getContactHost(), details.getMessageId(),
					newRequestIdForRegistration.toString(), extra,
					details.getText(), "", false);

		} else{
			Token deletedHash = new Token();

			deletedHash.setValue(details.getMessageId());
			deletedHash.setExpiry(details.getTime());

			friendsDataBase.statusTable.updateMessage(deletedHash);

			// show toast
			Toast.makeText(baseContext, R.string.msg_failed_to_send,
					Toast.LENGTH_SHORT).show();

			if (chatListener != null)
				chatListener.onMessageUpdated(details);

		}

	}

	public void sendEmoticon(ContactKey key, String emoticonId,
			ChatListener emoticonListener) {

		long updatedTime = 0;
		updatedTime = System.currentTimeMillis()
				+ (1000 * timeOffsetWithServer * -1);

		Profile sampleProfile = new Profile(
				myID + "_" + new Long(System.currentTimeMillis()).toString(),
				key.contactId, key.host, false,
				updatedTime,
				emoticonId,
				1, 0, true);

		// add a entry to the call History

		addMessageEntryToCallHistory(key, sampleProfile);

		friendsDataBase.statusTable.addMessage(sampleProfile);

		// add listener
		if (emoticonListener != null)
			chatListener = emoticonListener;

		if (chatListener != null) {
			chatListener.onMessageUpdated(sampleProfile);
		}

		if (loginStatus != 0) {
			placeRequestForTryAgain(5);

		} else {

			sendEmoticonChat(sampleProfile);
		}

	}

}
