/*
 * Keeps three tables per base name, for video streams, the contacts each stream was shared with,
 * and chat messages, and serves them as lists read by position. Writes go through the DataStore's
 * insert, update and clear calls. Reads query the store, cache the cursor's column indexes in
 * fields, then map the row at a position into a VideoStream, SharedFriend or UserProfile. Cursors,
 * counts and indexes are shared fields, so the list methods lock on the instance and reload a list
 * after a write that changes its rows. For chat, call setChatStreamId and then loadChatCount
 * before reading by position.
 */
package com.selririx.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selririx.sdk.Logger2;

import java.util.HashMap;

/**
 * Manages the video stream, shared friend and chat tables. Data is stored
 * and read through a DataStore.
 */
public final class VideoStreamDatabaseHelper {
	private Context context;
	/**
	 * Every row operation goes through this store. context is kept but not read anywhere here.
	 */
	private DataStore store;
	/**
	 * Derived once in the constructor. A base name of "videos" gives the tables videos,
	 * videos_chat and videos_friends.
	 */
	private String streamTable, chatTable, friendsTable;

	/**
	 * Cached result sets, each filled by its own loader. They stay open between calls so that the
	 * position getters can move within them.
	 */
	private Cursor streamCursor = null, resendCursor = null, noThumbCursor = null, allFriendsCursor = null;

	/**
	 * Row counts taken when each cursor was loaded. The position getters bound-check against these
	 * values, not against a fresh query.
	 */
	private int streamCount = 0, resendCount = 0, noThumbCount = 0;
	/**
	 * Column indexes for the stream table, -1 until cacheStreamColumns runs. Every stream cursor
	 * shares them, so each loader refreshes them before rows are read.
	 */
	private int streamIdColumn = -1, senderIdColumn = -1, senderHostColumn = -1, streamTitleColumn = -1,
			streamDescColumn = -1, timeStampColumn = -1, streamUrlColumn = -1, localThumbnailColumn = -1,
			webThumbnailColumn = -1, resendInvitationColumn = -1, isReadColumn = -1, likeCountColumn = -1,
			commentsCountColumn = -1, peopleCountColumn = -1, amILikeColumn = -1;

	private Cursor friendsCursor = null;
	/**
	 * Stream whose contacts friendsCursor holds. It is set only through setSelectedStreamId.
	 */
	private String selectedStreamId;
	private int friendsCount = 0;
	private int friendsStreamIdColumn = -1, friendsContactIdColumn = -1, friendsContactHostColumn = -1;

	private Cursor chatCursor = null, unreadChatCursor = null;
	private int chatCount = 0, unreadChatCount = 0;
	/**
	 * Stream whose messages loadChats queries. While it is null, no chat list is loaded.
	 */
	private String chatStreamId = null;
	/**
	 * Chat column indexes shared by chatCursor, unreadChatCursor and the lookup in addChatMessage.
	 */
	private int chatStreamIdColumn = -1, chatSenderIdColumn = -1, chatSenderHostColumn = -1, chatMsgColumn = -1,
			chatTimeStampColumn = -1, chatStatusColumn = -1, chatMsgIdColumn = -1;

