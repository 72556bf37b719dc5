/*
 * Describes content shared through a URI as a MediaAttachment, then sends a checked selection of
 * attachments to chosen contacts and groups. buildFileDetails fills the mime type, type code,
 * size, file path, video id and thumbnail by querying the ContentResolver and MediaStore, trying
 * several fallbacks for each value. The private helpers serve buildFileDetails. sendToContacts
 * reads the fileSize values it produced, checks them against fixed limits, reads the registered
 * user from the "Cliyp" preferences and starts an S3UploadTask. The vCard methods copy a vCard URI
 * into a file whose path parseVcardName can read, or take a display name straight from the
 * provider.
 */
package com.selririx.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.selririx.android.cliyp.MediaAttachment;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.model.Ticket;
import com.selririx.sdk.Logger2;
import com.selririx.upload.S3UploadTask;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileShareHelper {

	/**
	 * Reads the DATA column of the first row, which is the file-system path MediaStore stores for
	 * the item. getColumnIndexOrThrow throws IllegalArgumentException when the provider does not
	 * expose that column.
	 */
	private static String getFilePathFromUri(Context ctx, Uri contentUri) {
		Cursor cursor = null;

		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = ctx.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Chooses the size column from the type code (3 image, 5 video, 4 audio) and returns its value
	 * from the first row. The callers in buildFileDetails wrap this call in a try and turn any
	 * exception into a size of -1.
	 */
	private static long getMediaFileSize(Context ctx, Uri contentUri,
			int fileType) {
		Cursor cursor = null;

		try {
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.MediaColumns.SIZE };
			cursor = ctx.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = -1;

			// 3 image, 5 video, 4 audio
			if (fileType == 3)
				column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
			else if (fileType == 5)
				column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
			else if (fileType == 4)
				column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

			cursor.moveToFirst();

			return cursor.getLong(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Tries preview sources in order. For video it makes a micro thumbnail from filePath, or from
	 * MediaStore by videoId when there is no path. For images it loads the full bitmap and scales
	 * it down. After that it tries a video thumbnail from the URI string, then a plain decode of
	 * the content stream. Any exception gives null instead of propagating.
	 */
	private static Bitmap createThumbnail(ContentResolver cr, Uri uri,
			MediaAttachment details) {
		Bitmap bitmap = null;

		try {
			if (details.mimeType.startsWith("video")) {
				if (details.filePath != null) {
					bitmap = ThumbnailUtils.createVideoThumbnail(
							details.filePath,
							MediaStore.Video.Thumbnails.MICRO_KIND);
				} else if (details.videoId > 0) {
					// inSampleSize 1 asks for the micro thumbnail without further downsampling.
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;
					bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,
							details.videoId,
							MediaStore.Video.Thumbnails.MICRO_KIND, opt);
				}
			} else if (details.mimeType.startsWith("image")) {
				bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
				if (bitmap != null)
					Logger2.logInfo("sendto: actbitmapsize = "
							+ bitmap.getWidth() + "  " + bitmap.getHeight());
				// Scaling keeps the aspect ratio. For example, 480x320 gives ratio 5 and a 96x64
				// result. Images 96 pixels wide or narrower are kept as they are.
				if (bitmap != null && bitmap.getWidth() > 96) {
					float ratio = bitmap.getWidth() / 96f;
					int width = 96;
					int height = (int) (bitmap.getHeight() / ratio);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height,
							false);
				}
			}

			// Also reached for types that are neither image nor video, since no earlier branch set
			// a bitmap for them.
			if (bitmap == null) {
				Logger2.logInfo("enter uri.tostring() for bitmap");
				bitmap = ThumbnailUtils.createVideoThumbnail(uri.toString(),
						MediaStore.Video.Thumbnails.MICRO_KIND);
			}

			if (bitmap == null) {
				Logger2.logInfo("enter uri.tostring() for openInputStream");
				// The last fallback decodes the whole stream. The stream is closed in finally even
				// when decoding throws.
				InputStream in = cr.openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null)
						in.close();
				}
			}

			if (bitmap != null)
				Logger2.logInfo("sendto: bitmapsize = "
						+ bitmap.getWidth() + "  "
						+ bitmap.getHeight());
			else
				Logger2.logInfo("sendto: unable to get bitmap");

		} catch (Exception e) {
			e.printStackTrace();
			Logger2.logInfo("exception came at bitmap ");
			bitmap = null;
		}

		return bitmap;
	}

	// type codes: 5 video, 3 image, 4 audio, 6 contact, 8 document, -1 unknown
	private static int getFileTypeCode(String mimeType) {
		int lFileTypeCode = -1;
		if (mimeType != null) {
			if (mimeType.startsWith("video"))
				lFileTypeCode = 5;
			else if (mimeType.startsWith("image"))
				lFileTypeCode = 3;
			else if (mimeType.startsWith("audio"))
				lFileTypeCode = 4;
			else if (mimeType.contains("vcard"))
				lFileTypeCode = 6;
			else
				lFileTypeCode = 8;
		}
		return lFileTypeCode;
	}

	/**
	 * Without a resolver mime type, the URI path is treated as a local file and type and size come
	 * from its extension and length. Otherwise the size comes from the MediaStore DATA path, if
	 * that file exists. An unknown size (-1) then goes through OpenableColumns, stream available()
	 * and the MediaStore size columns. The scheme decides how filePath and videoId are filled. The
	 * thumbnail is built last because createThumbnail reads those fields.
	 */
	public static MediaAttachment buildFileDetails(Context context,
			ContentResolver cr, Uri contentUri) {

		MediaAttachment details = new MediaAttachment();

		details.mimeTypeMap = MimeTypeMap.getSingleton();
		details.contentUri = contentUri;
		details.mimeType = cr.getType(contentUri);

		details.fileExtension = details.mimeTypeMap.getExtensionFromMimeType(cr
				.getType(contentUri));
		details.filePath = null;
		details.videoId = 0;

		// For example, a URI with no provider type is turned into a File. The extension comes from
		// getFileExtensionFromUrl and the mime type from that extension. File.length() is 0 for a
		// missing file, so the size < 0 lookup below is not run on this path.
		if (details.mimeType == null) {
			File newFile = new File(contentUri.getPath());
			Logger2.logInfo("default fail so newFilePath = "
					+ newFile.getPath() + " size = " + newFile.length()
					+ " videoId = " + contentUri.getLastPathSegment());

			contentUri = Uri.fromFile(newFile);
			details.contentUri = contentUri;
			details.filePath = newFile.getPath();
			details.fileExtension = MimeTypeMap
					.getFileExtensionFromUrl(newFile.getPath());
			details.mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(details.fileExtension);
			details.fileSize = newFile.length();

			Logger2.logInfo("default fail so mimeType = "
					+ details.mimeType + " ext = " + details.fileExtension);
		} else {
			String newFilePath = null;
			// -1 marks the size as unknown. It stays -1 when DATA gives no path or the file is
			// absent, and that triggers the OpenableColumns lookup below.
			long newFileSize = -1;

			newFilePath = FileShareHelper.getFilePathFromUri(context, contentUri);
			if (newFilePath != null) {
				File newFile = new File(newFilePath);
				if (newFile.exists()) {
					Logger2.logInfo("sendto: fileExist");
					newFileSize = newFile.length();
				}
			}
			details.fileSize = newFileSize;
		}

		// The startsWith calls that follow need a non-null mimeType.
		if (details.mimeType == null) {
			details.mimeType = "";
		}

		details.type = FileShareHelper.getFileTypeCode(details.mimeType);
		Logger2.logInfo("details.fileExt "
				+ details.fileExtension + " mimeType = "
				+ details.mimeType + " fileType = "
				+ details.type);

		if (details.type < 0) {

			String lMimeType = "*/*";
			String filename = null;
			String ext = null;

			if (details.filePath == null)
				filename = FileShareHelper.getFilePathFromUri(context, contentUri);
			else
				filename = details.filePath;

			if (filename.lastIndexOf('.') != -1) {
				ext = filename.substring(filename.lastIndexOf('.') + 1,
						filename.length());
				if (ext.equalsIgnoreCase("mp3")) {
					lMimeType = "audio/mpeg";
				} else if (ext.equalsIgnoreCase("aac")) {
					lMimeType = "audio/aac";
				} else if (ext.equalsIgnoreCase("wav")) {
					lMimeType = "audio/wav";
				} else if (ext.equalsIgnoreCase("ogg")) {
					lMimeType = "audio/ogg";
				} else if (ext.equalsIgnoreCase("mid")) {
					lMimeType = "audio/midi";
				} else if (ext.equalsIgnoreCase("midi")) {
					lMimeType = "audio/midi";
				} else if (ext.equalsIgnoreCase("wma")) {
					lMimeType = "audio/x-ms-wma";
				} else if (ext.equalsIgnoreCase("mp4")) {
					lMimeType = "video/mp4";
				} else if (ext.equalsIgnoreCase("avi")) {
					lMimeType = "video/x-msvideo";
				} else if (ext.equalsIgnoreCase("wmv")) {
					lMimeType = "video/x-ms-wmv";
				} else if (ext.equalsIgnoreCase("mpeg")) {
					lMimeType = "video/mpeg";
				} else if (ext.equalsIgnoreCase("png")) {
					lMimeType = "image/png";
				} else if (ext.equalsIgnoreCase("jpg")) {
					lMimeType = "image/jpeg";
				} else if (ext.equalsIgnoreCase("jpe")) {
					lMimeType = "image/jpeg";
				} else if (ext.equalsIgnoreCase("jpeg")) {
					lMimeType = "image/jpeg";
				} else if (ext.equalsIgnoreCase("gif")) {
					lMimeType = "image/gif";
				} else if (ext.equalsIgnoreCase("xml")) {
					lMimeType = "text/xml";
				} else if (ext.equalsIgnoreCase("txt")) {
					lMimeType = "text/plain";
				} else if (ext.equalsIgnoreCase("cfg")) {
					lMimeType = "text/plain";
				} else if (ext.equalsIgnoreCase("csv")) {
					lMimeType = "text/plain";
				} else if (ext.equalsIgnoreCase("conf")) {
					lMimeType = "text/plain";
				} else if (ext.equalsIgnoreCase("rc")) {
					lMimeType = "text/plain";
				} else if (ext.equalsIgnoreCase("htm")) {
					lMimeType = "text/html";
				} else if (ext.equalsIgnoreCase("html")) {
					lMimeType = "text/html";
				} else if (ext.equalsIgnoreCase("pdf")) {
					lMimeType = "application/pdf";
				} else if (ext.equalsIgnoreCase("apk")) {
					lMimeType = "application/vnd.android.package-archive";
				}
			}

			details.type = getFileTypeCode(lMimeType);
			Logger2.logInfo("local lMimeType = "
					+ lMimeType + " ext = " + details.fileExtension);

			if (details.type < 0) {
				details.type = 8;
			}
		}

		Logger2.logInfo("sendto: uri = " + contentUri.toString());
		Logger2.logInfo("sendto: type = " + cr.getType(contentUri) + " ext = "
				+ details.fileExtension);
		Logger2.logInfo("sendto: check filename = "
				+ (details.filePath == null ? FileShareHelper.getFilePathFromUri(
						context, contentUri) : details.filePath));

		// Reached only while the size is still -1.
		if (details.fileSize < 0) {
			// Query the openable columns for the size
			Cursor c = cr.query(contentUri, null, null, null, null);
			try {
			int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
			c.moveToFirst();
			Logger2.logInfo("sendto: Openable nameIndex = "
					+ nameIndex + " sizeIndex = " + sizeIndex);

			if (nameIndex >= 0) {
				Logger2.logInfo("sendto: Openable name = " + c.getString(nameIndex));
			}
			// A reported size of 0 or less counts as unknown. In that case the bytes available()
			// reports on a freshly opened stream are taken as the size.
			if (sizeIndex >= 0) {
				details.fileSize = c.getLong(sizeIndex);
				// if c.getLong(sizeIndex) returns 0 then use cr.openInputStream(uri).available
				if (details.fileSize <= 0) {
					try {
						InputStream in = cr.openInputStream(contentUri);
						try {
							details.fileSize = in.available();
						} finally {
							in.close();
						}

						Logger2.logInfo("sendto: Openable size = "
								+ c.getLong(sizeIndex) + " check size = "
								+ details.fileSize);
					} catch (Exception e) {
						details.fileSize = -1;
						e.printStackTrace();
						Logger2.logInfo("exception came input stream");
					}
				} else
					Logger2.logInfo("sendto: Openable size = "
							+ details.fileSize);
			}

			// Falls back to the MediaStore size column of the matching major type. For other types
			// the size keeps its current value.
			if (details.fileSize <= 0) {
				try {
					if (details.mimeType.startsWith("video")) {
						details.fileSize = getMediaFileSize(context, contentUri,
								5);
					} else if (details.mimeType.startsWith("image")) {
						details.fileSize = getMediaFileSize(context, contentUri,
								3);
					} else if (details.mimeType.startsWith("audio")) {
						details.fileSize = getMediaFileSize(context, contentUri,
								4);
					}
				} catch (Exception e) {
					details.fileSize = -1;
					e.printStackTrace();
					Logger2.logInfo("exception came when using media ");
				}
			}
			} finally {
				c.close();
			}
		}

		Logger2.logInfo("sendto: check fileSize = "
				+ details.fileSize);

		// && binds tighter than ||. So this branch takes every file URI, and content URIs only
		// when their authority equals the one file-manager authority named here.
		String scheme = contentUri.getScheme();
		if (scheme.equals("file")
				|| scheme.equals("content")
				&& contentUri.getEncodedAuthority().equals(
						"org.openintents.filemanager")) {

			details.filePath = contentUri.getPath();

			// Removes the 10-character "/mimetype/" prefix, then drops the text before the next
			// '/' of what remains.
			if (details.filePath.startsWith("/mimetype/")) {
				details.filePath = details.filePath.substring(10);
				details.filePath = details.filePath.substring(details.filePath
						.indexOf("/"));
			}

			// Audio and text files skip the MediaStore lookup, so videoId keeps the 0 set at the
			// start.
			if (details.mimeType.startsWith("audio/")
					|| details.mimeType.startsWith("text/")) {

			} else { // get videoId
				String filePath = details.filePath;
				Logger2.logInfo("Loading file " + filePath);
				Uri videosUri = MediaStore.Video.Media
						.getContentUri("external");
				Logger2.logInfo("videosUri = " + videosUri.toString());

				String[] projection = { MediaStore.Video.VideoColumns._ID };

				// Matches the path with LIKE against external video entries. The first row's _ID
				// becomes videoId, and it stays 0 when no row matches.
				Cursor cursor = cr.query(videosUri, projection,
						MediaStore.Video.VideoColumns.DATA + " LIKE ?",
						new String[] { filePath }, null);
				long videoId = 0;

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(projection[0]);
					if (columnIndex >= 0)
						videoId = cursor.getLong(columnIndex);
					Logger2.logInfo("Video ID is " + videoId);
				}

				cursor.close();

				details.videoId = videoId;
			}
		} else if (scheme.equals("content")) {
			try {
				// The last path segment is taken as the MediaStore id when it is numeric; for
				// example, ".../video/media/42" gives 42. A non-numeric segment throws
				// NumberFormatException and leaves 0.
				details.videoId = Long
						.valueOf(contentUri.getLastPathSegment());
			} catch (Exception ex) {
				details.videoId = 0;
			}

			// filePath is replaced by the DATA column of the first row, even when the earlier
			// branch had set a path.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = cr.query(contentUri, proj, null, null, null);
			cursor.moveToFirst();
			String newFileName = cursor.getString(cursor
					.getColumnIndex(proj[0]));
			cursor.close();
			details.filePath = newFileName;
		} else {
			Logger2.logInfo("Failed to load URI " + contentUri.toString());
		}

		Logger2.logInfo("sendto: filePath = " + details.filePath);
		Logger2.logInfo("sendto: videoId = " + details.videoId);

		// Must stay after filePath and videoId are set, because createThumbnail picks its source
		// from them.
		details.thumbnail = createThumbnail(cr, contentUri, details);

		return details;
	}

	
		/**
		 * Same as the full overload, with the source files kept and no profile.
		 */
		public static boolean sendToContacts(final Activity activity, boolean isValid,
				boolean isShowErrros, ArrayList<MediaAttachment> selected,
				HashMap<String, Ticket> selectedIds,
				HashMap<String, Listing> selectedListingIds,
				HashMap<String, Playlist> selGroupIds, boolean isFinish,
				Intent mIntent1) {
			// responseToGroup is passed as false.
			return sendToContacts(activity, isValid, isShowErrros,
					selected, selectedIds, selectedListingIds, selGroupIds, false,
					isFinish, null, mIntent1);
		}

		/**
		 * Checks the selection: at most 10 items, each at most 20971520 bytes, reported as 20
		 * since 20971520 / (1024*1024) = 20. It then needs a stored username and country code,
		 * gathers recipients from the three maps and starts one S3UploadTask with sender id
		 * "<country>_<username>". Returns true once the task has started or when nothing needs
		 * sending. Returns false when isValid is false, when no user is registered, or when a
		 * limit is exceeded, in which case an alert is shown.
		 */
		public static boolean sendToContacts(final Activity activity, boolean isValid,
				boolean isShowErrros, ArrayList<MediaAttachment> selected,
				HashMap<String, Ticket> selectedIds,
				HashMap<String, Listing> selectedListingIds,
				HashMap<String, Playlist> selGroupIds, boolean responseToGroup,
				boolean isFinish, Profile pfile, Intent mIntent1) {
			if (isValid) {
				int maxShareCount = 10;
				int maxVideoFileSize = 20971520;

				String errString = null;

				Logger2.logInfo("maxShareCount = " + maxShareCount
						+ " selectedFileCount = " + selected.size());

				// The loop stops at the first oversized item, so only one size error is reported.
				if (selected.size() <= maxShareCount) {
					for (int i = 0; i < selected.size(); i++) {
						Logger2.logInfo("maxVideoFileSize = "
								+ maxVideoFileSize + " selected[" + i + "].size = "
								+ selected.get(i).fileSize);

						// Items with an unknown size of -1 pass this check.
						if (maxVideoFileSize < selected.get(i).fileSize) {

							errString = String
									.format(activity.getResources().getString(
											R.string.msg_more_then_max_size),
											maxVideoFileSize / (1024 * 1024));
							break;
						}
					}
				} else
					errString = String.format(activity.getResources().getString(
							R.string.msg_more_then_n_files), maxShareCount);

				if (errString == null) {

					// nothing is sent unless recipients are required and some are selected
					if (!isShowErrros
							|| ((selectedIds == null || selectedIds.size() == 0)
									&& (selectedListingIds == null || selectedListingIds
											.size() == 0)
									&& (selGroupIds == null || selGroupIds.size() == 0))) {
						// On this early true the activity is not finished, even when isFinish is
						// set.
						return true;
					}

					SharedPreferences prefs = activity.getApplicationContext()
							.getSharedPreferences("Cliyp", 0);

					// The country code falls back to "IN" when none is stored, so this check fails
					// on the code only when an empty value was stored.
					String ccode = prefs.getString("countryISOCode",
							"IN");
					String username = prefs.getString("username", null);

					if (username == null || username.length() == 0
							|| username.equals("") || ccode == null
							|| ccode.length() == 0 || ccode.equals("")) {
						Toast
								.makeText(
										activity,
										activity.getResources().getString(
												R.string.str_register_user),
										Toast.LENGTH_LONG).show();
						if (isFinish)
							activity.finish();

						return false;
					}

					ArrayList<ContactKey> friends = new ArrayList<ContactKey>();
					ArrayList<Playlist> groups = new ArrayList<Playlist>();

					if (selectedIds != null) {
						for (Map.Entry<String, Ticket> e : selectedIds.entrySet()) {
							Ticket ticket = e.getValue();
							// Chat ids starting with "g_" are resolved to a Playlist through the
							// XMPP client's group table by group id. All other tickets become a
							// ContactKey from contact id and host.
							if (ticket.getChatId().startsWith("g_")) {
								Playlist lModule = XMPPClient
										.getInstanse().friendsDataBase.groupTable
										.getGroup(ticket.getGroupId());
								groups.add(lModule);

							} else {
								ContactKey lFriend = new ContactKey(ticket.getContactId(),
										ticket.getHost());
								friends.add(lFriend);
							}

							Logger2.logInfo("adding contact to send a msg Id = "
									+ ticket.getContactId());
						}
					}

					if (selectedListingIds != null && selectedListingIds.size() > 0) {
						for (Map.Entry<String, Listing> e : selectedListingIds
								.entrySet()) {
							Listing listing = e.getValue();
							ContactKey lFriend = new ContactKey(listing.getContactId(),
									listing.getHost());
							friends.add(lFriend);
							Logger2.logInfo("adding contact to send a msg Id = "
									+ listing.getContactId());
						}
					}

					if (selGroupIds != null && selGroupIds.size() > 0) {
						for (Map.Entry<String, Playlist> e : selGroupIds.entrySet()) {
							Playlist group = e.getValue();
							groups.add(group);
							Logger2.logInfo("adding group to send a msg Id = "
									+ group.getTitle());
						}
					}

					// The lists are not deduplicated, so a contact present in more than one map is
					// added once per map.
					if (friends.size() > 0 || groups.size() > 0) {
						S3UploadTask s3UploadTask = null;
						if (pfile == null)
							s3UploadTask = new S3UploadTask(activity, selected, ccode
									+ "_" + username, friends, groups, responseToGroup);
						else
							s3UploadTask = new S3UploadTask(activity, selected, ccode
									+ "_" + username, friends, groups, responseToGroup,
									pfile);

						// AsyncTask.execute runs the upload in the background, so this method
						// returns before anything is uploaded.
						s3UploadTask.execute((Void) null, (Void) null, (Void) null);
					}

					if (isFinish) {
						// The follow-up intent is started from the XMPP client's base context
						// before the activity finishes.
						if (mIntent1 != null
								&& XMPPClient.getInstanse() != null) {
							XMPPClient.getInstanse().getBaseContext()
									.startActivity(mIntent1);
						}
						activity.finish();
					}

					return true;
				} else {
					// show error
					final LayoutInflater inflatervar2 = LayoutInflater
							.from(activity);
					final View vartView2 = inflatervar2.inflate(
							R.layout.custom_alert_view, null);
					final AlertDialog varAlertDialog = new AlertDialog.Builder(activity)
							.create();
					varAlertDialog.setView(vartView2);

					TextView textView_alert = (TextView) vartView2
							.findViewById(R.id.txt_alert);
					textView_alert.setText(errString);

					Button btn_alert_yes = (Button) vartView2
							.findViewById(R.id.btn_alert_yes);
					btn_alert_yes.setVisibility(View.GONE);

					Button btn_alert_cancel = (Button) vartView2
							.findViewById(R.id.btn_alert_cancel);
					btn_alert_cancel.setText(activity.getResources().getString(
							R.string.str_ok));

					FontHelper.setRobotoRegular(btn_alert_cancel);
					FontHelper.setRobotoRegular(textView_alert);

					btn_alert_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							varAlertDialog.dismiss();

							if (isFinish)
								activity.finish();
						}
					});

					varAlertDialog.show();
				}

			}

			return false;
		}
		
	/**
	 * Saves a given VCF to file, and returns the path to the file.
	 * @param vcardUri A Vcard URI.
	 * @param dumbFileName name part of the saved file's name
	 */

	public static String saveVcardToFile(Context context, Uri vcardUri,
			String dumbFileName) {

		AssetFileDescriptor fd;
		byte[] data;
		String destFilePath = null;
		FileOutputStream fos;
		try {
			fd = context.getContentResolver().openAssetFileDescriptor(vcardUri,
					"r");
			destFilePath = MediaStorage.getSentDocumentsDir() + File.separator
					+ "dumb_" + dumbFileName + ".vcf";
					
			Logger2.logInfo("contact destFilePath = " + destFilePath);

			File destFile = new File(destFilePath);
			if (destFile.exists()) {
				destFile.delete();
			}
			FileInputStream fis = null;
			try {
				// Convert to FileInputStream.
				fis = fd.createInputStream();
				// Read contents to byte[], to the end of the stream (whose length may be unknown).
				data = IOUtils.toByteArray(fis);
			} finally {
				if (fis != null)
					fis.close();
				fd.close();
			}
			// This string, built with the platform default charset, is used only for logging. The
			// raw bytes are written unchanged.
			String vcardText = new String(data);
			Logger2.logInfo("vCard (len = " + vcardText.length() + ") = "
					+ vcardText);

			// On a write failure the stream is closed and the exception is rethrown to the outer
			// handler, which returns null. On success the stream is closed below, and a failure to
			// close is only logged, so the path is still returned.
			fos = new FileOutputStream(destFilePath);
			try {
				fos.write(data);
			} catch (IOException e) {
				fos.close();
				throw e;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			fos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return destFilePath;
	}

	/**
	 * Returns the formatted name (FN) of the first vCard in the file whose FN value is non-empty.
	 * Returns "" when no card has one or when reading or parsing throws.
	 */
	public static String parseVcardName(String destFilePath) {
		try {
			File file = new File(destFilePath);
			Logger2.logInfo(" going to parse vcard = " +file.getAbsolutePath());
			List<VCard> vc = Ezvcard.parse(file.toPath()).all();
			for (VCard vcard : vc) {
				Logger2.logInfo("Name: "
						+ vcard.getFormattedName().getValue() + " nn = "
						+ vcard.getNickname());
				if (vcard.getFormattedName().getValue() != null
						&& vcard.getFormattedName().getValue().length() > 0) {
					return vcard.getFormattedName().getValue();
				}
			}

		} catch (Exception e)

		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Queries only the display name and size columns; the size is used for logging alone. Every
	 * ".vcf" in the name is removed, so "contact.vcf" gives "contact". Returns null when the
	 * provider returns no row.
	 */
	public static String getVcardDisplayName(Context context, Uri urlPath) {
		String name_from_uri = null;
		String s_size = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(urlPath,
					new String[] {
							OpenableColumns.DISPLAY_NAME,
							OpenableColumns.SIZE, }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {

				name_from_uri = cursor.getString(0);
				s_size = cursor.getString(1);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (name_from_uri != null)
			name_from_uri = name_from_uri.replaceAll("\\.vcf", "");
		Logger2.logInfo("name = " + name_from_uri + " size = "
				+ s_size);
		return name_from_uri;
	}
}
