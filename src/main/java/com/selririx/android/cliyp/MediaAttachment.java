package com.selririx.android.cliyp;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.selririx.android.model.Profile;

import java.util.ArrayList;

/** Holds the details of a media item. */
public final class MediaAttachment {
	
	public Uri contentUri = null;
	
	public Uri thumbnailUri = null;
	
	public String displayName = null;
	
	public String mimeType = null;
	
	public String filePath = null;
	
	public String fileExtension = null;
	
	/**
	 * -1 marks an unset size. width, height and dateAdded follow the same convention, and object
	 * fields start as null.
	 */
	public long fileSize = -1;
	
	public String mediaType = null;
	
	public int width = -1;
	
	public int height = -1;
	
	public boolean selected = false;
	
	public Bitmap thumbnail = null;
	
	public String caption = null;
	
	public String description = null;
	
	public String owner = null;
	
	public String tag = null;
	
	public long dateAdded = -1;
	public String source = null;
	/** The content URI the attachment was shared from. */
	public Uri sourceUri = null;
	
	/**
	 * Starts as an empty list rather than null, so callers can add to it directly.
	 */
	public ArrayList<Profile> items = new ArrayList<Profile>();
	
	public int flags = 0;

	public MimeTypeMap mimeTypeMap = null; 

	/** Message content type: 3 image, 4 audio, 5 video, 6 vCard, 8 document. */
	public int type = -1;

	/** MediaStore id of a video without a file path. */
	public long videoId = 0;

	public Uri vcardUri = null;

	public String fileName = null;

	public String sentFilePath = null;

	public String thumbName = null;

	public String thumbPath = null;

	public String s3Key = null;

	public boolean uploaded = false;

	public int chatType = -1;
}