	public VideoStreamDatabaseHelper(Context context, String tableName,
			DataStore store) {
		streamTable = tableName;
		chatTable = tableName + "_chat";
		friendsTable = tableName + "_friends";
		this.context = context;
		this.store = store;
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any quote inside it. A null
	 * value becomes the text 'null' through String.valueOf, so it matches only rows storing that
	 * word.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Returns -1 if a required field is null, -2 if the stream exists with the same web thumbnail
	 * and URL, -3 if it exists and those two were overwritten, 0 on insert, and -4 if the insert
	 * gave a negative row id.
	 */
	public final int addVideoStream(VideoStream stream) {
		
		int result = -4; 
		if (stream.getStreamId() != null && stream.getStreamUrl() != null
				&& stream.getSenderId() != null
				&& stream.getWebThumbnailPath() != null
				&& stream.getSenderId() != null) {

			// The lookup is by streamId alone, the column the table declares UNIQUE.
			Cursor cursor = store.queryRows(streamTable, "streamId="
					+ quote(stream.getStreamId()), null);
			
			if (cursor.getCount() > 0) {
				// This must run before readVideoStream, which reads through the cached index
				// fields.
				cacheStreamColumns(cursor);
				VideoStream videoStream = readVideoStream(cursor, 0,
						cursor.getCount());
				
				// Only the URL and web thumbnail count as a change. Differences in title, counts
				// or flags leave the stored row untouched.
				if (videoStream.getWebThumbnailPath().equals(stream.getWebThumbnailPath()) && videoStream.getStreamUrl().equals(stream.getStreamUrl())){
					result = -2;
					Logger2.logInfo("VideoStreamDataBaseHelper already this video is there");
				} else {
					result = -3;
					Logger2.logInfo("VideoStreamDataBaseHelper already this video is there but thumb nail or video url is different");
					
					ContentValues values = new ContentValues();
					values.put("streamURLPath",stream.getStreamUrl());
					values.put("webStreamThumbnailPath",stream.getWebThumbnailPath());
					store.updateRows(streamTable, values,
							"streamId=" + quote(stream.getStreamId()));
				}
			} else {
				ContentValues values = new ContentValues();
				values.put("streamId", stream.getStreamId());
				values.put("senderId", stream.getSenderId());
				values.put("senderHost", stream.getSenderHost());
				values.put("streamTitle", stream.getStreamTitle());
				values.put("streamDesc", stream.getStreamDesc());
				values.put("timeStamp", stream.getTimeStamp());
				values.put("streamURLPath", stream.getStreamUrl());
				values.put("localStreamThumbnailPath",
						stream.getLocalThumbnailPath());
				values.put("webStreamThumbnailPath", stream.getWebThumbnailPath());
				// The key is spelled as the column in createTables and must stay so. Booleans are
				// stored as the text "true" or "false", which the loader queries and
				// readVideoStream compare against.
				values.put("resendInvitaion", String.valueOf(stream.isResendInvitation()));
				values.put("isRead", String.valueOf(stream.isRead()));
				values.put("likeCount", Integer.valueOf(stream.getLikeCount()));
				values.put("commentsCount", Integer.valueOf(stream.getCommentsCount()));
				values.put("peopleCount", Integer.valueOf(stream.getPeopleCount()));
				// This flag goes in as a Boolean, unlike the two text flags above. readVideoStream
				// reads it as an int and treats only 1 as true.
				values.put("amILike", Boolean.valueOf(stream.isAmILike()));
				long rowId = store.insertRow(streamTable, values);
				Logger2.logInfo("VideoStreamDataBaseHelper rowID = "
						+ Long.toString(rowId));
				 // A row id of -1 means the insert failed, so only 0 and up count as success.
				 result = (rowId > -1) ? 0 : -4;
			}
			// Closed on both branches above. The failing branch never opens a cursor.
			cursor.close();
		} else {
			Logger2.logInfo("VideoStreamDataBaseHelper VIDEO_ID " + stream.getStreamId());
			Logger2.logInfo("VideoStreamDataBaseHelper VIDEO_URL " + stream.getStreamUrl());
			Logger2.logInfo("VideoStreamDataBaseHelper THUMB_URL " + stream.getWebThumbnailPath());
			Logger2.logInfo("VideoStreamDataBaseHelper VIDEO_TITLE " + stream.getStreamTitle());
			Logger2.logInfo("VideoStreamDataBaseHelper VIDEO_DESC " + stream.getStreamDesc());
			Logger2.logInfo("VideoStreamDataBaseHelper SENDER_ID " + stream.getSenderId());
			Logger2.logInfo("VideoStreamDataBaseHelper VIDEO_TIME_STAMP" + stream.getTimeStamp());
			Logger2.checkCondition(false,"addVideoStream: FIXME:: as our expectation it won't occure need to fix it");
			result = -1;
		}
		return result;
	}

	/**
	 * Empties all three tables but leaves the cached cursors and counts as they were. A count
	 * getter may still report rows until its list is reloaded.
	 */
	public final void clearTables() {
		store.clearTable(streamTable);
		store.clearTable(friendsTable);
		store.clearTable(chatTable);
	}

	/**
	 * The UNIQUE clauses define what is a duplicate: one row per stream, one per stream and
	 * contact, and one per stream, timestamp and sender for chat. addChatMessage checks for the
	 * same triple before it inserts.
	 */
	public final void createTables(SQLiteDatabase db) {
		Logger2.logInfo("VideoStreamDataBaseHelper enter here");
		db.execSQL("CREATE TABLE "
				+ streamTable
				+ "(streamId VARCHAR(128),"
				+ "senderId VARCHAR(30),"
				+ "senderHost VARCHAR(80),"
				+ "streamTitle VARCHAR(1024),"
				+ "streamDesc VARCHAR(2048),"
				+ "timeStamp VARCHAR(32),"
				+ "streamURLPath VARCHAR(256),"
				+ "localStreamThumbnailPath VARCHAR(256),"
				+ "webStreamThumbnailPath VARCHAR(256),"
				+ "resendInvitaion VARCHAR(10),"
				+ "isRead VARCHAR(10),"
				+ "likeCount INTEGER,"
				+ "commentsCount INTEGER,"
				+ "peopleCount INTEGER,"
				+ "amILike VARCHAR(10)," + " UNIQUE (streamId))");

		db.execSQL("CREATE TABLE "
				+ friendsTable
				+ "(friendsStreamId VARCHAR(128),"
				+ "friendsContactHost VARCHAR(80),"
				+ "friendsContactId VARCHAR(30),"
				+ " UNIQUE (friendsStreamId, friendsContactId))");
		db.execSQL("CREATE TABLE "
				+ chatTable
				+ "(chatStreamId VARCHAR(128),"
				+ "chatSenderId VARCHAR(30),"
				+ " chatSenderHost VARCHAR(80),"
				+ "chatMsg VARCHAR(1024),"
				+ "chatTimeStamp INTEGER,"
				+ "isReceived VARCHAR(10),"
				+ "chatStatus INTEGER,"
				+ "chatMsgId VARCHAR(128),"
				+ " UNIQUE (chatStreamId, chatTimeStamp, chatSenderId))");
	}

	/**
	 * Only an upgrade that crosses from version 10 or below to above 10 drops and rebuilds the
	 * tables, and all stored rows are lost. From 9 to 12 they are rebuilt, from 11 to 12 nothing
	 * changes.
	 */
	public final void upgradeTables(SQLiteDatabase db, int from, int to) {
		if (to > 10 && from <= 10) {
			db.execSQL("DROP TABLE IF EXISTS " + streamTable);
			db.execSQL("DROP TABLE IF EXISTS " + friendsTable);
			db.execSQL("DROP TABLE IF EXISTS " + chatTable);
			createTables(db);
		}
	}

	/**
	 * Indexes are looked up by name, so one cursor's result works for any query on the stream
	 * table. getColumnIndex gives -1 for a name it lacks.
	 */
	private void cacheStreamColumns(Cursor cursor) {
		streamIdColumn = cursor.getColumnIndex("streamId");
		senderIdColumn = cursor.getColumnIndex("senderId");
		senderHostColumn = cursor.getColumnIndex("senderHost");
		streamTitleColumn = cursor.getColumnIndex("streamTitle");
		streamDescColumn = cursor.getColumnIndex("streamDesc");
		timeStampColumn = cursor.getColumnIndex("timeStamp");
		streamUrlColumn = cursor.getColumnIndex("streamURLPath");
		localThumbnailColumn = cursor.getColumnIndex("localStreamThumbnailPath");
		webThumbnailColumn = cursor.getColumnIndex("webStreamThumbnailPath");
		resendInvitationColumn = cursor.getColumnIndex("resendInvitaion");
		isReadColumn = cursor.getColumnIndex("isRead");
		likeCountColumn = cursor.getColumnIndex("likeCount");
		commentsCountColumn = cursor.getColumnIndex("commentsCount");
		peopleCountColumn = cursor.getColumnIndex("peopleCount");
		amILikeColumn = cursor.getColumnIndex("amILike");
	}

	private int loadResendStreams() {
		synchronized (this) {
			// Matches rows whose flag holds the text "true" as written by addVideoStream. It does
			// not close an earlier cursor before replacing it.
			resendCursor = store.queryRows(streamTable,
					"resendInvitaion=\"true\"", null);
			if (resendCursor != null) {
				cacheStreamColumns(resendCursor);
				resendCount = resendCursor.getCount();
			} else {
				resendCount = 0;
			}
			return resendCount;
		}
	}

	private int loadNoThumbStreams() {
		synchronized (this) {
			// The old cursor is closed before the field is overwritten, so each reload leaves one
			// open cursor.
			if (noThumbCursor != null) {
				noThumbCursor.close();
			}
			// "N/A" is the VideoStream default for the local path, so streams whose thumbnail was
			// never saved locally land here.
			noThumbCursor = store.queryRows(streamTable,
					"localStreamThumbnailPath=\"N/A\"", null);
			if (noThumbCursor != null) {
				cacheStreamColumns(noThumbCursor);
				noThumbCount = noThumbCursor.getCount();
			} else {
				noThumbCount = 0;
			}
			return noThumbCount;
		}
	}

	public final int getNoThumbCount() {
		synchronized (this) {
			// A cached cursor is reused only if it has rows. An empty result is queried again on
			// every call, so a stream added later is found without an explicit reload.
			if (noThumbCursor != null && noThumbCursor.getCount() > 0)
				return noThumbCursor.getCount();
			else {
				return loadNoThumbStreams();
			}
		}
	}

	public final int getResendCount() {
		synchronized (this) {
			// Called before the count check. Besides logging per-sender unread totals, it leaves
			// the stream column indexes cached from its own query.
			getUnreadCounts();
			if (resendCursor != null && resendCursor.getCount() > 0)
				return resendCursor.getCount();
			else {
				return loadResendStreams();
			}
		}
	}

	/**
	 * Returns null when position is at or past size, or when the cursor cannot move there. With
	 * size 3, positions 0 to 2 map rows and 3 gives null.
	 */
	private VideoStream readVideoStream(Cursor iterator, int position, int size) {
		VideoStream videoStream = null;
		if (size > position) {
			if (iterator.moveToPosition(position)) {
				videoStream = new VideoStream();

				videoStream.setStreamId(iterator.getString(streamIdColumn));
				videoStream.setSenderId(iterator.getString(senderIdColumn));
				videoStream.setSenderHost(iterator.getString(senderHostColumn));
				videoStream.setStreamTitle(iterator.getString(streamTitleColumn));
				videoStream.setStreamDesc(iterator.getString(streamDescColumn));
				// timeStamp is read back as an int through getInt, though it was written as a
				// long.
				videoStream.setTimeStamp(iterator.getInt(timeStampColumn));
				videoStream.setStreamUrl(iterator.getString(streamUrlColumn));
				videoStream
						.setLocalThumbnailPath(iterator.getString(localThumbnailColumn));
				videoStream
						.setWebThumbnailPath(iterator.getString(webThumbnailColumn));

				// Boolean.valueOf is true only for the text "true", ignoring case, so a null or
				// other text reads as false.
				videoStream.setResendInvitation(Boolean.valueOf(
						iterator.getString(resendInvitationColumn))
						.booleanValue());
				videoStream.setRead(Boolean.valueOf(
						iterator.getString(isReadColumn))
						.booleanValue());
				
				videoStream.setLikeCount(iterator.getInt(likeCountColumn));
				videoStream.setCommentsCount(iterator.getInt(commentsCountColumn));
				videoStream.setPeopleCount(iterator.getInt(peopleCountColumn));
				int like = iterator.getInt(amILikeColumn);
				videoStream.setAmILike((like == 1) ? true : false);
				
				
				Logger2.logInfo("VideoStreamDataBaseHelper Contact details for postion "
						+ Integer.toString(position));
				Logger2.logInfo("VideoStreamDataBaseHelper video details : ID = "
						+ videoStream.getStreamId() + "  Name = "
						+ videoStream.getStreamTitle() + " timeStamp = "
						+ videoStream.getTimeStamp() + "  "
						+ videoStream.isResendInvitation());
			} else {
				Logger2.logInfo("VideoStreamDataBaseHelper Failed to move postion "
						+ position + " out of " + size);
			}
		} else {
			Logger2.logInfo("VideoStreamDataBaseHelper Invalid postion " + position
					+ " out of " + size);
		}
		return videoStream;
	}

	public final VideoStream getResendStream(int position) {
		Logger2.logInfo("VideoStreamDataBaseHelper enter position = " + position
				+ " resendVideoStreamsCount = " + resendCount);
		synchronized (this) {
			// Loaded on first use only. Later calls read the cached cursor until the loader runs
			// again, so resend flags changed since then are not seen.
			if (resendCursor == null) {
				loadResendStreams();
			}
			// resendCount comes from the last load, and it bounds the position even if rows
			// changed since then.
			return readVideoStream(resendCursor, position, resendCount);
		}
	}

	public final VideoStream getNoThumbStream(int position) {
		Logger2.logInfo("VideoStreamDataBaseHelper enter position = " + position);
		synchronized (this) {
			if (noThumbCursor == null) {
				loadNoThumbStreams();
			}
			// If the loader found no cursor, noThumbCount is 0 and any non-negative position
			// returns null before the cursor is touched.
			return readVideoStream(noThumbCursor, position, noThumbCount);
		}
	}

	public final void updateThumbnail(String senderId, String streamId,
			long timeStamp, String localThumb) {
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put("localStreamThumbnailPath", localThumb);
			// Matches the row on stream id, sender and timestamp together. The timestamp is put in
			// double quotes like the other text fields.
			store.updateRows(streamTable, values,
					"streamId=" + quote(streamId) + " AND timeStamp=\""
							+ timeStamp + "\" AND senderId=" + quote(senderId));
			// Reloaded so the updated stream leaves the no-thumbnail list. With three such
			// streams, one update leaves noThumbCount at 2.
			loadNoThumbStreams();
		}
	}

