package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.selririx.android.cliyp.Dismissible;
import com.selririx.android.cliyp.Selectable;
import com.selririx.android.cliyp.Tappable;
import com.selririx.android.model.ContactInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.VideoStream;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.SliqLiveListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.http.SecureConnection;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Process-wide client created once through startXMPPClient. Most callbacks here post an
 * integer-coded Message to msgHandler so the work runs on that handler's thread.
 */
public class XMPPClient extends Thread 
		implements OnAccountsUpdateListener, LocationListener, Handler.Callback, ProfileDownloadCallback, 
		ProfileUploadListener, ZipDownloadListener, ServerTimeListener, CountryParamsListener, 
		PhoneModelsAspectRatioListener, ContentChangeListener,
		AuthCodeListener, ContactIdListener, DownloadListener, UploadListener, SecureConnection.ParseHandler
{         
	
	private Handler msgHandler;
	private CallScreenOpener serviceListener;
    public com.selririx.android.phone.util.ContactsAndSmsHandler contactsSmsHandler;
    private  com.selririx.xmpp.ServiceCallbacks loginlistener = null;
    private static XMPPClient instanse = null;
    private  com.selririx.android.cliyp.Tappable friendsListener;
    private  String myID = null;
    private String password = null;
    private  ContactFilter videoChatListener;
    public ContactsDatabaseHelper friendsDataBase = null;
    private Selectable notificationListener = null;
    private boolean showLoginFailTostMsg = true;
    private ContactIdListener sendContactIdToServerListener = null;
    public boolean skipLogin = false;
    private Dismissible deleteAccountListener = null;
    private Context baseContext;
    public boolean tokenRegistration = false;
    SliqLiveListener notiStreamStatusListener;
    /**
     * Starts at -1. Only 0 lets sendInfotainmentLogToServer send anything.
     */
    private volatile int loginStatus = -1;
    public int verificationCode =0;
    /**
     * Keyed by request id. isTherePendingInvitation locks on this map itself, so other code that
     * touches it should hold the same monitor.
     */
    private HashMap<Integer, ProcessingRequest> processingRequests;

    final class ContactState
    {
    	public ContactInfo contact;
    	public int state;
    	public boolean active;
    	
    	public ContactState(ContactInfo contact, int state, boolean active)
    	{
    		this.contact = contact;
    		this.state = state;
    		this.active = active;
    	}
    }

    final class FriendsListResult
    {
    	public String[] friendIds;
    	public ArrayList<ContactKey> friendDetails;
    	public Integer requestId;
    	
    	public FriendsListResult(String[] friendIds, ArrayList<ContactKey> friendDetails, Integer requestId)
    	{
    		this.friendIds = friendIds;
    		this.friendDetails = friendDetails;
    		this.requestId = requestId;
    	}
    }
    
    // Text with a flag, e.g. a verification code
    final class TextFlag
    {
    	public String text = "";
    	public boolean enabled = false;
    	
    	public TextFlag(String set_text, boolean set_enabled)
    	{
    		text = set_text;
    		enabled = set_enabled;
    	}
    }
    
    // Chat status of a video: video id, last message id and count
    final class ContactRecord
    {
    	/**
    	 * chatStatusReceived fills name with the id, number with the last message id and third
    	 * with its third argument.
    	 */
    	public String name;
    	public String number;
    	public String third;
    }
    
    final class KeyValue
    {
    	public String key;
    	public String value;
    	
    	public KeyValue(String key, String value)
    	{
    		this.key = key;
    		this.value = value;
    	}
    }
    
    final class KeyValue2
    {
    	public String key;
    	public String value;
    	
    	public KeyValue2(String key, String value)
    	{
    		this.key = key;
    		this.value = value;
    	}
    }
    
    final class AccountSettings
    {
    	public String callerId;
    	public String[] tags;
    	public String[] extras;
    	public String[] emails;
    	public String[] codecs;
    	public String[] keys;
    	public String[] values;
    	public String callId;
    	public String description;
    	public String description2;
    	public boolean isHidden;
    	public boolean isHidden2;
    	public boolean hidden;
    	public boolean isDeleted;
    	public boolean deleted;
    	public boolean videoEnabled;
    	public boolean audioEnabled;
    	public boolean isVerified;
    	public String avatar;
    	public String avatarUrl;
    }
    
    final class ContactEntry
    {
    	public Listing contact;
    	public String name;
    	public String callId;
    	boolean active;
    	
    	public ContactEntry(Listing contact, String name, String callId, boolean active)
    	{
    		this.contact = contact;
    		this.name = name;
    		this.callId = callId;
    		this.active = active;
    	}
    }
    
    final class StringTriple
    {
    	public String contactId;
    	public String host;
    	public String resource;
    	
    	public StringTriple(String contactId, String host, String resource)
    	{
    		this.contactId = contactId;
    		this.host = host;
    		this.resource = resource;
    	}
    }
    
    public CustomHashMap createCustomHashMap()
    {
    	return new CustomHashMap();
    }
    
    public void registerNotificationStreamStatusListener( SliqLiveListener noti)
    {
    	notiStreamStatusListener = noti;
    }

    public  void registerNotfilcationListener(Context context, Selectable listener)
    {
        baseContext = context;
        notificationListener = listener;
    }
    
    public void registerChatUpdateListener( ContactFilter listener)
    {
    	videoChatListener = listener;
    }
    
    public void registerFriendsListener( Tappable listener)
    {
    	Logger2.logInfo("XMPPClient registerFriendsListener enter");
    	friendsListener = listener;
    }
    
    public void unRegisterFriendsListener()
    {
    	Logger2.logInfo("XMPPClient unRegisterFriendsListener enter");
    	friendsListener = null;
    }
    
    public void registerLoginlistener( ServiceCallbacks listener)
    {
    	loginlistener = listener;
    	Logger2.logInfo("registerLoginlistener: loginlistener = " + loginlistener);
    }
    
    public void unRegisterLoginlistener( ServiceCallbacks listener)
    {
    	Logger2.logInfo("unRegisterLoginlistener: loginlistener = " + loginlistener);
    	// Clears only when the caller is still the registered listener, so an old screen
    	// unregistering late cannot drop a newer listener.
    	if(listener == loginlistener)
    	{
    		loginlistener = null;
    	}
    } 
    
    @Override
	public void dataDownloaded(boolean success, String localUrl, String remoteUrl, Object extraInfo) 
    {
    	Logger2.logInfo("XMPPClient download thumb nail success = " + success + "  localUrl = " + localUrl + "  remoteUrl = " + remoteUrl);
    	// The database row is updated only for a successful download that carries its VideoStream.
    	// The handler message below is sent in every case.
    	if(extraInfo != null && success)
    	{
    	VideoStream video = (VideoStream)extraInfo;
    	Logger2.logInfo("XMPPClient dataDownloaded Video_ID " + video.getStreamId());
        Logger2.logInfo("XMPPClient dataDownloaded Thumbnail path " + video.getWebThumbnailPath());
        Logger2.logInfo("XMPPClient dataDownloaded Video Title " + video.getStreamTitle());
        friendsDataBase.syncTable.updateThumbnailPath(video.getSenderId(), video.getStreamId(), video.getTimeStamp(), localUrl);
    	}
		// arg1 is 1 on success. arg2 is 1 only when remoteUrl starts with the fixed prefix, so
		// remoteUrl must not be null. obj is the extraInfo as given, possibly null.
		Message msg = msgHandler.obtainMessage(10, (success ? 1 : 0), (remoteUrl.startsWith("http://cdn.example/getthumbnail.php?streamName=") ? 1 : 0), extraInfo);
        msgHandler.sendMessage(msg);
	}
    
    /**
     * Lazily creates the single instance; later calls return it untouched. The account table is
     * prepared before any table is loaded.
     */
    public static  XMPPClient startXMPPClient(Context context)
    {
    	if(instanse == null)
    	{
    		Logger2.logInfo("XMPPClient creating XMPPClient instance");
    		// Assigned before the setup below because the language-code step reads it back through
    		// getInstanse().
    		instanse = new XMPPClient(context);
    		instanse.friendsDataBase.accountTable.prepare();
    		
            instanse.friendsDataBase.getCliypContactCount();
            instanse.friendsDataBase.accountTable.load();
            instanse.friendsDataBase.statusTable.load();
            
            String root = Environment.getExternalStorageDirectory().getPath();
            // For example, a package "a.b" gives "<external root>/logfile_a.b.txt".
            String path = root + File.separator + "logfile_" + context.getPackageName() + ".txt";
            
            Logger2.setLogFile(path);

            getInstanse().friendsDataBase.statusTable.setLanguageCode(getInstanse().getLanguageCode());
            instanse.friendsDataBase.resetFailedPhotoDownloads();
            instanse.friendsDataBase.groupTable.load();

            return instanse;            
    	}
    	
    	return instanse;
    }
    
    public static  XMPPClient getInstanse()
    {
    	return instanse;
    }
    
    public int getLoginStatus()
    {
    	return loginStatus;
    }
    
    public  ServiceCallbacks getLoginListener()
    {
    	return loginlistener;
    }
    
    /**
     * Reloads the id details when either the id or the password is still unset, so a set id alone
     * does not skip the reload.
     */
    public  String getMyID()
    {
    	if( myID == null || password == null )
    		initMyIdDetails();
    	
        return myID;   
    }
    
    public void setMyID(String id)
    {
    	myID = id;
    }
    
    public boolean isShowLoginFailTostMsg() {
		return showLoginFailTostMsg;
	}

	public void setShowLoginFailTostMsg(boolean showLoginFailTostMsg) {
		this.showLoginFailTostMsg = showLoginFailTostMsg;
	}
    
    public ContactsDatabaseHelper getFriendsDataBase()
    {
    	return friendsDataBase;
    }
 
    public void chatStatusReceived(String jabberId, String dbLastMessageId, String streamTitle)
    {
    	Logger2.logInfo("XMPPClient chatStatusReceived videoID = " + jabberId + " lastID = " + dbLastMessageId + " count = " + streamTitle );
    	// A handler message is posted only when the stored chat is out of date. The wake lock
    	// below is released either way.
    	boolean result = friendsDataBase.syncTable.isChatUpToDate(jabberId, streamTitle);
    	Logger2.logInfo("XMPPClient chat database isUptoDate " + result);
    	
    	if(!result)
    	{
    		ContactRecord rec = new ContactRecord();
    		rec.name = jabberId;
    		rec.number = dbLastMessageId;
    		rec.third = streamTitle;
            Message msg = msgHandler.obtainMessage(22, rec);
            msgHandler.sendMessage(msg);
    	}
    	// Stack index 0 is getStackTrace and 1 is this method, so 2 tags the release with the
    	// caller's method name and line.
    	releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * Maps android.util.Log priorities onto Logger2. ASSERT always reports a failed condition, and
     * unknown priorities fall back to info.
     */
    public void logPrint(int priority, String tag, String message)
    {
    	switch(priority)
        {
            case Log.INFO:
            {
            	Logger2.logInfo("XMPPClient " + tag + ": " + message);
            }
            break;
            case Log.DEBUG:
            {
            	Logger2.logDebug(tag + ": " + message);
            }
            break;
            case Log.ERROR:
            {
            	Logger2.logError(tag + ": " + message);
            }
            break;
            case Log.ASSERT:
            {
            	Logger2.checkCondition(false, tag + ": " + message);
            }
            break;
            case Log.VERBOSE:
            {
            	Logger2.logVerbose(tag + ": " + message);
            }
            break;

            case Log.WARN:
            {
            	Logger2.logWarning(tag + ": " + message);
            }
            break;

            default:
            {
            	Logger2.logInfo("XMPPClient " + tag + ": " + message);
            }
            break;
        }
    }
    
    public boolean isTherePendingInvitation()
    {
    	synchronized (processingRequests)
		{
    	if(processingRequests.size() > 0)
    	{
    		// Copies the keys to an array before iterating. Returns true as soon as one request
    		// has type 1.
    		Integer[] requestIds = processingRequests.keySet().toArray(new Integer[processingRequests.keySet().size()]);
    		for(int index = 0; index < requestIds.length; index++)
    		{
    			ProcessingRequest request = processingRequests.get(requestIds[index]);
    			if(request.requestType == 1)
    			{
    				return true;
    			}
    		}
    	}
    	
    	return false;
		}
    }
    
    private void registerInOurServer() 
    {
    	// Network transaction runs on a worker thread
    	Thread registerInOurServerThread = new Thread(new Runnable() 
    	{
		@Override
		public void run()
		{
			// Nothing is sent without a context and a non-empty id, and getMyID below relies on
			// that.
			if(baseContext == null || myID == null || myID.length() == 0 || myID.equals(""))
		    	 return;
			SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
				 
			String gcmToken = settings.getString("token", null);
			
			Logger2.logInfo("XMPPClient GCM ID  = " + gcmToken);
			
			try 
			{
				// Form-encoded body. dev_type is "1" here and "2" on the FCM path.
				String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("set_push_dev_token", "UTF-8");
				data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(getMyID(), "UTF-8");
				data += "&" + URLEncoder.encode("dev_type", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
				data += "&" + URLEncoder.encode("dev_token", "UTF-8") + "=" + URLEncoder.encode(gcmToken, "UTF-8");

				Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl + " :: " + data);
				new SecureConnection(baseContext, XMPPClient.this, "clientcert.p12", "KEYSTORE_PASSWORD_PLACEHOLDER", "root_ca.crt",
    				ServerConfig.registerUserUrl, data, true);

				// tokenRegistration is set by parse(). This reads whatever value it held when the
				// SecureConnection constructor returned.
				if(tokenRegistration)
				{
					SharedPreferences.Editor prefEditor = settings.edit();
					prefEditor.putString("gcm_token", gcmToken);
					prefEditor.commit();
				}
			}
			catch(UnsupportedEncodingException e)
			{
				Logger2.logException(e);
			}
		}
    		});
    	registerInOurServerThread.start();
    }

	@Override
	public Object parse(InputStreamReader inputStreamReader, Exception exception) 
	{
		try 
		{
			// a non-null reader means the registration succeeded
 			tokenRegistration = (inputStreamReader != null) ? true : false;
			Logger2.logInfo("XMPPClient  tokenRegistration = " + tokenRegistration);
		} 
		catch (Exception e) 
		{
			Logger2.logException(e);
		}
		
		return null;
	}
	
	public void registerForFCM()
	{
		if (myID == null || myID.length() == 0 || myID.equals(""))
			return;

		SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		String prevSavedPrefToken = settings.getString("gcm_token", null);
		String prevSavedToken = settings.getString("fcm_token", null);

		Logger2.logNotice("FIREBASE_CM  registerForFCM Saved PREF_TOKEN = " + prevSavedPrefToken);
		Logger2.logNotice("FIREBASE_CM  registerForFCM Saved FCM_TOKEN = " + prevSavedToken);

		String token = prevSavedToken;

		// "fcm_token" is the current token and "gcm_token" is the last token the server accepted.
		// The server is contacted only when one is missing or they differ. For example, "A"/"A"
		// does nothing, while "A"/null re-registers "A".
		if (prevSavedPrefToken == null ||
				prevSavedToken == null ||
				!prevSavedToken.equals(prevSavedPrefToken)) {

			// A new token is fetched only when none is stored. gcm_token is cleared so the new
			// token counts as not yet accepted.
			if (prevSavedToken == null) {
				SharedPreferences.Editor prefEditor = settings.edit();
				new CustomFirebaseInstanceIDService();
				token = CustomFirebaseInstanceIDService.getFcmToken();
				prefEditor.putString("fcm_token", token);
				prefEditor.putString("gcm_token", null);
				prefEditor.commit();
			}

			Logger2.logNotice("FIREBASE_CM  registerForFCM token === " + token);

			registerFCMInOurServer();
		}

	}
	
	private void registerFCMInOurServer()
	{
		Logger2.logNotice("FIREBASE_CM  registerFCMInOurServer");
		// Network transaction runs on a worker thread
		Thread registerInOurServerThread = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						if(baseContext == null || myID == null || myID.length() == 0 || myID.equals(""))
							return;
						SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);

						String fcmToken =  settings.getString("fcm_token", null);

						// Without a stored FCM token this thread does nothing.
						if (fcmToken != null)
						{
							Logger2.logInfo("FIREBASE_CM FCM ID  = " + fcmToken);

							try
							{
								String data = URLEncoder.encode("method", "UTF-8") + "=" + URLEncoder.encode("set_push_dev_token", "UTF-8");


								data += "&" + URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(getMyID(), "UTF-8");
								data += "&" + URLEncoder.encode("dev_type", "UTF-8") + "=" + URLEncoder.encode("2", "UTF-8");
								data += "&" + URLEncoder.encode("dev_token", "UTF-8") + "=" + URLEncoder.encode(fcmToken, "UTF-8");

								Logger2.logError("Requesting Parameter = " + ServerConfig.registerUserUrl + " :: " + data);
								new SecureConnection(baseContext, XMPPClient.this, "clientcert.p12", "KEYSTORE_PASSWORD_PLACEHOLDER", "root_ca.crt",
										ServerConfig.registerUserUrl, data, true);

								if(tokenRegistration)
								{
									Logger2.logInfo("FIREBASE_CM Done FCM ID  = " + fcmToken);
									SharedPreferences.Editor prefEditor = settings.edit();
									// Recording the accepted token makes the two prefs equal, so
									// the next registerForFCM skips the server call.
									prefEditor.putString("gcm_token", fcmToken);
									prefEditor.commit();
								}
							}
							catch(UnsupportedEncodingException e)
							{
								Logger2.logException(e);
							}
						}
					}
				});
		registerInOurServerThread.start();
	}
    
    public void setServiceListener(CallScreenOpener listener)
    {
    	serviceListener = listener;
    }
    
    public CallScreenOpener getServiceListener()
    {
    	return serviceListener;
    }

    public void stopXMPP()
    {
    	 Logger2.logInfo("XMPPClient going to place MSG_LOGOUT request due to stopXMPP");
        msgHandler.sendEmptyMessage(17);
    }

    public void stopXMPPAndStartRegistaion()
    {
          // Acquires the wake lock tagged with the caller's method and line, taken from stack
          // index 2.
          acquireWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

          // Set before the two messages are queued so their handling already sees it. Message 7
          // goes ahead of 46.
          skipLogin = true;
          Message msg = msgHandler.obtainMessage(7, Integer.valueOf(-234));
          msgHandler.sendMessage(msg);
          msgHandler.sendEmptyMessage(46);
    }

    public void startXMPPService()
    {
        Intent intent = new Intent(baseContext, XMPPService.class);
        baseContext.startService(intent);
    }

    @Override
    public void smsReceived() 
    {
    	// SMS codes are only read while no id is set, that is during registration, and only when a
    	// handler exists to read them.
    	if(myID != null && myID.length() > 0 || contactsSmsHandler == null)
    	{
    		Logger2.logInfo("XMPPClient we expecting myID is null but myID = " + myID);
    		
    		return;
    	}
    	
    	int code = contactsSmsHandler.fetchAuthenticationCodeFromSms();
    	
    	Logger2.logInfo("XMPPClient going to process verification code = " + code);
    	
    	// A non-positive code or a repeat of the last accepted code is ignored, so a duplicate SMS
    	// notification does not post twice.
    	if(code > 0 && verificationCode != code)
    	{
    	    verificationCode = code;
    		TextFlag info = new TextFlag( (new Integer(code)).toString(), true);
            // Drops any queued, still-unhandled code so only the newest one is delivered.
            msgHandler.removeMessages(23);
            Message msg = msgHandler.obtainMessage(23, info);
            msgHandler.sendMessage(msg);
    	}
    	else
    	{
             Logger2.logInfo("XMPPClient looks like sms notifications came twice code = " + code + "  last verificationCode = " + verificationCode);
    	}
    }

    @Override
    public void contactsModified() 
    {
    	Logger2.logInfo("XMPPClient contacts observer notified");
    	int currentapiVersion = Build.VERSION.SDK_INT;
        // Handled only on API 18 and above.
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Debounce: a burst of contact changes collapses into one message 54, posted 1000 ms
            // after the last change.
            msgHandler.removeMessages(54);
			msgHandler.sendEmptyMessageDelayed(54, 1000);
        }
        else
        {
        	Logger2.logInfo("Not handling because sdk verions is lessthen 18 currentapiVersion = " + currentapiVersion);
        }
    }
    
    @Override
	public void sendContactIdToServerCompleted(int errorCode) 
    {
		if(sendContactIdToServerListener != null)
		{
			sendContactIdToServerListener.sendContactIdToServerCompleted(errorCode);	
		}
	}
    
    private  ArrayList<ContactKey> updateFriendsDB(ArrayList<ContactKey> activeUsersStringsList, int requestId)
    {	
    	 Logger2.logInfo("XMPPClient requestId = " + requestId + "  activeUsersStringBuff size = " + activeUsersStringsList.size());
         
	     // The contacts are marked first, and then the request is finished with the same
	     // requestId.
	     ArrayList<ContactKey> cliypFriendsContactIdList = friendsDataBase.setContactsAsCliypUsers(activeUsersStringsList);

	     friendsDataBase.finishRequest(requestId);
	     
	     return cliypFriendsContactIdList;
    }
    
    public void sendDeleteSelfAccount(Dismissible listener) 
    {
    	SharedPreferences settings = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		// The flag is committed synchronously before the request is sent.
		prefEditor.putBoolean("initateDeleteAccount", true);
		prefEditor.commit();
		
		deleteAccountListener = listener;
		
		// The id returned for request type 14 is sent as a string so the response can be matched
		// back to this request.
		deleteAccount(placeRequestAtProcessingRequests(14, null).toString());
	}
 
    public void sendInfotainmentLogToServer(String video_id, String category, String banner_id,String durationPlayed, String networkType, String averageBitRate, String epoch,String banner_count,String video_ads_count,String attempt__interstitial_load_count)
    {
    	if(loginStatus == 0)
    	{
    		// Only the first seven arguments are replaced with "" when null. The three count
    		// arguments are passed on as given.
    		if(video_id == null || category == null || banner_id == null || networkType == null || averageBitRate == null || epoch == null || durationPlayed == null)
        	{
        		Logger2.logInfo("ip = " + video_id + " category = " + category + " index = " + banner_id + " durationPlayed = " + durationPlayed + " network = " + networkType + " downloadKbps = " + averageBitRate + " epoch = " + epoch);
        		if(video_id == null)
        		{
        			video_id = "";
        		}
        		
        		if(category == null)
        		{
        			category = "";
        		}
        		
        		if(banner_id == null)
        		{
        			banner_id = "";
        		}
        		
        		if(durationPlayed == null)
        		{
        			durationPlayed = "";
        		}
        		
        		if(networkType == null)
        		{
        			networkType = "";
        		}
        		
        		if(averageBitRate == null)
        		{
        			averageBitRate = "";
        		}
        		
        		if(epoch == null)
        		{
        			epoch = "";
        		}
        		
        	}
    		
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer");
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer()");
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() ip = " + video_id);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() category = " + category);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() index = " + banner_id);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() myID = " + myID);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() network = " + networkType);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() durationPlayed = " + durationPlayed);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() downloadKbps = " + averageBitRate);
    		Logger2.logError("[ANALYTICS] sendInfotainmentLogToServer() epoch = " + epoch);
    		
    		// The keys and values are paired by index, so each add to one must stay next to its
    		// partner in the other. The "video_id" key carries banner_id.
    		Vector<String> keys = new Vector<String>();
            Vector<String> values = new Vector<String>();
      	     
            keys.add("user_id");
            values.add(myID);
            keys.add("category");
            values.add(category);
            keys.add("video_id"); 
            values.add(banner_id);
            keys.add("duration_played");  
            values.add(durationPlayed);
            keys.add("timestamp"); 
            values.add(epoch);
            keys.add("average_bitrate");  
            values.add(averageBitRate);
            keys.add("network_type");
            values.add(networkType);
            keys.add("banner_count");
            values.add(banner_count);
            keys.add("video_ads_count");
            values.add(video_ads_count);
            keys.add("attempt_interstitial_load"); 
            values.add(attempt__interstitial_load_count);
    		
    		// Place this request at processing requests so that it can be removed when the response comes
            Integer requestId = placeRequestAtProcessingRequests(15, null);
    		
    		String[] keyArray = keys.toArray(new String[keys.size()]);
    		String[] valueArray = values.toArray(new String[values.size()]);
    		logOnServer("INFOTAINMENT", requestId.toString(), keyArray, valueArray);
    	}
    }
}
