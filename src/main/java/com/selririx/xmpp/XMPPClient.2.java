package com.selririx.xmpp;

import android.accounts.OnAccountsUpdateListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import com.selririx.android.cliyp.VisibilityListener;
import com.selririx.android.util.DevUtil;
import com.selririx.android.util.MediaStorage;
import com.selririx.android.model.Attachment;
import com.selririx.android.model.CallInfo;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.ContactsDatabaseHelper;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.UserProfile;
import com.selririx.android.model.VideoEntry;
import com.selririx.android.model.VideoStream;
import com.selririx.android.network.NetworkStateListener;
import com.selririx.android.phone.util.CountryParamsListener;
import com.selririx.android.phone.util.PhoneModelsAspectRatioListener;
import com.selririx.android.phone.util.ServerTimeListener;
import com.selririx.android.phone.util.ZipDownloadListener;
import com.selririx.android.sliqlive.DataStructure.SliqLiveUserProfile;
import com.selririx.android.sliqlive.SliqLiveListener;
import com.selririx.cliyp.registration.AuthCodeListener;
import com.selririx.cliyp.registration.ContactIdListener;
import com.selririx.cliyp.registration.ContentChangeListener;
import com.selririx.identity.ActivityIdentity;
import com.selririx.upload.ProfileDownloadCallback;
import com.selririx.upload.ProfileDownloadTask;
import com.selririx.upload.ProfileUploadListener;
import com.selririx.upload.S3FileDownloadTask;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.transfer.UploadListener;
import com.selririx.transfer.DownloadListener;
import com.selririx.videocontrol.CallController;
import com.selririx.http.ParseHandler;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class XMPPClient  extends Thread implements OnAccountsUpdateListener,LocationListener,
        Handler.Callback, ProfileDownloadCallback, ProfileUploadListener,
        ZipDownloadListener,ServerTimeListener,CountryParamsListener,PhoneModelsAspectRatioListener,
        ContentChangeListener,AuthCodeListener,ContactIdListener,DownloadListener,UploadListener,ParseHandler {
	/**
	 * Handler to which incoming events are posted.
	 */
	private Handler msgHandler;
	SliqLiveListener notiStreamStatusListener = null;
	private VideoChatListener videoChatListener;
	private String myID = null;
	private Handler contactsHandler = null;
	private ConnectionDetails connectionInfo = null;
	private XMPPCallListener callListener = null;
	private ChatListener chatListener = null;
	private CallController controller = null;
	private VisibilityListener forceStopCallListener = null;
	private boolean firstSyncInProgress = false;
	public boolean isUserOrGroupProfileDownloadInProgress = false;
	private HashMap<String,String> peerParamsMap = null;
	public ContactsDatabaseHelper friendsDataBase = null;
	private Context baseContext;
	private HashMap<Integer,ProcessingRequest> processingRequests;

	final class QueuedMessage {
		public Profile contact;
		public int attempts;
		public boolean enabled;

		public QueuedMessage(Profile contact,int attempts,boolean enabled) {
			this.contact			= contact;
			this.attempts			= attempts;
			this.enabled			= enabled;
		}
	}

	final class TextEntry {
		public String text;
		public boolean enabled;
		
		public TextEntry(String t,boolean e) {
			text			= "";
			enabled			= false;
			
			text			= t;
			enabled			= e;
		}
	}

	final class CallListingEntry {
		public Listing contact = null;
		public String name;
		public String callId;
		boolean active;
		
		public CallListingEntry(Listing id,String n,String i,boolean a) {
			contact			= id;
			name			= n;
			callId			= i;
			active			= a;
		}
	}

	final class PeerDetails {
		public String callId;
		public String[] codecs;
		public String[] values;
		public String[] keys;
		public String[] emails;
		public String[] tags;
		public String[] extras;
		public String callerId;
		public String description;
		public String description2;
		public boolean isHidden;
		public boolean hidden;
		public boolean isHidden2;
		public boolean isDeleted;
		public boolean deleted;
		public boolean videoEnabled;
		public boolean audioEnabled;
		public boolean isVerified;
		public String avatarUrl;
		public String avatar;
	}

	final class ProcessingRequest {
		public boolean isPending = false;
		public int requestType;
		public Object payload;
		public long timestamp;
		
		public ProcessingRequest(int type,Object p,long time) {
			requestType			= type;
			payload				= p;
			timestamp			= time;
		}
	}

	final class ContactAddress {
		public String contactId;
		public String host;
		public String resource;
		
		public ContactAddress(String i,String h,String r) {
			contactId			= i;
			host				= h;
			resource			= r;
		}
	}

	final class ContactInfo {
		public String name;
		public String number;
		public String third;
	}

	final class KeyValue {
		public String key;
		public String value;
		
		public KeyValue(String k,String v) {
			key					= k;
			value				= v;
		}
	}

	private static boolean isDirectChildOf(File dir, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	public void mediaMessageRecived(CustomHashMap m) {
		Logger2.logInfo("XMPPClient elements  " +m);
		for (Map.Entry<String, String> entry : m.entrySet())
		{
			Logger2.logInfo("XMPPClient key = " + entry.getKey() + "   value = " + entry.getValue());
		}
		
		VideoEntry v =new VideoEntry();
		v.setVideoId(m.get("MSG_ID"));
		v.setThumbnail(m.get("S_ID"));
		v.setCategory(m.get(myID));
		v.setVideoUrl(m.get(ServerConfig.xmppHost));
		v.setTimestamp(Long.valueOf(m.get("TS")));
		
		v.setTitle(m.get("M_URL"));
		if (m.get("THUMB_URL")!=null)
			v.setLocalUrl(m.get("THUMB_URL"));
		if (m.get("M_DURATION")!=null)
			v.setDuration(Integer.valueOf(m.get("M_DURATION")));
		if (m.get("MSG_TYPE").equals("Audio"))
			v.setWatched(true);
		else
			v.setWatched(false);
		friendsDataBase.accountTable.addMediaMessage(v.getVideoId(), v.getTitle(),
				v.getLocalUrl(), 4,
				v.getDuration(), v.getTimestamp());
		msgHandler.sendEmptyMessage(50);
		releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
	}
	
	public void receivedMessageIndividual(CustomHashMap m) {
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
		
		CustomHashMap copy = null;
		copy = new CustomHashMap(m);
		Message x = msgHandler.obtainMessage(52,copy);
		msgHandler.sendMessage(x);
	}
	
	public void receivedChatIndividual(CustomHashMap m) {
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
		
		CustomHashMap copy = null;
		copy = new CustomHashMap(m);
		Message x = msgHandler.obtainMessage(52,copy);
		msgHandler.sendMessage(x);
	}
	
	public void receivedChatIndividualAck(CustomHashMap m) {
		receivedServerPing();
		scheduleAlaramManagerWakupReceiver();
		m.put("MSG_TYPE", Integer.valueOf(4).toString());
		Logger2.logInfo("XMPPClient check elements  " +m.get("MSG_TYPE"));
		CustomHashMap copy = null;
		copy = new CustomHashMap(m);
		Message x = msgHandler.obtainMessage(52,copy);
		msgHandler.sendMessage(x);
	}

	/**
	 * Handles an incoming message by its type. Without MSG_TYPE the type is taken
	 * from the last "_" separated part of MSG_ID.
	 */
	public  void  receivedMessageIndividualCallback(CustomHashMap m) {
		SharedPreferences pref = this.baseContext.getSharedPreferences("Cliyp",Context.MODE_PRIVATE);

		Logger2.logInfo("XMPPClient elements  " +m);
		for (Map.Entry<String, String> entry : m.entrySet())
		{
			Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_PROFILE key = " + entry.getKey() + "   value = " + entry.getValue());
		}
        
		String senderId = m.get("S_ID");
        String msgTypeStr = m.get("MSG_TYPE");
		String parts[] = null;
		int msgType;
		
		if ((msgTypeStr == null) && (m.get("MSG_ID") == null)) {
			Logger2.logInfo("Dropping msg beacause both TAG_MSG_ID and TAG_MSG_TYPE are null");
			return;
		}

		if (msgTypeStr == null) {

            if(m.get("MSG_ID") == null) {

                Logger2.logInfo("XMPPClient Unknown message type");
                return;
            }

			parts = m.get("MSG_ID").split("_");
			msgType = Integer.valueOf(parts[parts.length - 1]);
		} else {
			msgType = Integer.valueOf(msgTypeStr);
		}

		switch (msgType) {
				// relay info for a call
				case 1: {
					Logger2.logInfo("XMPPClient working RELAY_INFO R_IP = " + m.get("R_IP") + "   R_PORT = "
							+ m.get("R_PORT") + " MAX_CELLUAR_BR = " + m.get("MAX_CELLUAR_BR"));
					String relayIp = m.get("R_IP");
					int relayPort = Integer.valueOf(m.get("R_PORT"));
					String maxCellularBr = m.get("MAX_CELLUAR_BR");
					int maxBr = pref.getInt("maxOpenBitrate", 0);
					if (NetworkStateListener.getInstance(baseContext).getNetworkType() != 3) {
						maxBr = getMaxCellularBrLocal();
					}
					if (maxCellularBr != null) {
						maxBr = getMaxBrToSet(Integer.valueOf(maxCellularBr));
					}
					String callId = m.get("MSG_ID");
					int engineVersion = 1;
					if (m.get("C_E_VERSION") != null) {
						engineVersion = Integer.valueOf(m.get("C_E_VERSION"));
					}

					if (connectionInfo != null) {
						if (callId.equals(connectionInfo.getCallDetail().getChatHistoryId())) {
							connectionInfo.setRemoteRelayIP(relayIp);
							connectionInfo.setRemoteRelayPort(relayPort);
							connectionInfo.setMaxBrToSet(maxBr);
							connectionInfo.setPeerCallEngineVersion(engineVersion);
							if (controller != null) {
								if (connectionInfo.getLocalRelayIP() != null) {
									Logger2.logInfo("XMPPClient RELAY_INFO passing relay details to backend " + maxBr);
									if (connectionInfo.isInitiator() && connectionInfo.getLocalRelayIP() != null) {
										sendRelayIpPortDetails(connectionInfo.getLocalRelayIP(),
												String.valueOf(connectionInfo.getLocalRelayPort()));
									} else {
										controller.setRelayDetails(m.get("R_IP"), Integer.valueOf(m.get("R_PORT")), maxBr);
									}
								} else {
									Logger2.logInfo("XMPPClient RELAY_INFO skipping relay details to pass backend");
								}
							} else {
								Logger2.logError("RELAY_INFO  is it correct relay details came this much fast");
							}
						} else {
							Logger2.logError("RELAY_INFO  is it correct relay details callid is not matching callId + "
									+ callId + " connectionInfo.getCallDetail().getChatHistoryId() = "
									+ connectionInfo.getCallDetail().getChatHistoryId());
						}
					} else {
						// no call yet: hand the relay details to a pending incoming call request
						boolean relayDetailsUsed = false;
						synchronized (processingRequests) {
							if (processingRequests.size() > 0) {
								Set<Integer> requestKeys = processingRequests.keySet();
								Integer[] requestIds = requestKeys.toArray(new Integer[requestKeys.size()]);
								for (int i = 0; i < requestIds.length; i++) {
									ProcessingRequest request = processingRequests.get(requestIds[i]);
									if (request.requestType == 6) {
										CallInfo callInfo = (CallInfo) request.payload;
										if (callId.equals(callInfo.getChatHistoryId())) {
											String[] emptyValues = {"", ""};
											String[] zeroValues = {"0", "0"};
											String[] userIds = {myID, senderId};
											String[] relayIps = {relayIp, relayIp};
											Logger2.logError("came RELAY_INFO before receive call msg");
											p2pDetailsRecivedCallback(callId, emptyValues, zeroValues, userIds,
													emptyValues, emptyValues, relayIps,
													callInfo.getCallType() == 0 ? "Audio" : "Video",
													Long.valueOf(System.currentTimeMillis()).toString(), relayIp,
													relayPort, engineVersion, maxBr, false, true, false, true, false,
													false, false, false, "", "");
											relayDetailsUsed = true;
										}
									}
								}
							}
						}
						if (!relayDetailsUsed) {
							Logger2.logError("need to check: RELAY_INFO  According us won't come any relay details like this");
						}
					}
					break;
				}
				
				case 2: {
					String callEndReason = null;
					String callId = null;

					Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : sender = " + senderId);
					
					callEndReason = m.get("C_E_REASON");
					if (callEndReason != null) {
						int endReason = Integer.valueOf(callEndReason);
						callId = m.get("CALL_ID");
						if ((connectionInfo!= null)&&(connectionInfo.getCallDetail().getChatHistoryId().equals(callId))) {
							if(connectionInfo.isWaitPeerDetails()) {
								if(callListener != null) {
									callListener.onMessage(-5,
											connectionInfo.getCallDetail());
								}
								
								connectionInfo = null;
								peerParamsMap.clear();
							}
							else {


								switch (endReason) {
									case 33:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_PEER_BUSY "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener != null) {
											forceStopCallListener.onVisibilityChanged(endReason);
										}
										break;
						   case 34:
								Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_CANCELED "
										+ ":going to force stop call received callId = " + callId);
								if (forceStopCallListener != null) {
									forceStopCallListener.onVisibilityChanged(endReason);
								}
								break;
									case 37:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_CANCELED_UI "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener != null) {
											forceStopCallListener.onVisibilityChanged(endReason);
										}
										break;
									
									case 38:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_CANCELED_UI "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener!= null) {
											forceStopCallListener.onVisibilityChanged(endReason);
										}
										break;
										
									case 39:
										Logger2.logInfo("XMPPClient  MSG_INDIVIDUAL_TYPE_CALL_ENDED : CALL_END_REASON_RESTART_CALL "
												+ ":going to force stop call received callId = " + callId);
										if (forceStopCallListener != null) {
                                            reStartCurrentCall();
                                            String peerParams =  m.get("P_PARAMS");
                                            if(peerParams != null) {
                                                updateConnectionInfoWithPeerParams(connectionInfo, peerParams);
                                            }
											forceStopCallListener.onVisibilityChanged(endReason);
										}
										break;
											
									default:
										if (controller != null &&
										(controller.getCallState().getState() != 3) &&
										(controller.getCallState().getState() != 4)){
											if (forceStopCallListener != null &&
													controller.isCallEnding() == false) {
												forceStopCallListener.onVisibilityChanged(endReason);
											}
										}
										break;
								}

								if(callListener != null) {
								    callListener.onConnected();
                                }
							}
						} else {
							if (connectionInfo!= null) {
								Logger2.logInfo("XMPPClient  MSG_MULTIPLE_TYPE_CALL_ENDED : call id mismatch "
										+ "received callId = " + callId
										+ " but current call id = " + connectionInfo.getCallDetail().getChatHistoryId());
							} else {
								Logger2.logInfo("XMPPClient  MSG_MULTIPLE_TYPE_CALL_ENDED : no call is going on but received callId = "
										+ callId);
							}
							
							if(endReason == 39) {
								String senderHost = "xmpp.chatservice.example";
								if(senderId.contains("@")) {
									parts = senderId.split("@");
									senderId = parts[0];
									if(parts.length > 1) {

										senderHost = parts[1];
									}
								}
								sendCallEndMessage(34,
                                        callId, new ContactKey(senderId, senderHost));
							}
						}
					}
					break;
				}
				
				case 3: {

					String emoticonText = m.get("E_CODE");
					String timestampStr = m.get("TS");
					String id = m.get("u_id");
					Long lm = Long.valueOf(timestampStr);
					
					String senderHost = "xmpp.chatservice.example";
					if(senderId.contains("@")) {
						parts = senderId.split("@");
						senderId = parts[0];
						if(parts.length > 1) {
							senderHost = parts[1];
						}
					}

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_EMOTICON: senderId = "
                            + senderId + " senderHost = " + senderHost);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_EMOTICON: ts = " + lm + " id = " + id);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_EMOTICON: emoticonCode = " + emoticonText);
                    
                    Profile expressionProfile = new Profile(id, senderId, senderHost, true, lm,
                            emoticonText, 1, 3, false);

					int status = friendsDataBase.statusTable.addMessage(expressionProfile);

					int defaultEmoticonVersion = 0;
					if(status == -13) {

						String emoticonVersion = pref.getString("emoticonVerion",Integer.valueOf(defaultEmoticonVersion).toString());
                        Integer newdownloadeEmoticonVersion = Integer.valueOf(emoticonVersion)+1;
                        Logger2.logInfo("XMPPClient newdownloadeEmoticonVersion = " + newdownloadeEmoticonVersion);
                        downloadEmoticons(newdownloadeEmoticonVersion.toString());
                    }

					if (status == 0 || status == -13) {
						ContactKey key =new ContactKey(expressionProfile.getSenderId(), expressionProfile.getSenderHost());
						addMessageEntryToCallHistory(key, expressionProfile);
						
						if((chatListener != null) ? (!chatListener.accepts(expressionProfile)) : true) {
							customNotificationChatReceived(senderId, senderHost,emoticonText,
                                    1,null);
						}
					}
								
					break;
				}

				case 4: {

					String status = m.get("xmpp_err_status");
					String timestampStr = m.get("TS");
					String id = m.get("MSG_ID");

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CHAT_MSG_ACK: senderId = " + senderId);
					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CHAT_MSG_ACK: ts = " + timestampStr + " id = " + id);
					int errorStatus = 0;
					if(status != null) {
						errorStatus = Integer.valueOf(status);
					}
					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CHAT_MSG_ACK: errorCode = " + errorStatus);
					
					int msgStatus = 4;
					
					if(errorStatus == 1) {
						msgStatus = 10;
					}
					else if(errorStatus == 2) {
						msgStatus = 2;
					}
					int resultUpdate = (msgStatus == 2)
							? friendsDataBase.statusTable.markMessageDelivered(id)
							: friendsDataBase.statusTable.updateMessageStatus(id, msgStatus);
                    if(resultUpdate == -11 && chatListener != null) {
                        Long lm = Long.valueOf(timestampStr);
                        Profile expressionProfile = new Profile(id, senderId, "xmpp.chatservice.example",
                                true, lm, "", 1, 4, false);

                        expressionProfile.setNickname(senderId);
                        chatListener.accepts(expressionProfile);
                    }
					
					break;
				}
				
				case 5: {

					String senderHost = "xmpp.chatservice.example";
					if(senderId.contains("@")) {
						parts = senderId.split("@");
						senderId = parts[0];
						if(parts.length > 1) {
							senderHost = parts[1];
						}
					}
					
					String streamDesc = m.get("ST_DESC");
					String thumbnailUrl = m.get("THUMB_URL");
                    
					VideoStream stream = new VideoStream();
					stream.setStreamId(m.get("ST_ID"));
					stream.setStreamUrl(m.get("ST_URL"));
					stream.setTimeStamp(Long.valueOf(m.get("TS")));
					if (thumbnailUrl != null)
						stream.setLocalThumbnailPath(thumbnailUrl);
					
					stream.setSenderId(senderId);
					stream.setSenderHost(senderHost);
					if(streamDesc != null ) {
						stream.setStreamDesc(streamDesc);
					}
					
					stream.setStreamTitle(m.get("ST_TITLE"));
					int i = 0;
					String contactId = null;
					do {
						contactId = m.get("C_ID_" + i);
						Logger2.logInfo("XMPPClient invitationRecived contat id "
                                + i + "  " + contactId + "   streamId = "
                                + stream.getStreamId());
						
						updateVideoSharedFriendsDB(stream.getStreamId(), contactId);

						i++;
					}while(contactId != null);
					
					Logger2.logInfo("XMPPClient  received streamin invitation from = "
                            + senderId + " peopleCount = " + i);
                    
					stream.setPeopleCount(i);
					stream.setResendInvitation(false);
					
					Message msg = msgHandler.obtainMessage(21,stream.getStreamId());
					msgHandler.sendMessage(msg);
					
					int resultOfStreamDBUpdate = friendsDataBase.syncTable.addStream(stream);
					if(resultOfStreamDBUpdate != 0) {
						File fileThumb = null;
						if(stream.getWebThumbnailPath().equals("N/A") == false &&
						(resultOfStreamDBUpdate == -3)) {
							fileThumb = new File(ServerConfig.imageStorageDir +
                                    stream.getStreamId() + ".jpg");
							Logger2.logInfo("XMPPClient DB failed but thumbnail is different, Thumb url = " + fileThumb);
							
							msg = msgHandler.obtainMessage(18, stream);
							msgHandler.sendMessage(msg);
						}
						else {
							Logger2.logInfo("XMPPClient DB failed to add " + resultOfStreamDBUpdate);
						}
						
						releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
					}
					else {

						updateVideoSharedFriendsDB(stream.getStreamId(), stream.getSenderId());

						int y = 0;
						String temContactId = null;
						do {
							temContactId = m.get("C_ID_" + y);
							if(temContactId != null &&
                                    (temContactId.equals(myID) == false)) {
								updateVideoSharedFriendsDB(stream.getStreamId(), temContactId);
							}
							y++;
						}while(temContactId != null);
						
						if(baseContext != null) {
							Integer noticationCount = Integer.valueOf(ActivityIdentity.getNotificationCount(baseContext));
							noticationCount += 1;
							
							ActivityIdentity.setNotificationCount(baseContext, noticationCount.toString());
						}
						
						msg = msgHandler.obtainMessage(6, stream);
						msgHandler.removeMessages(6);
						msgHandler.sendMessageDelayed(msg,2000);
						
						msg = msgHandler.obtainMessage(18, stream);
						msgHandler.sendMessage(msg);

						releaseWakeLock(Thread.currentThread().getStackTrace()[2].getMethodName(),Thread.currentThread().getStackTrace()[2].getLineNumber());
					}
					
					break;
				}
				
				case 6: {

					String msg = null;
					String timestampStr = null;
					String streamId = null;
					String senderIdTemp = "xmpp.chatservice.example";
					String streamContactId = null;

					if(senderId.contains("@")) {
						parts = senderId.split("@");
						senderId = parts[0];
						if(parts.length > 1) {
							senderIdTemp = parts[1];
						}
					}
					
					msg = m.get("MSG");
					streamId = m.get("ST_ID");
					streamContactId = m.get("ST_C_ID");
					timestampStr = m.get("TS");
					
					UserProfile userProfile = new UserProfile(senderId, senderIdTemp,msg,
							streamId,Long.valueOf(timestampStr),streamContactId);
					boolean isContactExists = userProfile.getUserId().equals("N/A") && true;
					if(isContactExists == false) {
						UserProfile contactTemp = new UserProfile();
						contactTemp.setEmail(userProfile.getEmail());
						contactTemp.setUserName(userProfile.getUserName());
						contactTemp.setTimestamp(userProfile.getTimestamp());
						contactTemp.setUserId(userProfile.getUserId());
						contactTemp.setToken(userProfile.getToken());
						contactTemp.setStatus(1);

						Logger2.logInfo("XMPPClient msg id is " + userProfile.getToken());

						Logger2.logInfo("XMPPClient msg chat id is " + contactTemp.getToken());
						int status = friendsDataBase.syncTable.addStreamChat(contactTemp);
						Logger2.logInfo("XMPPClient chat123 status = " + status);

						if (status == 0 && videoChatListener != null) {
							videoChatListener.accepts(userProfile.getUserId());
						}
					}
					
					Logger2.logInfo("XMPPClient VideoID is " + userProfile.getUserId());

					Logger2.logInfo("XMPPClient sender is " + userProfile.getUserName());

					Logger2.logInfo("XMPPClient msg is " + userProfile.getEmail());

					Logger2.logInfo("XMPPClient msg id is " + userProfile.getToken());
					break;
				}

				case 7: {
					String mId = m.get("MSG_ID");
					String peerParams = m.get("P_PARAMS");

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CALL_PEER_PARAMS : peerParams = " + peerParams);
					
					if (connectionInfo != null) {
						if (mId.equals(connectionInfo.getCallDetail().getChatHistoryId())) {

							updateConnectionInfoWithPeerParams(connectionInfo, peerParams);
							contactsHandler.removeMessages(79);
							
							connectionInfo.setWaitPeerDetails(false);
							startP2PActivity();
						} else {

							Logger2.logError("PEER_PARAMS  is it correct relay details callid "
									+ "is not matching callId + " + mId + " connectionInfo.getCallDetail().getChatHistoryId() = " + connectionInfo.getCallDetail().getChatHistoryId());
						}
					} else {

						peerParamsMap.put(mId, peerParams);
					}
					break;
				}

				case 11: {
					Logger2.logInfo("XMPPClient MSG_MULTIPLE_TYPE_ADD_FRIENDS : sender = " + senderId);
					presenceNotificationCallback(senderId, "", 2);
					break;
				}

				case 12: {
					Logger2.logInfo("XMPPClient MSG_MULTIPLE_TYPE_DELETE_FRIENDS : sender = " + senderId);
					presenceNotificationCallback(senderId, "", 6);
					break;
				}

                case 100: {

                    showAnnouncementNotification(m.get("MSG"), m.get("url"),
                            m.get("title"),m.get("desc"));
                    break;
                }

                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 207:
                case 208:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 227:
                case 228: {
                    boolean isGroupMsg = false;
                    if(msgType == 221 || msgType == 223 || msgType == 222 || msgType == 224
                            || msgType == 227 || msgType == 225 || msgType == 228
                            || senderId.startsWith("g_")) {
                        isGroupMsg = true;
                    }
                    String text = m.get("text");
                    String pmstatus = m.get("MSG_SUB_TYPE");
                    String timestampStr =m.get("TS");
                    String id = m.get("u_id");
                    String emoticonText = m.get("key_value");
                    String desc = m.get("desc");
                    String dataStr = m.get("FILE_SIZE");
                    String sWidth = m.get("A_WIDTH");
                    String sHeight = m.get("A_HEIGHT");
                    Long lm = Long.valueOf(timestampStr);
                    long dataSize = 0;
                    if(dataStr != null) {
                        dataSize = Long.valueOf(dataStr);
                    }
                    String sliqLiveNumber = null ;
                    String senderHostTemp = "xmpp.chatservice.example";
                    int type = 0;
                    int subtype = 0;
                    if(pmstatus != null) {
                        subtype = Integer.valueOf(pmstatus);
                    }

                    String senderIdTemp = senderId;
                    if(senderIdTemp.contains("@")) {
                        parts = senderIdTemp.split("@");
                        senderIdTemp = parts[0];
                        if(parts.length > 1) {
                            senderHostTemp = parts[1];
                        }
                    }
                    int contentType = 3;

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: senderId = "
                            + senderIdTemp + " senderHost = " + senderHostTemp);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: ts = " + lm + " id = " + id);

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: textMsg = " + text);

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: desc = "
                            + desc);

                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: keyValue = "
                            + emoticonText);
                    Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: dataSize = "
                            + dataSize);
					
					desc = org.apache.commons.a.b.b(org.apache.commons.a.b.d(desc));
					
					switch(msgType) {
						case 201:
						case 208:
						case 221:
						case 228: {

							if(subtype == 250) {
								type = 9;
								sliqLiveNumber = m.get("MSG_CONTACT_SLIQ_NUMBER");
							}
							else {
								type = 2;
							}
							emoticonText = org.apache.commons.a.b.b(org.apache.commons.a.b.d(text));
							break;
						}

						case 202:
						case 222: {

							type = 3;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 203:
						case 223: {

							type = 4;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 204:
						case 224: {

							type = 5;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 205:
						case 225: {

							type = 6;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						case 207:
						case 227: {

							type = 8;
							contentType = 5;
							sliqLiveNumber = null;
							break;
						}

						default: {
							sliqLiveNumber = null;
                            emoticonText = text;
                            break;
						}
					}

					Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: final textMsg = "
                            + emoticonText);

                    Profile chatProfile;
                    if(isGroupMsg == true) {
                        String[] groupParts = senderId.split("/");
                        String[] memberParts = groupParts[1].split("@");
                        chatProfile = new Profile(id, groupParts[0], memberParts[0], senderHostTemp, true,
                                lm, emoticonText, type, contentType, false);
                    }
                    else {
                        chatProfile = new Profile(id, senderIdTemp, senderHostTemp, true,
                                lm, emoticonText, type, contentType, false);
                    }

                    if(desc != null && desc.length() > 0) {
                        Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_TEXT_MSG: desc = " + desc);
                        chatProfile.setDescription(desc);
                    }

                    if(sliqLiveNumber != null && !sliqLiveNumber.equals("")) {
                        Logger2.logInfo("XMPPClient MSG_INDIVIDUAL_TYPE_CONTACT_MSG: Sliq Number = " + sliqLiveNumber);
                        chatProfile.setSliqNumber(sliqLiveNumber);
                    }
                    chatProfile.setDataSize(dataSize);

                    int status;
                    if(msgType == 208) {
                        String actChatId = m.get("act_chat_id");
                        if(actChatId != null) {
                            status = friendsDataBase.statusTable.addReplyMessage(chatProfile, actChatId);
                        }
                        else {
                            status = friendsDataBase.statusTable.addMessage(chatProfile);
                        }
                    }
                    else {
                        status = friendsDataBase.statusTable.addMessage(chatProfile);
                    }

                    if(status == 0) {
						if(sWidth != null && sHeight != null) {
							Attachment sess = new Attachment();
							sess.setWidth(Integer.valueOf(sWidth));
							sess.setHeight(Integer.valueOf(sHeight));
							chatProfile.setSession(sess);
						}

						if(contentType == 5) {
							S3FileDownloadTask n;
							switch(msgType) {
								case 202:
								case 222: {
									n = new S3FileDownloadTask(baseContext,emoticonText,
                                            3, true, chatProfile,true);
									n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                type, false, chatProfile,false);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
                                    }
									break;
								}

								case 203:
								case 223: {
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                4, false, chatProfile,true);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
										publishChat(chatProfile);
                                    }
									break;
								}

								case 204:
								case 224: {
									n = new S3FileDownloadTask(baseContext,emoticonText,
                                            5,true, chatProfile,true);
									n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                type, false, chatProfile,false);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
									}
									break;
								}

								case 205:
								case 225: {
									n = new S3FileDownloadTask(baseContext,emoticonText,
                                            6,false, chatProfile,true);
									n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									break;
								}

								case 207: {
									if(DevUtil.isAutoDownloadEnabled(baseContext) == true) {
										n = new S3FileDownloadTask(baseContext,emoticonText,
                                                8,false, chatProfile,true);
										n.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
									}
									else {
										friendsDataBase.statusTable.setMessageStatus(chatProfile, 11);
										publishChat(chatProfile);
									}
									break;
								}

								default:
									break;
							}
						}
						else {
							publishChat(chatProfile);
						}
                    }
					break;
				}

                case 301: {

                    String groupId = null;
                    String groupName = null;
                    String errorStatus;
                    String timestampStr;
                    String desc;
                    String url;
                    String id;
                    String from;
                    String uid;
                    String msgId;
                    String text;
                    String emoticonText;
                    String memberProfileTs;

                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    parts = parts[1].split("@");
                    senderIdTemp = parts[0];
                    String senderHostTemp = ServerConfig.xmppHost;

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_PROFILE groupId = " + groupIdTemp + " senderId = " + senderIdTemp);

                    timestampStr = m.get("TS");
                    Long l = Long.valueOf(timestampStr);
                    errorStatus = m.get("xmpp_err_status");
                    int status = Integer.parseInt(errorStatus);
                    emoticonText = m.get("key_value");
                    desc = m.get("desc");
                    url = m.get("url");
                    id = m.get("S_ID");
                    from = m.get("from");
                    uid = m.get("u_id");
                    msgId = m.get("MSG_ID");
                    groupName = m.get("title");
                    text = m.get("text");
                    groupId = m.get("grp_id");
                    memberProfileTs = m.get("meta_ts");

                    if (status == 0) {
                        updateGroupProfileXMPP(groupId, groupName, desc, url, memberProfileTs);
                        //delete the local file if exists
                        File file = new File(MediaStorage.getProfileDirectory()
                                + File.separator + "Group_profile_"
                                + groupId + ".jpg");
                        if (!isDirectChildOf(new File(MediaStorage.getProfileDirectory() + File.separator), file)) {
                            Logger2.logError("XMPPClient MSG_TYPE_METADATA_GROUP_PROFILE invalid groupId = " + groupId);
                            break;
                        }
                        if (file.exists()) {

                            Logger2.logNotice("DeleteLocalFile ........ before downloading for " + groupId);
                            file.delete();
                        }
                        if (isUserOrGroupProfileDownloadInProgress == false && firstSyncInProgress == false) {
                            Logger2.logNotice("XMPPClient checkingGroupPath  2222222 Path = " + url);
                            ProfileDownloadTask p = new ProfileDownloadTask(baseContext,
                                    this, url, file.getAbsolutePath(),
                                    groupId, "group");
                            p.execute(null, null, null);
                        } else {

                            Logger2.logNotice("XMPPClient  Already Profile Download in Progress FirstSynccccc 555= " + firstSyncInProgress);
                        }
                    }
                    break;
                }

                case 302: {

                    String groupId = null;
                    String groupName = null;
                    String allMembers = null;  //all the members of group including admin
                    String allAdmins = null;
                    String desc = null;
                    String url = null;
                    String timestampStr;
                    String msgId;
                    boolean isNewGroup = true;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_CREATED groupId Sender = " + senderId);
                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_CREATED groupId = " + groupIdTemp + " senderId = " + senderIdTemp);


                    groupName = m.get("title");
                    groupId = m.get("grp_id");
                    allMembers = m.get("members");
                    allAdmins = m.get("admins");
                    desc = m.get("desc");
                    url = m.get("url");
                    msgId = m.get("MSG_ID");

                    Long createTs = Long.valueOf(m.get("ts"));
                    timestampStr = m.get("TS");
                    Long eventTs = Long.valueOf(timestampStr);

                    Long l = createTs * 1000;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_CREATED groupId = " + groupId);
                    createNewGroupXMPP(groupId, groupName, desc, url, allMembers,
                            allAdmins, l, msgId, null, isNewGroup, eventTs, false);

                    break;
                }

                case 303: {
                    String groupId = null;
                    String groupName = null;
                    String allMembers = null;  //all the members of group including admin
                    String allAdmins = null;
                    String desc = null;
                    String url = null;
                    String timestampStr;
                    String from;
                    String msgId;
                    String memberProfileTs;
                    boolean isNewGroup = false;

                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_ADDED groupId = " + groupIdTemp + " senderId = " + senderIdTemp);


                    groupName = m.get("title");
                    groupId = m.get("grp_id");
                    allMembers = m.get("members");
                    allAdmins = m.get("admins");
                    desc = m.get("desc");
                    url = m.get("url");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    memberProfileTs = m.get("meta_ts");
                    timestampStr = m.get("TS");
                    Long.valueOf(timestampStr);
                    Long createTs = Long.valueOf(m.get("ts"));

                    Long l = createTs * 1000;

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_ADDED groupId = " + groupId);


                    createNewGroupXMPP(groupId, groupName, desc, url, allMembers,
                            allAdmins, l, msgId, from, isNewGroup, Long.valueOf(memberProfileTs), false);

                    break;
                }

                case 311: {

                    parts = senderId.split("/");
                    String senderIdTemp ;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_PROFILE senderId = " + senderIdTemp + " senderHost = " + senderHostTemp);


                    Long createTs = Long.valueOf(m.get("TS"));
                    String status = m.get("xmpp_err_status");

                    String eciphertext = m.get("key_value");
                    String eMsg = m.get("msg");
                    String eUrl = m.get("url");
                    String eSenderId = m.get("S_ID");
                    String eFrom = m.get("from");
                    String eUid = m.get("u_id");
                    String eMsgId = m.get("MSG_ID");
                    String eMsgType = m.get("MSG_TYPE");
                    String eText = m.get("text");
                    String eName = m.get("name");
                    String eMetaTs = m.get("ts");
                    long metaTs = 0;

                    if (eMetaTs != null) {
                        metaTs = Long.valueOf(eMetaTs);
                    }


                    Logger2.logNotice(" UpdateFriendProfile eErrorStatus = " + status +
                            " eMsg = " + eMsg + " eUrl = " + eUrl + " eSenderId =" + eSenderId
                            + " eFrom = " + eFrom + " eUid = " + eUid + " eMsgId = " + eMsgId
                            + " eMsgType = " + eMsgType + " eText =  eName = " + eName);

					storeContactMetaDetailsAndDownloadProfileIfRequired(new ContactKey(eFrom,ServerConfig.xmppHost),eName,eUrl,eMsg,metaTs);

					break;
				}

                case 312: {

                    String groupId;
                    String members = null;
                    String msgId;
                    String from;
                    String[] allMembers ;

                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp ;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_GROUP_ADDED groupId = " + groupIdTemp + " senderId = " + senderIdTemp);


                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    members = m.get("members");
                    allMembers = members.split(",");

                    for(String memberId : allMembers) {
                        int membershipType;
                        Logger2.logInfo("XMPPClient  memberId = " + memberId + " addedBy = " + from + " eGroupId = " + groupId);
                        membershipType = friendsDataBase.groupTable.getMembershipType(groupId, memberId);

                        if(membershipType != 4 && membershipType != 1) {
                            int result;
                            if(friendsDataBase.getContactById(new ContactKey(memberId, ServerConfig.xmppHost))== null
                                    && !myID.equals(memberId)) {
                                result = friendsDataBase.groupTable.addPendingMember(groupId, memberId);

                                getProfileInfoForContact(memberId, 1,
                                        placeRequestAtProcessingRequests(29, memberId).toString());
                            }
                            else {
                                result = friendsDataBase.groupTable.addMember(groupId, memberId);
                            }

                            if(from.equals(memberId) == false && result == 0) {
                                Logger2.logInfo("XMPPClient  memberId = " + memberId);
                                addMemberEntryEditForChat(groupId, from,
                                        ServerConfig.xmppHost, memberId, msgId,
                                        23);

                            }
                        }
                    }

                    break;
                }

                case 313: {

                    String groupId = null;
                    String msgId;
                    String from;
                    String eMember;


                    parts = senderId.split("/");
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    eMember = m.get("member");
                    Long createTs = Long.valueOf(m.get("TS"));


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_MEMBER_REMOVED groupId = " + groupId + " senderId = " +from + " eMember = " + eMember);


                    int membershipType;

                    Logger2.logInfo("XMPPClient myID =#" + myID + "#memberId =#" + eMember+ "#from = " + from);
                    membershipType = friendsDataBase.groupTable.getMembershipType(groupId, eMember);
                    if(membershipType != 9 && membershipType != 7) {
                        addMemberEntryEditForChat(groupId, from,
                                ServerConfig.xmppHost, eMember, msgId,
                                24);

                        Playlist grp = friendsDataBase.groupTable.getGroup(groupId);

                        if(grp != null && eMember.equals(myID)) {
                            friendsDataBase.groupTable.deleteGroup(groupId);

                            showRemoveFromGroupNotification(new ContactKey(from, ServerConfig.xmppHost), grp);
                        }
                        else {
                            friendsDataBase.groupTable.removeMember(groupId, eMember);
                        }
                    }

                    break;
                }

                case 314: {

                    String groupId;
                    String msgId;
                    String from;
                    String eAdmin;


                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    eAdmin = m.get("admin");
                    Long createTs = Long.valueOf(m.get("TS"));

                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_MEMBER_ADMIN_CHANGE groupId = " + groupId +" from = " + from + " eAdmin = " + eAdmin);

                    int membershipType;

                    membershipType = friendsDataBase.groupTable.getMembershipType(groupIdTemp, eAdmin);
                    if(membershipType != 1) {
                        friendsDataBase.groupTable.makeAdmin(groupId, eAdmin);
                        addMemberEntryEditForChat(groupId, from,
                                ServerConfig.xmppHost, eAdmin, msgId,
                                25);

                    }

                    break;
                }

                case 315: {

                    String groupId = null;
                    String msgId;
                    String from;


                    parts = senderId.split("/");
                    String groupIdTemp = parts[0];
                    String senderIdTemp;
                    if (parts != null && parts.length > 1) {
                        parts = parts[1].split("@");
                        senderIdTemp = parts[0];
                    } else {
                        senderIdTemp = senderId;
                    }
                    String senderHostTemp = ServerConfig.xmppHost;


                    Logger2.logInfo("XMPPClient MSG_TYPE_METADATA_MEMBER_EXIT groupId = " + groupIdTemp + " senderId = " + senderIdTemp);

                    groupId = m.get("grp_id");
                    msgId = m.get("MSG_ID");
                    from = m.get("from");
                    m.get("xmpp_err_status");
                    Long createTs = Long.valueOf(m.get("TS"));

                    //Storing in DB for left member
                    int membershipType;
                    membershipType = friendsDataBase.groupTable.getMembershipType(groupIdTemp, from);
                    if(membershipType != 9 && membershipType != 7) {
                        friendsDataBase.groupTable.removeMember(groupId, from);
                        addMemberEntryEditForChat(groupId, from,
                                ServerConfig.xmppHost, from, msgId,
                                26);
                    }

                    break;
                }

                case 400: {
                    String timestampStr = m.get("TS");
                    String title = m.get("title");
                    String location = m.get("location");
                    m.get("MSG_TYPE");
                    String streamId = m.get("stream_id");
                    String initiatorName = m.get("initiator_name");
                    String initiator = m.get("initiator");

                    Logger2.logNotice("SliqLiveNotification ---Received Stream start Notification from " + initiatorName);

                    SliqLiveUserProfile liveProfile = new SliqLiveUserProfile();
                    liveProfile.setInitiator(initiator);
                    liveProfile.setTitle(title);
                    liveProfile.setStatus(1);
                    liveProfile.setLocation(location);
                    liveProfile.setInitiatorName(initiatorName);
                    liveProfile.setTimestamp(Long.parseLong(timestampStr));
                    liveProfile.setStreamId(streamId);
                    liveProfile.setViewersCount(0);
                    liveProfile.setLikesCount(0);
                    friendsDataBase.sliqLiveTable.addNotification(liveProfile);
                    showSliqLiveFollowingsNotification(liveProfile);
                    if (notiStreamStatusListener != null) {
                        notiStreamStatusListener.onStreamStatusChanged();
                    }
                    break;
                }

                default:
                    break;
		}
	}
}