	/**
	 * Maps each sender id to its number of rows with isRead "false", as a decimal string, plus a
	 * total under "UNREAD_VIDEOS_COUNT". Rows from senders a, a and b give {a="2", b="1",
	 * UNREAD_VIDEOS_COUNT="3"}.
	 */
	public final HashMap<String, String> getUnreadCounts() {
		synchronized (this) {

			// isRead is stored as the text "false" by addVideoStream, so only rows with that text
			// count as unread.
			Cursor vStreams = store.queryRows(streamTable, "isRead=\"false\"",
					null);
			int size = 0;
			HashMap<String, String> retHash = new HashMap<String, String>();

			if (vStreams != null) {
				// Caches the indexes that readVideoStream uses for this cursor. This replaces the
				// indexes any other stream cursor had set.
				cacheStreamColumns(vStreams);
				size = vStreams.getCount();

				VideoStream videoStream;
				for (int i = 0; i < size; i++) {
					videoStream = this.readVideoStream(vStreams, i, size);
					String curCount = retHash.get(videoStream.getSenderId());

					Integer newCount;
					// Counts are kept as decimal strings in the map, so each step parses the
					// string, adds one and stores the new text.
					if (curCount != null)
						newCount = Integer.valueOf(curCount) + 1;
					else
						newCount = 1;

					retHash.put(videoStream.getSenderId(), newCount.toString());
				}

				Object keys[] = retHash.keySet().toArray();
				Logger2.logInfo("VideoStreamDataBaseHelper No of ids for unread "
						+ keys.length);
				for (int i = 0; i < keys.length; i++) {
					Logger2.logInfo((String) keys[i] + " unread message count is "
							+ retHash.get(keys[i]));
				}
				vStreams.close();
			}

			Integer count = Integer.valueOf(size);
			// Put after the per-sender counts, so it replaces a sender entry under the same key.
			// If the query gave no cursor, the map holds only this key, set to "0".
			retHash.put("UNREAD_VIDEOS_COUNT", count
					.toString());

			Logger2.logInfo("VideoStreamDataBaseHelper No of ids for unread "
					+ retHash.size());
			return retHash;
		}
	}

