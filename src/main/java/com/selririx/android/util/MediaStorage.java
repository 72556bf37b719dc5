/*
 * Manages the app's media folders on external storage under Vexa/Media, one each for images,
 * videos, audio and documents, each with sent and thumb subfolders that get a .nomedia marker when
 * created, so the media scanner skips them. createExternalStorageFolders builds the tree through
 * ensureFolder and, when a .nomedia file sits in the Vexa root, removes it and rescans images and
 * videos. duplicateSentFile copies an outgoing file into the sent folder for its message type,
 * clearSentAndThumbFiles empties those subfolders, and the save methods read a thumbnail into
 * memory and store it as an Attachment through the XMPPClient database.
 */
package com.selririx.android.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.amazonaws.util.IOUtils;
import com.selririx.android.model.Attachment;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaStorage {

	/**
	 * Deletes every plain file in the tree but leaves directories in place, so the folder
	 * structure survives; any entry whose path contains .nomedia is skipped, which keeps the
	 * scanner markers.
	 */
	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			Logger2.logInfo("enter into dir " + file.getPath());
			for (File child : file.listFiles()) {
				if (!child.getPath().contains(".nomedia")) {
					Logger2.logInfo("enter to delete " + child.getPath());
					deleteRecursively(child);
				}
			}
		} else {
			file.delete();
		}
	}

	/**
	 * Scans only the files directly inside the directory, not its subfolders, with one
	 * asynchronous media scanner request per file; the callback only logs. A path that is not a
	 * directory does nothing.
	 */
	private static void scanMediaFiles(final Context context, File file) {

		if (file.isDirectory()) {

			Logger2.logInfo("scanMediaFiles: enter into dir " + file.getPath());
			File testFile = new File(file + File.separator + ".nomedia");
			if (testFile.exists()) {
				Logger2.logInfo("scanMediaFiles: nomedia file exist skipping scan dir dir " + file.getPath());
			}

			for (File child : file.listFiles()) {
				Logger2.logInfo("scanMediaFiles: enter to scan " + child.getPath());
				if (!child.isDirectory()) {
					MediaScannerConnection.scanFile(context, new String[] { child.getPath() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									Logger2.logInfo("scanMediaFiles: Scanned " + path + ":");
									Logger2.logInfo("scanMediaFiles: uri=" + uri);
								}
							});
				}
			}
		}
	}

	/**
	 * folderDir is relative to the external storage root. The broadcast and scan happen only when
	 * the folder is first created, while the sent and thumb subfolders are checked on every call.
	 */
	private static void ensureFolder(String folderDir, Context context) {

		File file = new File(Environment.getExternalStorageDirectory() + File.separator + folderDir);
		if (!file.exists()) {
			file.mkdirs();

			// From KitKat on apps may not send ACTION_MEDIA_MOUNTED, so newer releases ask for a
			// scan of the folder instead; a refused broadcast is only logged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File dummyFile = file;
				try {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dummyFile)));
				} catch (Exception e) {
					Logger2.logNotice("failed ACTION_MEDIA_SCANNER_SCAN_FILE exception = " + e);
					e.printStackTrace();
				}
			} else {
				File dummyFile = file;
				try {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dummyFile)));
				} catch (Exception e) {
					Logger2.logNotice("failed ACTION_MEDIA_MOUNTED exception = " + e);
					e.printStackTrace();
				}
			}

			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
		}

		// The .nomedia marker is written only when the subfolder is created, so an existing folder
		// without one does not get it here; a failed marker write is logged and the folder is
		// kept.
		File sentFile = new File(file + File.separator + "sent");
		if (!sentFile.exists()) {
			sentFile.mkdirs();
			File nomedia = new File(sentFile.getPath(), ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Logger2.logNotice("Create file .nomedia exception = " + e);
				e.printStackTrace();
			}
		}

		File thumbFile = new File(file + File.separator + "thumb");
		if (!thumbFile.exists()) {
			thumbFile.mkdirs();

			File nomedia = new File(thumbFile.getPath(), ".nomedia");
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				Logger2.logNotice("Create file .nomedia exception = " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paths are built on each call from the current external storage root without checking that
	 * the folder exists; the names match those createExternalStorageFolders passes to
	 * ensureFolder.
	 */
	public static String getImagesDir() {
		return Environment.getExternalStorageDirectory() + File.separator + "Vexa" + File.separator + "Media"
				+ File.separator + "Vexa Images";
	}

	public static String getVideosDir() {
		return Environment.getExternalStorageDirectory() + File.separator + "Vexa" + File.separator + "Media"
				+ File.separator + "Vexa Videos";
	}

	public static String getAudioDir() {
		return Environment.getExternalStorageDirectory() + File.separator + "Vexa" + File.separator + "Media"
				+ File.separator + "Vexa Audio";
	}

	public static String getDocumentsDir() {
		return Environment.getExternalStorageDirectory() + File.separator + "Vexa" + File.separator + "Media"
				+ File.separator + "Vexa Documents";
	}

	/**
	 * The sent and thumb getters append the subfolder names ensureFolder creates, e.g.
	 * getSentImagesDir gives external root/Vexa/Media/Vexa Images/sent.
	 */
	public static String getSentImagesDir() {
		return getImagesDir() + File.separator + "sent";
	}

	public static String getSentVideosDir() {
		return getVideosDir() + File.separator + "sent";
	}

	public static String getSentAudioDir() {
		return getAudioDir() + File.separator + "sent";
	}

	public static String getSentDocumentsDir() {
		return getDocumentsDir() + File.separator + "sent";
	}

	public static String getThumbImagesDir() {
		return getImagesDir() + File.separator + "thumb";
	}

	public static String getThumbVideosDir() {
		return getVideosDir() + File.separator + "thumb";
	}

	public static String getThumbAudioDir() {
		return getAudioDir() + File.separator + "thumb";
	}

	public static String getThumbDocumentsDir() {
		return getDocumentsDir() + File.separator + "thumb";
	}

	/**
	 * Must run before files are copied into a sent folder, because copyFile opens the destination
	 * without creating parent folders.
	 */
	public static void createExternalStorageFolders(Context context) {
		File testRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "Vexa" + File.separator
				+ "Media");

		if (testRoot.exists() == false) {
			testRoot.mkdirs();
		}

		ensureFolder("Vexa" + File.separator + "Media" + File.separator + "Vexa Videos", context);
		ensureFolder("Vexa" + File.separator + "Media" + File.separator + "Vexa Images", context);
		ensureFolder("Vexa" + File.separator + "Media" + File.separator + "Vexa Audio", context);
		ensureFolder("Vexa" + File.separator + "Media" + File.separator + "Vexa Documents", context);

		// A .nomedia file in the Vexa root hides everything below it from the media index; when
		// found it is removed and the existing images and videos are rescanned so they show up.
		// Audio and documents are not rescanned.
		File files = new File(Environment.getExternalStorageDirectory() + File.separator + "Vexa" + File.separator
				+ ".nomedia");
		if (files.exists()) {
			Logger2.logInfo("createExternalStorageFolders " + files + " exsits");
			files.delete();

			// The three folder paths go in one request; scanMediaFiles then adds one request per
			// file directly inside the image and video folders.
			MediaScannerConnection.scanFile(context, new String[] {
					Environment.getExternalStorageDirectory() + File.separator + "Vexa", getImagesDir(),
					getVideosDir() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri) {
					Logger2.logInfo("createExternalStorageFolders: Scanned " + path + ":");
					Logger2.logInfo("createExternalStorageFolders: uri=" + uri);
				}
			});
			scanMediaFiles(context, new File(getImagesDir()));
			scanMediaFiles(context, new File(getVideosDir()));

		} else {
			Logger2.logInfo("createExternalStorageFolders " + files + " not exsits");
		}

	}

	/**
	 * Empties the sent and thumb subfolders of all four media types; directories and .nomedia
	 * markers stay, so the tree need not be rebuilt. A missing folder is skipped.
	 */
	public static void clearSentAndThumbFiles() {
		// Delete Sent and thumb files.
		File sentAudiofile = new File(getSentAudioDir());
		if (sentAudiofile.exists()) {
			deleteRecursively(sentAudiofile);
		}

		File sentImagefile = new File(getSentImagesDir());
		if (sentImagefile.exists()) {
			deleteRecursively(sentImagefile);
		}

		File sentVideosfile = new File(getSentVideosDir());
		if (sentVideosfile.exists()) {
			deleteRecursively(sentVideosfile);
		}

		File sentDocumentsfile = new File(getSentDocumentsDir());
		if (sentDocumentsfile.exists()) {
			deleteRecursively(sentDocumentsfile);
		}

		File audiofile = new File(getThumbAudioDir());
		if (audiofile.exists()) {
			deleteRecursively(audiofile);
		}

		File imagefile = new File(getThumbImagesDir());
		if (imagefile.exists()) {
			deleteRecursively(imagefile);
		}

		File videosfile = new File(getThumbVideosDir());
		if (videosfile.exists()) {
			deleteRecursively(videosfile);
		}

		File documentsfile = new File(getThumbDocumentsDir());
		if (documentsfile.exists()) {
			deleteRecursively(documentsfile);
		}
	}

	/**
	 * Copies in 32 KB chunks. Failures are only logged: the caller gets no error, just no dst
	 * file. On success the streams are closed inside the try, and the second close in finally has
	 * no effect.
	 */
	private static void copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[32 * 1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			Logger2.logNotice("fileCopy: exception = " + e);
			e.printStackTrace();
			// No partial copy is left, so the upload of the sent copy fails instead of sending part of it.
			dst.delete();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads the whole file into memory, so a large file costs its full size in heap; the stream is
	 * closed even when reading fails, and errors go to the caller.
	 */
	private static byte[] readFileBytes(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the destination it chose even if the copy failed, and null for any message type not
	 * listed below. Example: type 3 with fileName a.jpg gives external root/Vexa/Media/Vexa
	 * Images/sent/a.jpg.
	 */
	public static String duplicateSentFile(String srcFilePath, String fileName, int messageType) {

		String destFilePath = null;
		try {
			// message types: 4 audio, 3 image, 5 video, 8 and 6 go to the documents folder
			if (messageType == 4) {
				destFilePath = getSentAudioDir() + File.separator + fileName;
			} else if (messageType == 3) {
				destFilePath = getSentImagesDir() + File.separator + fileName;
			} else if (messageType == 5) {
				destFilePath = getSentVideosDir() + File.separator + fileName;
			} else if (messageType == 8) {
				destFilePath = getSentDocumentsDir() + File.separator + fileName;
			} else if (messageType == 6) {
				destFilePath = getSentDocumentsDir() + File.separator + fileName;
			}
			Logger2.logInfo("new dump path " + destFilePath);

			// When the source already is the sent copy, copying is skipped; otherwise the delete
			// below would remove the source before it could be read.
			if (destFilePath != null && destFilePath.equals(srcFilePath)) {
				Logger2.logInfo("not copying becasue destFilePath and srcPath same srcPath = " + srcFilePath);
				return destFilePath;
			}

			if (destFilePath != null) {
				File dstFile = new File(destFilePath);
				File srcFile = new File(srcFilePath);
				if (dstFile.exists()) {
					dstFile.delete();
				}
				copyFile(srcFile, dstFile);
			} else {
				// An unlisted message type copies nothing and reports the failed condition through
				// Logger2.
				Logger2.checkCondition(false, "destFilePath is null");
			}
		} catch (Exception e) {
			Logger2.logNotice("duplicateSentFile: exception = " + e);
			e.printStackTrace();
		}
		return destFilePath;
	}

	/**
	 * Stores the file at path as an Attachment named localPath with its content type and size;
	 * returns true only when storeAttachment answers 0. A read or database failure returns false.
	 */
	public static boolean saveThumbRecord(String path, String localPath, String contentType, int width, int height) {
		try {
			Logger2.logInfo("storeThumbToDB path = " + path + " thumbId = " + localPath);

			Attachment attached = new Attachment();
			attached.setName(localPath);
			attached.setBytes(readFileBytes(path));
			attached.setContentType(contentType);
			attached.setWidth(width);
			attached.setHeight(height);
			if (XMPPClient.getInstanse().friendsDataBase.statusTable.storeAttachment(attached) == 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * Returns true if the database answers -11 to the first insert or the
	 * fallback record could be stored
	 */
	public static boolean saveThumb(String path, String localPath, String contentType) {
		boolean deleteFile = false;
		try {
			Logger2.logInfo("storeThumbToDB path = " + path + " thumbId = " + localPath);

			Attachment attached = new Attachment();
			attached.setName(localPath);
			attached.setBytes(readFileBytes(path));
			attached.setContentType(contentType);
			// No width or height is set here; the answer decides whether the fallback record is
			// written.
			int returnId = XMPPClient.getInstanse().friendsDataBase.statusTable.addAttachment(attached);
			if (returnId == -11) {
				deleteFile = true;
			} else {
				// Any answer other than -11 stores the thumbnail again through saveThumbRecord
				// with width and height -1, rereading the file, and returns that result.
				deleteFile = saveThumbRecord(path, localPath, contentType, -1, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleteFile;
	}
}
