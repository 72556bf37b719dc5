/*
 * Uploads a byte array through a MediaUploader and serves as that uploader's callback: the
 * uploader asks it for the file name, has it write the bytes into the request and reports whether
 * the upload succeeded. On success the same bytes are also saved as directory/fileName. The
 * listener then gets the local path and a URL built from ServerConfig.imagesUrl. shutdown closes
 * the uploader's connection and joins its thread.
 */
package com.selririx.g.upload;

import com.selririx.sdk.Logger2;
import com.selririx.transfer.MediaUploader;
import com.selririx.transfer.ServerConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ThumbnailUpload implements MediaUploader.UploadCallback
{
	private String directory;

	private String fileName;

	/**
	 * Sent as the upload body and, after a successful upload, written unchanged to the local file.
	 */
	private byte[] data;

	private UploadListener listener;

	private MediaUploader uploader;

	/**
	 * Starts uploading data under fileName at once; a successful upload also saves it in
	 * directory.
	 */
	public ThumbnailUpload(UploadListener listener, String uploadUrl, String directory, String fileName, byte[] data)
	{
		this.listener = listener;
		this.directory = directory;
		this.fileName = fileName;
		this.data = data;
		this.uploader = new MediaUploader(uploadUrl, this, null);
	}

	@Override
	public final String getFileName()
	{
		return fileName;
	}

	@Override
	public final void onResponseStream(InputStream inStream)
	{
	}

	@Override
	public final void writeFileTo(DataOutputStream out)
	{
		try
		{
			out.write(data);
		}
		catch (IOException e)
		{
			// The exception is printed and not rethrown, so the uploader carries on as if the
			// bytes had been written.
			e.printStackTrace();
		}
	}

	@Override
	public final void onUploadFinished(boolean result)
	{
		// Both paths stay null unless set below, so a failed local save leaves localPath null even
		// though remotePath is still set.
		String localPath = null, remotePath = null;
		try
		{
			if (result)
			{
				File thumbnail = new File(directory + File.separator + fileName);
				Logger2.logInfo("ThumbNailPath = " + thumbnail.getAbsolutePath());
				FileOutputStream fout = new FileOutputStream(thumbnail);
				try
				{
					Logger2.logInfo("File created writing the thumbnail into the file");
					fout.write(data);
				}
				finally
				{
					fout.close();
				}
				localPath = thumbnail.getAbsolutePath();
			}
		}
		catch (Exception e)
		{
			Logger2.logException(e);
		}
		finally
		{
			// This runs even when saving failed, so each onUploadFinished call reaches the
			// listener once. For example, fileName "a.jpg" gives imagesUrl + separator + "a.jpg",
			// while a false result gives null for both paths.
			remotePath = (result ? ServerConfig.imagesUrl + File.separator + fileName : null);
			listener.onComplete(localPath, remotePath);
		}
	}

	public void shutdown()
	{
		Logger2.logError("Lets clean Http Uploader");
		// The connection is closed before the join, and join blocks until the uploader thread has
		// ended.
		uploader.closeConnection();
		Logger2.logError("Lets Join with Http Uploader thread");
		try
		{
			uploader.join();
		}
		catch (InterruptedException e)
		{
			Logger2.logException(e);
		}
		Logger2.logError("Joined with Http Uploader thread");
	}
}