	/**
	 * The table allows one row per stream and contact pair. Adding a pair that exists breaks that
	 * UNIQUE rule, and the result shows only in the logged row id.
	 */
	public final void addSharedFriend(SharedFriend friend) {
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put("friendsStreamId", friend.getStreamId());
			values.put("friendsContactId", friend.getContactId());
			values.put("friendsContactHost", friend.getContactHost());
			long rowId = store.insertRow(friendsTable, values);
			Logger2.logInfo("VideoStreamDataBaseHelper addVideoSharedFriendDetail: rowID = "
					+ Long.toString(rowId));
		}
	}

	/**
	 * Changing the selection reloads friendsCursor at once, so later count and position calls see
	 * only that stream's contacts.
	 */
	public final void setSelectedStreamId(String selectedStreamId) {
		synchronized (this) {
			this.selectedStreamId = selectedStreamId;
			loadFriends();
		}
	}

	/**
	 * This takes no lock of its own. Its callers, setSelectedStreamId and getFriendsCount, hold
	 * the instance lock while it replaces the shared cursor.
	 */
	private int loadFriends() {
		if (friendsCursor != null) {
			friendsCursor.close();
		}
		friendsCursor = store.queryRows(friendsTable, "friendsStreamId="
				+ quote(selectedStreamId), null);
		if (friendsCursor != null) {
			friendsStreamIdColumn = friendsCursor
					.getColumnIndex("friendsStreamId");
			friendsContactIdColumn = friendsCursor
					.getColumnIndex("friendsContactId");
			friendsContactHostColumn = friendsCursor
					.getColumnIndex("friendsContactHost");
			friendsCount = friendsCursor.getCount();
		} else {
			friendsCount = 0;
		}
		return friendsCount;
	}

	public final int getFriendsCount() {
		synchronized (this) {
			// The cursor is reused even when it has no rows. Once a stream is selected, its list
			// stays until setSelectedStreamId is called again.
			if (friendsCursor != null)
				return friendsCursor.getCount();
			else
				return loadFriends();
		}
	}

	public final SharedFriend getSharedFriend(int position) {
		synchronized (this) {
			SharedFriend friend = null;
			Logger2.logInfo("VideoStreamDataBaseHelper enter position = "
					+ position);
			synchronized (this) {
				// With no stream selected, the whole friends table is queried on each call, and
				// positions then run across every stream's contacts.
				if (friendsCursor == null) {
					allFriendsCursor = store.queryRows(friendsTable,
							(String) null, (String) null);
					if (allFriendsCursor != null) {
						friendsStreamIdColumn = allFriendsCursor
								.getColumnIndex("friendsStreamId");
						friendsContactIdColumn = allFriendsCursor
								.getColumnIndex("friendsContactId");
						friendsContactHostColumn = allFriendsCursor
								.getColumnIndex("friendsContactHost");
						friendsCount = allFriendsCursor.getCount();
					} else {
						friendsCount = 0;
					}
				}
				// The selected stream's cursor wins whenever it exists. Index and count fields
				// were set by whichever of the two cursors was loaded last.
				Cursor friendRows = (friendsCursor != null) ? friendsCursor : allFriendsCursor;
				if (friendsCount > position) {
					if (friendRows.moveToPosition(position)) {
						friend = new SharedFriend();

						friend.setStreamId(friendRows
								.getString(friendsStreamIdColumn));
						friend.setContactId(friendRows
								.getString(friendsContactIdColumn));
						friend.setContactHost(friendRows
								.getString(friendsContactHostColumn));

						Logger2.logInfo("VideoStreamDataBaseHelper Contact details for postion "
								+ Integer.toString(position));
						Logger2.logInfo("VideoStreamDataBaseHelper video details : StreamId = "
								+ friend.getStreamId()
								+ "  senderID = " + friend.getContactId());

					} else {
						Logger2.logInfo("VideoStreamDataBaseHelper Failed to move postion "
								+ Integer.toString(position)
								+ " out of "
								+ Integer.toString(friendsCount));
					}
				} else {
					Logger2.logInfo("VideoStreamDataBaseHelper Invalid postion "
							+ Integer.toString(position) + " out of "
							+ Integer.toString(friendsCount));
				}
			}
			return friend;
		}
	}

	/**
	 * Returns -2 for a duplicate, -5 when a matching row had its message id replaced, 0 on insert
	 * and -4 if the insert fails.
	 */
	public final int addChatMessage(UserProfile chatMsg) {
		synchronized (this) {
			int status = -2;
			// The lookup by message id is skipped when the id is null. A message with no id is
			// matched only by the timestamp query below.
			if ((chatMsg.getMessageId()) != null) {

				Cursor chatCur = store.queryRows(chatTable,
						"chatStreamId=" + quote(chatMsg.getStreamId()) + " AND "
								+ "chatMsgId=" + quote(chatMsg.getMessageId())
								+ " AND " + "chatSenderId="
								+ quote(chatMsg.getSenderId()), null);

				if (chatCur.getCount() > 0) {
					Logger2.logInfo("VideoStreamDataBaseHelper addVideoChatDetails: already this msg is there --> "
							+ chatMsg.getText());
					chatCur.close();
					return status;

				}
				chatCur.close();
			}

			// Same key as the chat table's UNIQUE rule, so a hit here means an insert would
			// conflict.
			Cursor chatCur = store.queryRows(chatTable,
					"chatStreamId=" + quote(chatMsg.getStreamId()) + " AND "
							+ "chatTimeStamp=\"" + chatMsg.getTimestamp()
							+ "\"" + " AND " + "chatSenderId="
							+ quote(chatMsg.getSenderId()), null);

			if (chatCur.getCount() > 0) {
				cacheChatColumns(chatCur);
				UserProfile chat = readChatMessage(chatCur, 0, chatCur.getCount());
				chatCur.close();

				// If the != comparison of the stored and incoming ids is true, the stored
				// chatMsgId is overwritten and -5 is returned. Otherwise the status stays -2.
				if (chat.getMessageId() != chatMsg.getMessageId()) {
					Logger2.logInfo("VideoStreamDataBaseHelper addVideoChatDetails: already this chat is there but chat id is different --> "
							+ chatMsg.getText());
					ContentValues values = new ContentValues();
					values.put("chatMsgId", chatMsg.getMessageId());
					store.updateRows(chatTable, values,
							"chatStreamId=" + quote(chatMsg.getStreamId())
									+ " AND " + "chatTimeStamp=\""
									+ chatMsg.getTimestamp() + "\"" + " AND "
									+ "chatSenderId="
									+ quote(chatMsg.getSenderId()));
					status = -5;
				} else {
					Logger2.logInfo("VideoStreamDataBaseHelper addVideoChatDetails: already this msg is there -->  "
							+ chatMsg.getText());
				}

				return status;
			}

			chatCur.close();
			ContentValues values = new ContentValues();
			values.put("chatStreamId", chatMsg.getStreamId());
			values.put("chatSenderId", chatMsg.getSenderId());
			values.put("chatSenderHost", chatMsg.getSenderHost());
			values.put("chatMsg", chatMsg.getText());
			values.put("chatTimeStamp", chatMsg.getTimestamp());
			values.put("chatStatus", chatMsg.getStatus());
			values.put("chatMsgId", chatMsg.getMessageId());
			// New messages always start with isReceived set to "false". chatStatus is copied from
			// the message, and loadUnreadChats treats 0 as unread.
			values.put("isReceived", "false");

			long rowId = store.insertRow(chatTable, values);

			Logger2.logInfo("VideoStreamDataBaseHelper addVideoChatDetails: msg = "
							+ chatMsg.getText()
							+ " rowID = "
							+ Long.toString(rowId)
							+ " need to status = "
							+ chatMsg.getStatus()
							+ " id is = "
							+ chatMsg.getMessageId());

			status = (rowId > -1) ? 0 : -4;
			return status;
		}
	}

	/**
	 * With no chatStreamId set this returns 0 and leaves chatCursor and chatCount as they were.
	 * SQLite treats "==" the same as "=".
	 */
	private int loadChats() {
		int count = 0;

		Logger2.logInfo("VideoStreamDataBaseHelper mprk: fetchChatList chatStreamId = "
				+ chatStreamId);

		if (chatStreamId != null) {
			chatCursor = store.queryRows(chatTable, "chatStreamId=="
					+ quote(chatStreamId), null);

			Logger2.logInfo("VideoStreamDataBaseHelper chatMsgList count = "
					+ chatCursor.getCount());

			if (chatCursor != null) {
				cacheChatColumns(chatCursor);
				chatCount = chatCursor.getCount();
			} else {
				chatCount = 0;
			}
			count = chatCount;
		}
		return count;
	}

	private void cacheChatColumns(Cursor cursor) {
		chatStreamIdColumn = cursor.getColumnIndex("chatStreamId");
		chatSenderIdColumn = cursor.getColumnIndex("chatSenderId");
		chatSenderHostColumn = cursor.getColumnIndex("chatSenderHost");
		chatMsgColumn = cursor.getColumnIndex("chatMsg");
		chatTimeStampColumn = cursor.getColumnIndex("chatTimeStamp");
		chatStatusColumn = cursor.getColumnIndex("chatStatus");
		chatMsgIdColumn = cursor.getColumnIndex("chatMsgId");
	}

	/**
	 * Unread means chatStatus is 0, across all streams. markChatAsRead sets it to 1, which drops
	 * the row from this list.
	 */
	private int loadUnreadChats() {
		if (unreadChatCursor != null) {
			unreadChatCursor.close();
		}
		unreadChatCursor = store.queryRows(chatTable,
				"(chatStatus=0)", null);
		if (unreadChatCursor != null) {
			cacheChatColumns(unreadChatCursor);
			unreadChatCount = unreadChatCursor.getCount();
		} else {
			unreadChatCount = 0;
		}
		return unreadChatCount;
	}

	public final int getChatCount() {
		synchronized (this) {
			// Once loaded, the cursor is returned for every stream id, even after setChatStreamId
			// changes it. loadChatCount forces a new query.
			if (chatCursor != null)
				return chatCursor.getCount();
			else
				return loadChats();
		}
	}

	public final int loadChatCount() {
		synchronized (this) {
			return loadChats();
		}
	}

	public final int countUnreadChats() {
		synchronized (this) {
			return loadUnreadChats();
		}
	}

	/**
	 * Uses the chat index fields, so cacheChatColumns must have run on a cursor of this table.
	 * Like readVideoStream it returns null for a position at or past size.
	 */
	private UserProfile readChatMessage(Cursor iterator, int position, int size) {
		UserProfile chatMsg = null;
		if (size > position) {
			if (iterator.moveToPosition(position)) {
				chatMsg = new UserProfile();
				chatMsg.setStreamId(iterator.getString(chatStreamIdColumn));
				chatMsg.setSenderId(iterator.getString(chatSenderIdColumn));
				chatMsg.setSenderHost(iterator.getString(chatSenderHostColumn));
				chatMsg.setText(iterator.getString(chatMsgColumn));
				chatMsg.setTimestamp(iterator.getInt(chatTimeStampColumn));
				chatMsg.setStatus(iterator.getInt(chatStatusColumn));
				chatMsg.setMessageId(iterator.getString(chatMsgIdColumn));

				Logger2.logInfo("VideoStreamDataBaseHelper chat details : ("
						+ position + ") chatStreamId = " + chatMsg.getStreamId()
						+ "  msg = " + chatMsg.getText() + " status = "
						+ chatMsg.getStatus() + " id is = " + chatMsg.getMessageId());

			} else {
				Logger2.logInfo("VideoStreamDataBaseHelper Failed to move postion "
						+ position + " out of " + size);
			}
		} else {
			Logger2.logInfo("VideoStreamDataBaseHelper Invalid postion " + position
					+ " out of " + size);
		}
		return chatMsg;
	}

	public final UserProfile getChatMessage(int position) {
		Logger2.logInfo("VideoStreamDataBaseHelper enter position = "
				+ position);
		synchronized (this) {
			// With no stream id set, loadChats leaves chatCursor null and chatCount 0, so any
			// non-negative position returns null.
			if (chatCursor == null) {
				loadChats();
			}
			return readChatMessage(chatCursor, position, chatCount);
		}
	}

	public final UserProfile getUnreadChatMessage(int position) {
		Logger2.logInfo("VideoStreamDataBaseHelper enter position = " + position);
		synchronized (this) {
			if (unreadChatCursor == null) {
				loadUnreadChats();
			}
			return readChatMessage(unreadChatCursor, position, unreadChatCount);
		}
	}

	/**
	 * Only stores the id, with no reload and no lock. Call loadChatCount afterwards, because
	 * getChatCount and getChatMessage keep any cursor already loaded.
	 */
	public final void setChatStreamId(String streamId) {
		this.chatStreamId = streamId;
	}

	public final void markChatAsRead(String chatStreamId, String sender,
			long timeStamp) {
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put("chatStatus", 1);
			store.updateRows(chatTable, values,
					"chatStreamId=" + quote(chatStreamId) + " AND "
							+ "chatTimeStamp=\"" + timeStamp + "\""
							+ " AND chatSenderId=" + quote(sender));
			// Reloaded so countUnreadChats and getUnreadChatMessage see the smaller list.
			// Positions read before this call may now point at different rows.
			loadUnreadChats();
		}
	}

	/**
	 * Compares this stream's stored message count with a decimal count given as text: "5" with
	 * five rows gives true. Integer.valueOf throws NumberFormatException for text that is not a
	 * number.
	 */
	public final boolean matchesChatCount(String streamId, String jsonCount) {
		synchronized (this) {
			Cursor chatCursor = store.queryRows(chatTable,
					"chatStreamId==" + quote(streamId), null);
			Integer jsonMsgCount = Integer.valueOf(jsonCount);

			int receivedCount = jsonMsgCount.intValue();
			int currentCount = chatCursor.getCount();
			chatCursor.close();
			return receivedCount == currentCount;
		}
	}
}
