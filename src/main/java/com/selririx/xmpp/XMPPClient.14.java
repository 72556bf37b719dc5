package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import com.selririx.android.model.ChatEntry;
import com.selririx.android.model.ItemPage;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.StreamInfo;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Listing;
import com.selririx.android.cliyp.WakeUpReceiver;
import com.selririx.android.phone.util.HeadsetNotificationReceiver;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.BooleanCallback;
import com.selririx.android.util.DevUtil;
import com.selririx.transfer.DownloadListener;
import com.selririx.transfer.UploadListener;
import com.selririx.http.ParseHandler;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.videocontrol.CallController;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class XMPPClient extends Thread implements OnAccountsUpdateListener, LocationListener, Handler.Callback,
												  DownloadListener, UploadListener, ZipDownloadListener, ServerTimeListener,
												  CountryParamsListener, PhoneModelsAspectRatioListener,
												  ContentChangeListener, AuthCodeListener, ContactIdListener,
												  ProfileDownloadCallback, ProfileUploadListener, ParseHandler {
    private Handler msgHandler;
    private Context baseContext;
    private String myID = null;
    private Handler contactsHandler = null;
    /**
     * -1 until login. Every operation here that needs the server checks for 0. The field is
     * volatile because other threads read it.
     */
    private volatile int loginStatus = -1;
    private Integer serverequestId =null;
    private ConnectionDetails connectionInfo = null;
    /**
     * A request that arrives while a call is active waits here. callEnded promotes it to
     * connectionInfo.
     */
    private ConnectionDetails nextConnectionRequest = null;
    private SessionListener callListener = null;
    private HeadsetNotificationReceiver headsetDetectHander = null;
    private CallController controller = null;
    private int cellularClientPingInterval = 0;
    private int wifiClientPingInterval = 0;
    private boolean needToCancelAndCreateAlarams =false;
    private boolean pendingPing =false;
    private int cCount = 0;
    private String lastCallId = null;
    private Semaphore continueReadingContacts = null;
    private HashMap<String, String> peerParamsMap = null;
    public ContactsDatabaseHelper friendsDataBase = null;

	public StreamInfo checkAndSendAnalyticLog() {
		StreamInfo info = null;
        if(loginStatus == 0) {
            info = friendsDataBase.aliasTable.getPendingStreamInfo();
            if (info != null) {
                // The log is held back only while the pending entry belongs to the current call
                // and that call is not finished (no controller, or a session state other than -1).
                // Otherwise it is sent, including when there is no current connection.
                if(connectionInfo != null && (connectionInfo==null || connectionInfo.getCallDetail().getCallId().equals(info.getStreamId())) && ((connectionInfo!=null && connectionInfo.getCallDetail().getCallId().equals(info.getStreamId()) && controller != null &&  controller.getSession().getState() == -1)) == false) {
                    Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: not sending log to server for CallID = "+info.getStreamId()+" because this is current call");
                } else {
                    Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: send log to server for CallID = "+info.getStreamId());

                    if (info.getUploadTask() != null) {
                        sendCallDisconnectLogToServer(info.getUploadTask().getRole() == 0 ? true : false, info.getStreamId(), myID, info.getCategory(), (Long.valueOf(info.getUploadTask().getDuration())).toString(), (Long.valueOf(info.getEndTime())).toString(), info.getLocation(), info.getImageUrl(), Long.valueOf(info.getDuration()).toString(), info.isLive(), info.getWebUrl(), info.getThumbUrl(), Integer.toString(info.getPriority()), Boolean.toString(info.isPinned()), info.getQuality(), (Integer.valueOf(info.getRetryCount())).toString());
                    } else {
                        sendCallDisconnectLogToServer(true, info.getStreamId(), myID, info.getCategory(), "0", (Long.valueOf(info.getEndTime())).toString(), info.getLocation(), info.getImageUrl(), Long.valueOf(info.getDuration()).toString(), info.isLive(), info.getWebUrl(), info.getThumbUrl(), Integer.toString(info.getPriority()), Boolean.toString(info.isPinned()), info.getQuality(), (Integer.valueOf(info.getRetryCount())).toString());

                    }

                }
            }else {

                Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: no pending call details to send server");
            }
        }else {
            Logger2.logInfo("XMPPClient checkAndSendAnalyticLog: not in login status, may be there is no internet");
        }
		return info;
	}
	
	
	public  StreamInfo calculateAndStoreWallet(String category,long callEndRequestTime,String userName, String mediaThumbLocalPath, long startTime,
    		Boolean isLive, String mediaThumbUrl, String webUrl, boolean pinned, int priority) {

		// This first entry carries a zero amount and is stored hidden. Only the cashback branch
		// replaces it with one that has the computed amount. connectionInfo must be non-null here.
		StreamInfo info = new StreamInfo(connectionInfo.getCallDetail().getCallId(), 0,startTime,userName,200,category,isLive, callEndRequestTime, mediaThumbLocalPath, webUrl, mediaThumbUrl , priority , pinned);
		synchronized (this) {
			int callDuration = connectionInfo.callDetail.getDuration();
			Logger2.logInfo("XMPPClient ******* calculateAndStoreWallet ************** isWifi = "+connectionInfo.isWifi()+" callId = "+connectionInfo.getCallDetail().getCallId());
			// When no duration was reported, it is taken from the monotonic clock in whole
			// seconds. This is the same unit that callStarted stores, so the subtraction gives
			// seconds.
			if (connectionInfo.callDetail.getDuration() == 0 && connectionInfo.getCallStartedAt() != 0) {
				  callDuration = (int) ((System.nanoTime() / 1000000/1000) - connectionInfo.getCallStartedAt());
			}
			if (callDuration == 0) {
				Logger2.logInfo("XMPPClient ******* calculateAndStoreWallet not eligiable for cash back bacuase ************** duration = "+callDuration); 
				info.setHidden(true);
		    	int status = friendsDataBase.aliasTable.insertStreamInfo(info);
		    	if (-11 != status && status != 0) {
		    		Logger2.logInfo("XMPPClient ******* 111 calculateAndStoreWallet ************** falied to add into DB"); 
		    		
		    	} else {
		    		Logger2.logInfo("XMPPClient ******* 111 calculateAndStoreWallet ************** sucess to add into DB"); 
		    		
		    	}
							
			} else if (connectionInfo.isWifi() == false) {
				Logger2.logInfo("XMPPClient ******* 345 calculateAndStoreWallet ************** duration = "+callDuration+" reconnectingCount = "+connectionInfo.getReconnectingCount());  
				SharedPreferences sp = baseContext.getSharedPreferences("Cliyp", Context.MODE_PRIVATE);
				boolean instantReward = sp.getBoolean("applicableWalletCashback", false);
				float INSTANT_REWARDS_PER_KILOBYTE = sp.getFloat("walletCashbackPrice", 0);
				// Cashback needs all of the following: a cellular call, the cashback preference
				// enabled, and no reconnects during the call.
				if (instantReward == true && connectionInfo.getReconnectingCount() == 0) {
					// The flag is set before the insert, so it stays set even if the insert fails.
					connectionInfo.setWalletUpdated(true);
					int freeCallDuration = 0;
					if (callDuration > connectionInfo.getFreeDataDuration()) {
						freeCallDuration = connectionInfo.getFreeDataDuration();
					} else {
						freeCallDuration = callDuration;
					}
					
					// This allows 122880 bits per second, which is 15,360 bytes per second. For
					// example, 60 free seconds give 921,600 bytes. The product is an int before it
					// is widened, so it stays exact only up to 17,476 seconds.
					long maxBytesFree = 122880*freeCallDuration/8;
					// Bytes used by the app during the call are the sum of the sent and received
					// counter deltas, taken between call start and call end.
					long discountedBytes = connectionInfo.getEndTxApp()-connectionInfo.getStartTxApp()+(connectionInfo.getEndRxApp()-connectionInfo.getStartRxApp());
					// A negative total means the counters cannot be trusted. In that case the
					// usage is estimated from the free duration minus 20 seconds. For example, 60
					// seconds gives 122880*40/8 = 614,400 bytes.
					if (discountedBytes < 0) {
					  discountedBytes = 122880*(freeCallDuration-20)/8;
				
					}
					Logger2.logInfo("XMPPClient freeCallDuration = "+freeCallDuration+" maxBytesFree = "+maxBytesFree+"  totalBytesConsumed "+discountedBytes);  
					
					// Cashback never covers more than the free allowance, even when more data was
					// used.
					if (maxBytesFree <= discountedBytes) {
						discountedBytes = maxBytesFree;
					}
				      
				    long finalDiscountedBytes = discountedBytes;
					
					Logger2.logInfo("XMPPClient finalDiscountedBytes = "+finalDiscountedBytes+ " in KB "+finalDiscountedBytes/1024+" price = "+INSTANT_REWARDS_PER_KILOBYTE); 
					// The byte count is cut to whole kilobytes before the price is applied. For
					// example, 921,600 bytes become 900 KB, and any remainder under 1024 bytes
					// earns nothing.
					float balance = (finalDiscountedBytes/(long)1024)*INSTANT_REWARDS_PER_KILOBYTE;
					float currentWalletBalance = sp.getFloat("currentWalletBalance", 0);
					
					Logger2.logInfo("XMPPClient eligiable for cashback currentBalance = "+currentWalletBalance+" new curr balence = "+(currentWalletBalance-balance)+" consumed balance = "+balance); 
					friendsDataBase.accountTable.updateCallDuration(new ContactKey(connectionInfo.callDetail.getPeerId(), connectionInfo.callDetail.getPeerHost()), connectionInfo.callDetail.getPeerName(), (int) callDuration);

					info = new StreamInfo(connectionInfo.getCallDetail().getCallId(), balance,startTime,userName,200,category,isLive, callEndRequestTime, mediaThumbLocalPath, webUrl, mediaThumbUrl , priority , pinned);
					info.setHidden(false);
					int status = friendsDataBase.aliasTable.insertStreamInfo(info);
					
					if (-11 != status && status != 0) {
						Logger2.logInfo("XMPPClient ******* 679 calculateAndStoreWallet ************** falied to add into DB"); 
					} else {
						Logger2.logInfo("XMPPClient ******* 679 calculateAndStoreWallet ************** success to add into DB"); 
						SharedPreferences.Editor editor = sp.edit();
						// The stored balance is lowered only after the entry was accepted by the
						// database. Statuses 0 and -11 both count as accepted. commit() writes
						// synchronously, so the next step reads the new value.
						editor.putFloat("currentWalletBalance", currentWalletBalance-balance);
						editor.commit();
						
						checkAndUpdateWalletBalance();
						
						
					}
				} else {
					Logger2.logInfo("XMPPClient Not eligiable for cashback"); 
					info.setHidden(true);				
					int status = friendsDataBase.aliasTable.insertStreamInfo(info);
					if (-11 == status || status == 0) {			  
					  Logger2.logInfo("XMPPClient ******* 222 calculateAndStoreWallet ************** falied to add into DB");   
					  
				    }}	 		
			} 
			else {
				Logger2.logInfo("XMPPClient this is wifi Not eligiable for cashback"); 
				info.setHidden(true);	
				int status = friendsDataBase.aliasTable.insertStreamInfo(info);
				if (-11 == status || status == 0) {					
					Logger2.logInfo("XMPPClient ******* 333 calculateAndStoreWallet ************** falied to add into DB");   
					 
				}}
		}
		return info;
	}
	
	public void callEnded(int errorCode){
        Logger2.logError("[KK] ******* call ended **************   errorCode = "+errorCode);
		if (connectionInfo != null) {
			// A start time of 0 means the call never connected. The call status recorded is 0 for
			// the initiator, 1 for error code 27 and 2 otherwise. Only status 2 raises a
			// notification.
			if (connectionInfo.getCallStartedAt() == 0) {
				Logger2.logInfo("XMPPClient *******123 call ended ************** call start time "+connectionInfo.getCallStartedAt()+ " restartForOldCall = "+connectionInfo.isRestartRequired());  
				int status = 0;
				if (connectionInfo.isInitiator()) {
					status = 0;
				} else {
					if (errorCode == 27) {
						status = 1;
					}
					else {
						status = 2;
					}
				}
				friendsDataBase.accountTable.updateCallStatus(new ContactKey(connectionInfo.callDetail.getPeerId(), connectionInfo.callDetail.getPeerHost()), connectionInfo.callDetail.getPeerName(), status, connectionInfo.isAudioOnly() ? 0 : 1);
				
				if( status == 2 ) {
					sendNotification();
				}
			} else {
			int callDuration = connectionInfo.callDetail.getDuration();
			Logger2.logInfo("XMPPClient ******* call ended ************** isWifi = "+connectionInfo.isWifi()+" restartForOldCall = "+connectionInfo.isRestartRequired());  
            // This is the same monotonic-clock fallback as in calculateAndStoreWallet, in seconds.
            if (connectionInfo.callDetail.getDuration() == 0) {

			  callDuration = (int) ((System.nanoTime() / 1000000/1000) - connectionInfo.getCallStartedAt());
			  Logger2.logInfo("XMPPClient *******345 call ended ************** duration = "+callDuration);  
            }

			friendsDataBase.accountTable.updateCallDuration(new ContactKey(connectionInfo.callDetail.getPeerId(), connectionInfo.callDetail.getPeerHost()), connectionInfo.callDetail.getPeerName(), (int) callDuration);
			}
			if (callListener !=null) {
				callListener.onConnected();
			}
			if (connectionInfo.getWakeLock() != null) {
                // the wake lock is handed to the handler and released a second later
                Message msg = msgHandler.obtainMessage(55, connectionInfo.getWakeLock());
                msgHandler.sendMessageDelayed(msg, 1000);
			}
		}
		lastCallId = null;
		controller = null;
		// Every callEnded adds one permit, even when there is no connection, so a contacts reader
		// waiting on this semaphore can continue.
		continueReadingContacts.release();
		Logger2.logInfo("XMPPClient callEnded: continueReadingContacts released");
		setCallActivityStarted(false);
        // A queued request takes priority over restarting the old call. It becomes connectionInfo
        // before message 29 is sent, so the handler sees the new call.
        if (nextConnectionRequest != null) {
            Logger2.logError("[KK] restart activity for new call");
			// Pending messages 79 belong to the ended connection, so they are dropped before the
			// connection is replaced.
			contactsHandler.removeMessages(79);
            connectionInfo = nextConnectionRequest;
            nextConnectionRequest = null;
            msgHandler.sendEmptyMessage(29);
        } else if (connectionInfo != null && connectionInfo.isRestartRequired() == true) {
            Logger2.logError("[KK] restart activity for old call");
            msgHandler.sendEmptyMessage(29);
        }
		else {
            startNextStreamSessionOrCall();
			contactsHandler.removeMessages(79);
			connectionInfo = null;
			peerParamsMap.clear();
		}
		Logger2.logInfo("XMPPClient *******leaving call ended **************");  
		
	}

    public void callStarted(){
        Logger2.logInfo("XMPPClient ******* call started **************");

        // Only the first start is recorded, so a restarted call keeps its original start time. The
        // value is monotonic seconds, not wall-clock time.
        if (connectionInfo != null && connectionInfo.getCallStartedAt() == 0) {
            connectionInfo.setCallStartedAt(System.nanoTime() / 1000000/1000);
        }
	}
	
	private void scheduleAlaramManagerWakupReceiver() {
		if (loginStatus != 0) {
            Logger2.logError("loginStatus != 0 = "+loginStatus+" Not processing");
        }else {
            boolean isWifi = DevUtil.isWifiConnected(baseContext);
            int status = DevUtil.isWifiConnected(baseContext) ? wifiClientPingInterval : cellularClientPingInterval;
            Logger2.logInfo("XMPPClient enter into SRWR timeout = " + status +" isWifi = "+isWifi);
            AlarmManager alramMgr = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
            Uri data = Uri.parse(baseContext.getPackageName() + WakeUpReceiver.class.getName());
            String action = WakeUpReceiver.class.getName();
            Intent intent = new Intent(action, data, baseContext,
                    WakeUpReceiver.class);
            // Extras are not part of PendingIntent identity. With the same action, data, component
            // and request code 0, every alarm here reuses one PendingIntent, and setting it
            // replaces the earlier alarm. The counter only labels the request in logs.
            intent.putExtra("requestcode", "wake" + cCount++);
            PendingIntent op;
            if (needToCancelAndCreateAlarams == false) {
                op = PendingIntent.getBroadcast(baseContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                op = PendingIntent.getBroadcast(baseContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Cancelling first removes any alarm already armed with this PendingIntent before
                // it is set again below.
                alramMgr.cancel(op);
            }

            // cCount was post-incremented above, so cCount-1 is the value just used.
            Logger2.logInfo("XMPPClient client ping setting requestcode = wake"+(cCount-1));

            // An interval of 0 for the current network type means no keep-alive alarm is armed.
            if (status != 0) {
                // From API 19 set() may be deferred, so setExact() is needed to wake at the
                // requested time.
                if (Build.VERSION.SDK_INT >= 19) {
                    alramMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + status * 1000, op);
                } else {
                    alramMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + status * 1000, op);
                }
            }else {
                Logger2.logInfo("XMPPClient not triggering AlarmManager SRWR timeout = "+status);
            }
        }
		
	}

	public void scheduleWakupReceiver(int secs) {
		if (loginStatus == 0) {
			Logger2.logInfo("XMPPClient enter into SWR timeout = "+secs);
			AlarmManager alramMgr = (AlarmManager) baseContext.getSystemService(Context.ALARM_SERVICE);
            Uri data = Uri.parse(baseContext.getPackageName() + WakeUpReceiver.class.getName());
            String action = WakeUpReceiver.class.getName();
            Intent intent = new Intent(action, data, baseContext,
                    WakeUpReceiver.class);
            // This has the same identity as the ping alarm, so scheduling here replaces a pending
            // ping wake-up and the reverse.
            PendingIntent op = PendingIntent.getBroadcast(baseContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= 19) {
                alramMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secs * 1000, op);
            } else {
                alramMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secs * 1000, op);
            }
		}	
	}
	
	public void sendWhiteSpacePingToServer() {
		if (loginStatus == 0) {
			// In this branch no new ping is sent and no alarm is re-armed; the retry is placed
			// instead.
			if (pendingPing == true) {
			   // the previous ping got no answer
			   msgHandler.sendEmptyMessage(17);
			   placeRequestForTryAgain(5);
			   pendingPing = false;
			} else {
		     // serverequestId is an Integer and is unboxed here, so it must be set before the
		     // first ping.
		     serverequestId++;		 
			  // Wi-Fi and cellular use different ping requests, and each reuses the same id.
			  if(DevUtil.isWifiConnected(baseContext)) sendPingServer(String.valueOf(serverequestId));
			  else sendWhitePingServer(String.valueOf(serverequestId));
			  // The flag stays set until something clears it. If the next wake-up still finds it
			  // set, the ping counts as unanswered.
			  pendingPing = true;
			  scheduleAlaramManagerWakupReceiver();
			}
		} else  Logger2.logInfo("XMPPClient Not in login state loginStatus = "+loginStatus);
	} 
	
	
	public boolean registerHeadPhoneBroadcastReceiver(Context c, BooleanCallback cb){
		 headsetDetectHander = new HeadsetNotificationReceiver();
		 headsetDetectHander.setListener(cb);
		 IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		 c.registerReceiver(headsetDetectHander, intentFilter);
	     Logger2.logInfo("XMPPClient Headset is "+((AudioManager)c.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn());
		 // The return value is the wired-headset state at registration time. Later changes reach
		 // the callback through the receiver.
		 return ((AudioManager)c.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
		 
	 }
	
    public void unregisterHeadPhoneBroadcastReceiver(Context c){
    	// The null check and the reset below make repeated calls harmless.
    	if(headsetDetectHander !=null) {
    		headsetDetectHander.clearListener();
    		c.unregisterReceiver(headsetDetectHander);
    		headsetDetectHander=null;
    	}
    }
    
    public void showChatMessageIcon(RemoteViews views, int iconType, int icon) {
			// Types 6 and 9 share one icon. Any other type, including 0, leaves the view
			// unchanged.
			if (iconType == 4) {
				views.setImageViewResource(icon, R.drawable.audio_icon_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 3) {
				views.setImageViewResource(icon, R.drawable.photo_icon_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 5) {
				views.setImageViewResource(icon, R.drawable.video_icon_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 6) {
				views.setImageViewResource(icon, R.drawable.contact_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 8) {
				views.setImageViewResource(icon, R.drawable.document_blue_icon);
				views.setViewVisibility(icon, View.VISIBLE);
			}
			if (iconType == 9) {
				views.setImageViewResource(icon, R.drawable.contact_small);
				views.setViewVisibility(icon, View.VISIBLE);
			}
	
    }
    
    /**
     * The content type is compared with localized resource strings, so it must be non-null and
     * written in the same locale. Unknown types give 0, which shows no icon.
     */
    public int getChatMessageIcon(String contentType) {
    	   int iconType = 0;
    	  if (contentType.equals((baseContext.getResources().getString(R.string.str_audio_msg)))) {
    		  iconType = 4;
    	  }
    	  else if (contentType.equals((baseContext.getResources().getString(R.string.str_image_msg)))) {
    		  iconType = 3;
    	  } else if (contentType.equals((baseContext.getResources().getString(R.string.str_video_msg)))) {
    		  iconType = 5;
    	  } else if (contentType.equals((baseContext.getResources().getString(R.string.str_contact_msg)))) {
    		  iconType = 6;
    	  } else if (contentType.equals((baseContext.getResources().getString(R.string.str_document_msg)))) {
    		  iconType = 8;
    	  }
    	  
    	  return iconType;
    }
    
    
 private void updateChatContentWhenSingleUnreadChat(RemoteViews views, ItemPage deliverdMsgsPage,
			int position,int iconType,int senderNameView, int messageContentView,int iconView, int nameContainer) {
		ChatEntry item = deliverdMsgsPage.items.get(position);
		// Group messages, whose id starts with "g_", are passed to the multi-chat layout without
		// the group name. The iconType argument is only logged, because the icon comes from
		// contentType.
		if (item.groupId != null && item.groupId.startsWith("g_")) {
			Logger2.logNotice(" showSmsReceivedNotification ---- calling updateChatContentWhenMultipleUnreadChat");
			updateChatContentWhenMultipleUnreadChat(views, deliverdMsgsPage, position,iconType,senderNameView,messageContentView,iconView,nameContainer, false);
		}
		else {
		views.setTextViewText(messageContentView, item.text);
		views.setViewVisibility(messageContentView,View.VISIBLE);
		
		Logger2.logNotice(" showSmsReceivedNotification ----icon type = "+iconType);
		showChatMessageIcon(views, getChatMessageIcon(item.contentType), iconView);
		}
	}
    
    private void updateChatContentWhenMultipleUnreadChat(RemoteViews views, ItemPage deliverdMsgsPage,int position,
			int iconType,int senderNameView, int messageContentView,int iconView, int nameContainer, boolean addGroupName) {
		
    	ChatEntry item = deliverdMsgsPage.items.get(position);
		
    	Logger2.logNotice(" showSmsReceivedNotification ---- groupId = "+item.groupId+" groupName = "+item.groupName+" showGroupName = "+addGroupName);
    	String contactName = null ;
    	// "sender @ group" is used only when it is asked for, the message is a "g_" group message
    	// and the group name is non-empty. An empty sender name falls back to the formatted
    	// number.
    	if (addGroupName == true && item.groupId != null && item.groupId.startsWith("g_") && item.groupName != null && item.groupName.equals("") == false) {
    		if (item.senderName != null && item.senderName.equals("") == false) {
				contactName = item.senderName + " @ "+item.groupName;
			}
			else {
				contactName = DevUtil.formatPhoneNumber(item.senderNumber) + " @ "+item.groupName;
			}
    		
    	} else {  
			
			if(deliverdMsgsPage.items.get(position).senderName!=null && !deliverdMsgsPage.items.get(position).senderName.equals(""))
				contactName = deliverdMsgsPage.items.get(position).senderName;
			else
				contactName = DevUtil.formatPhoneNumber(item.senderNumber);
		Logger2.logNotice(" showSmsReceivedNotification ----icon type = "+iconType+" contactName = "+contactName+"  "+(contactName==null));
    	}
		views.setTextViewText(senderNameView, contactName);
		
		views.setViewVisibility(senderNameView, View.VISIBLE);
		views.setViewVisibility(nameContainer, View.VISIBLE);
		views.setTextViewText(messageContentView,deliverdMsgsPage.items.get(position).text);
		views.setViewVisibility(messageContentView,View.VISIBLE);
		
		showChatMessageIcon(views, getChatMessageIcon(deliverdMsgsPage.items.get(position).contentType), iconView);

	}

final class TextFlag {

		  public TextFlag(String string, boolean b) {
			  text = string;
			  enabled = b;
	   }

		public String text = "";
		public boolean enabled = false;		
	}

final class StringTriple {

		  public StringTriple(String string, String host, String b) {
			  contactId = string;
			  this.host = host;
              resource = b;
	   }

		public String contactId;
		public String host;
        public String resource;
	}

final class ContactState {

		  public ContactState(Profile c, int i, boolean b) {
			  contact = c;
			  attempts = i;
			  enabled = b;
		   }

		public Profile contact;
		public int attempts;
		public boolean enabled;
	}

final class ContactEntry {

		  public ContactEntry(Listing c, String u, String m, boolean b) {
			  contact = c;
			  name = u;
			  callId = m;
			  active = b;
		   }

		public Listing contact;
		public String name;
		public String callId;
		boolean  active;
	}

final class AccountSettings {
		public String callerId;
		public String emails[];
		public String values[];
		public String keys[];
		public String tags[];
		public String codecs[];
		public String extras[];
		public String description;
		public String description2;
		public String avatarUrl;
		public boolean isVerified;
		public boolean isDeleted;
		public boolean isHidden;
		public boolean isHidden2;
		public boolean referal;
		public boolean audioEnabled;
		public boolean videoEnabled;
		public boolean audioOnly;
		public String audio;
		public String video;
	}

final class KeyValue2 {

		  public KeyValue2(String key2, String value2) {
			this.key = key2;
			this.value = value2;
		}
		public String key;
		public String value;
		   
	}

    final class ContactRecord {


        public String name;
        public String number;
        public String third;

    }
}
