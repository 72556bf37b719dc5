/*
 * Uploads media to S3 on a background thread and then sends chat messages that point at the
 * uploaded keys. A task is built with a batch of attachments, recipients and group playlists, and
 * optionally with one earlier message to retry. doInBackground runs retryS3Upload when that
 * message is set and uploadBatch otherwise. The batch makes two passes: the first names each file,
 * prepares local copies and thumbnails and creates one message per recipient and per playlist
 * group; the second puts the files to the bucket and sends those messages or reports them failed.
 * modifyS3Object lets a file that already has a key be reused through a server-side copy, and
 * failures caught in either upload path set status to -1, which onPostExecute turns into a toast.
 */
package com.selririx.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.CopyObjectResult;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.selririx.android.cliyp.MediaAttachment;
import com.selririx.android.model.Attachment;
import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Playlist;
import com.selririx.android.model.Profile;
import com.selririx.android.util.FileShareHelper;
import com.selririx.android.util.MediaStorage;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class S3UploadTask extends AsyncTask
{
	/**
	 * Both constructors overwrite this static reference with the newest task.
	 */
	private static S3UploadTask instance = null;
	private Context context = null;		
	private UploadCallback callback = null;
	
	/**
	 * Each attachment is filled in by the first pass of uploadBatch (file name, key, sent copy,
	 * thumbnail, messages) and read back by the second pass.
	 */
	private ArrayList <MediaAttachment> uploadItems = null;
	/**
	 * recipients and contacts are iterated for every item, so each must be non-null; every entry
	 * yields one message per item.
	 */
	private ArrayList <ContactKey> recipients;
	private ArrayList <Playlist> contacts;
	/**
	 * Forms the key prefix "Live/<liveId>/" for newly uploaded files and thumbnails.
	 */
	private String liveId = null;
	private AmazonS3Client s3Client = null;
	/**
	 * When true, the item's original filePath is deleted once its sent copy has been made.
	 */
	private boolean deleteSource = false;	
	/**
	 * 0 means no caught failure and -1 means at least one; only retryS3Upload sets it back to 0.
	 */
	private int status = 0;
	/**
	 * When non-null, the task retries only this message and uploadItems is not used.
	 */
	private Profile retryMessage = null; 
	
	@Override
	protected final Object doInBackground(Object[] arg0)
	{
		// The constructor that was called decides the mode, because only the second one sets
		// retryMessage.
		if(retryMessage == null)
				uploadBatch();
		else
		retryS3Upload();
			
		// The result is always null, so onPostExecute learns the outcome from status instead.
		return null;
	}	
	
	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute((Void)result);
		// onPostExecute runs on the UI thread, which is why the toast is shown here rather than
		// from the background methods.
		if(status!=0)
			Toast.makeText(context, context.getResources().getString(R.string.upload_failed_due_to_internet_conn), Toast.LENGTH_LONG).show();
	}	

	/**
	 * Reads the access and secret keys from the XMPPClient singleton at construction, so that
	 * client must be usable before the task is created, and prepares the MediaStorage folders
	 * before any background work.
	 */
	public S3UploadTask(Context paramContext, ArrayList <MediaAttachment> items, String liveId, ArrayList <ContactKey> contacts, ArrayList <Playlist> playlists, boolean deleteSource)
	{
		instance = this;
		context = paramContext;
		callback = null;
		uploadItems = items;
		this.liveId = liveId;
		AmazonS3Client s3Client = null;		
		s3Client = new AmazonS3Client(new BasicAWSCredentials(XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey()));
		this.s3Client = s3Client;
		this.recipients = contacts;
		this.contacts = playlists;
		this.deleteSource = deleteSource;	
		MediaStorage.createExternalStorageFolders(context);
	}
	
	/**
	 * Same setup as the batch constructor, plus the message whose upload and send are retried.
	 */
	public S3UploadTask(Context paramContext, ArrayList <MediaAttachment> items, String liveId, ArrayList <ContactKey> contacts, ArrayList <Playlist> playlists, boolean deleteSource, Profile retryMsg)
	{
		instance = this;
		context = paramContext;
		callback = null;
		uploadItems = items;
		this.liveId = liveId;
		AmazonS3Client s3Client = null;		
		s3Client = new AmazonS3Client(new BasicAWSCredentials(XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey()));
		this.s3Client = s3Client;
		this.recipients = contacts;
		this.contacts = playlists;
		this.deleteSource = deleteSource;	
		this.retryMessage = retryMsg;
		MediaStorage.createExternalStorageFolders(context);
	}
	/**
	 * Retries one message. getContent holds its S3 key and getLocalPath its local file. The
	 * content is re-uploaded only when the server-side copy refuses it, and the chat is sent
	 * afterwards either way.
	 */
	private Void retryS3Upload(){
		
		String s3ThumbFilePath = null;
        String s3ThumbFileKeyValue = null;
        String s3ThumbFileName = null;
        boolean isThumbExist = false;
        // Stays 201 when the content type matches none of the branches below.
        int expectedReTryMsgType = 201; 
		try
		{
			if((retryMessage.getContent()!=null))
	        {
	            boolean amazonContentModified = true;
	            // The copy is tried first; a false result, from a size mismatch or any error, is
	            // what later triggers a fresh put.
	            amazonContentModified = modifyS3Object(retryMessage.getContent(), retryMessage.getLocalPath(), null);
	                          
	            // For content types 3 and 5 the thumbnail key is the content key cut at its first
	            // dot plus "_thumb.jpg", e.g. "Live/7/IMG_1_2.jpg" gives key
	            // "Live/7/IMG_1_2_thumb.jpg" and file name "IMG_1_2_thumb.jpg".
	            if((retryMessage.getContentType() == 3) || (retryMessage.getContentType() == 5)) {
	              
	                String amazonKeyValue = retryMessage.getContent();
	                String[] reTrydotSubArr = amazonKeyValue.split("\\.");
	                Logger2.logInfo("hi dotSubArr[0] = "+ reTrydotSubArr[0]);
	                
	                s3ThumbFileKeyValue = reTrydotSubArr[0]+"_thumb.jpg";
	                	String[] s3KeyArr =  s3ThumbFileKeyValue.split("/");
	                	s3ThumbFileName = s3KeyArr[s3KeyArr.length-1];
	            }
	            // Content type to message type: 4→203, 3→202, 5→204, 8→207, 6→205, anything else
	            // 201; only 3 and 5 get a local thumbnail path, in the image or video thumbnail
	            // directory.
	            if(retryMessage.getContentType() == 4 ){
	                expectedReTryMsgType = 203;    
	            }else if(retryMessage.getContentType() == 3 )	{
	               
	            	expectedReTryMsgType = 202;
	                if(s3ThumbFileName!=null)
	                	s3ThumbFilePath = MediaStorage.getThumbImagesDir()+"/"+s3ThumbFileName;
	            	}else if(retryMessage.getContentType() == 5){
	               
	            	expectedReTryMsgType = 204;
	            	if(s3ThumbFileName!=null)
	                s3ThumbFilePath = MediaStorage.getThumbVideosDir()+"/"+s3ThumbFileName;
	            }else if(retryMessage.getContentType() == 8){
	                expectedReTryMsgType = 207;
	            }else if(retryMessage.getContentType() == 6){
	            	expectedReTryMsgType = 205;
	            }else{
	               
	            	expectedReTryMsgType = 201;
	            	
	            }
				Logger2.logInfo("reTryChat filePath "+ retryMessage.getLocalPath() +"  s3FileKeyValue = "+ retryMessage.getContent());
				Logger2.logInfo("s3ThumbFilePath "+ s3ThumbFilePath +"  s3ThumbFileKeyValue = "+ s3ThumbFileKeyValue);
				
	            // The local file is decoded only for its dimensions; isThumbExist takes
	            // saveThumbRecord's result and decides whether the thumbnail file is deleted after
	            // upload, and stays false when decoding yields null.
	            if(s3ThumbFilePath !=null) {
	            	 Bitmap bitmap = BitmapFactory.decodeFile(retryMessage.getLocalPath());   
	        		String[] folders = s3ThumbFilePath.split("/");
	        		if (folders.length > 0 && bitmap!=null){
	        			isThumbExist = MediaStorage.saveThumbRecord(s3ThumbFilePath,folders[folders.length-1], retryMessage.getContent(),bitmap.getWidth(),bitmap.getHeight());	
	        		}
	        		
	            }
	            	
	            if(amazonContentModified == false)
	            {
	                Logger2.logInfo("reTryChat.getChatContent() "+ retryMessage.getContent() +"  s3ThumbFileKeyValue = "+s3ThumbFileKeyValue);
	                // The file is put again under its existing key, so messages already pointing
	                // at that key stay valid.
	                PutObjectRequest por = new PutObjectRequest(XMPPClient.getInstanse().xmppGetBucketName(), retryMessage.getContent(), new  File(retryMessage.getLocalPath()));

	                PutObjectResult poResult = s3Client.putObject(por);
	                Logger2.logInfo("PutObjectResult eTag = " + poResult.getETag()+" localMediaFilePath = "+retryMessage.getLocalPath());

	                if(s3ThumbFilePath !=null)
	                {
	                	File thumbFile = new File(s3ThumbFilePath);
		                PutObjectRequest por1 = new PutObjectRequest(XMPPClient.getInstanse().xmppGetBucketName(), s3ThumbFileKeyValue, thumbFile);
		                PutObjectResult poResultThumb1 = s3Client.putObject(por1);
		                Logger2.logInfo("PutObjectResultThumb eTag = " + poResultThumb1.getETag());
		                if(isThumbExist==true) {
		                	thumbFile.delete();
		                Logger2.logInfo("deleted thumb file s3ThumbFilePath = " + s3ThumbFilePath);
		                }
	                }
	            }	             
	            // Reached after a successful copy or after the puts; an exception from a put jumps
	            // to the catch and no chat is sent.
	            XMPPClient.getInstanse().sendChat(retryMessage, expectedReTryMsgType, false);
	        }else{
	            // Without a content key there is nothing to copy or put, so the message is
	            // reported failed directly.
	            XMPPClient.getInstanse().uploadFileToAmazonFailed(retryMessage);
	        }
			status = 0;
			
		}catch(Exception ex){
			  // Any exception, from S3 calls or local file work, reports the message failed and
			  // flags the toast.
			  status = -1;
		      XMPPClient.getInstanse().uploadFileToAmazonFailed(retryMessage);
		      ex.printStackTrace();
		}
		
		return null;
	}

	/**
	 * For files that already have an S3 key the first loop tries a server-side copy and, on
	 * success, marks the item uploaded so the second loop only sends its messages; every other
	 * item is renamed, copied and thumbnailed for a fresh put under the Live prefix. The second
	 * loop uploads or sends only items whose fileName was set by the first.
	 */
	private Void uploadBatch()
	{
		for(int i = 0; i < uploadItems.size(); i++)
		{
			String filePath = uploadItems.get(i).filePath;	

			// Only files under a fixed media folder in external storage are checked for reuse; the
			// status table is asked for their key by local path, and all other items go straight
			// to a new upload.
			if(filePath != null && filePath.contains(Environment.getExternalStorageDirectory() + File.separator+ "Vexa" + File.separator+ "Media"))
			{
				String[] folders = filePath.split("/");				
				String fileName = folders[folders.length-1];
				
				// The thumbnail name is the file name cut at its first dot, e.g. "IMG_5_9.jpg"
				// gives "IMG_5_9_thumb.jpg".
				String[] dotSubArr = fileName.split("\\.");
				String s3KeyNameVal = dotSubArr[0];
				Logger2.logInfo("hi dotSubArr[0] = "+ s3KeyNameVal);
				String s3ThumbName = s3KeyNameVal+"_thumb.jpg";						
				
				String s3ThumbFilePath = null;
				int expectedMsgContentType = 0;
				int expectedMsgType = 201; 
				
				// Item type 4 maps to (4, 203) and 6 to (6, 205) with no thumbnail; 3 to (3, 202)
				// and 5 to (5, 204) with a thumbnail in the image or video directory; other types
				// keep content type 0 and message type 201.
				if(uploadItems.get(i).type == 4)
				{
					s3ThumbFilePath = null;
					expectedMsgContentType = 4;
					expectedMsgType = 203;
				}
				else if(uploadItems.get(i).type == 3)
				{
					s3ThumbFilePath = MediaStorage.getThumbImagesDir()+"/"+s3ThumbName;
					expectedMsgContentType = 3;
					expectedMsgType = 202;
				}
				else if(uploadItems.get(i).type == 5)
				{
					s3ThumbFilePath = MediaStorage.getThumbVideosDir()+"/"+s3ThumbName;
					expectedMsgContentType = 5;
					expectedMsgType = 204;
				}
				else if(uploadItems.get(i).type == 6)
				{
					s3ThumbFilePath = null;
					expectedMsgContentType = 6;
					expectedMsgType = 205;
				}

				Attachment content = null;
				// Starts true so types without a thumbnail path can be reused; for the others the
				// thumbnail must exist on disk or as a record found by file name, and that record
				// later drives the size check.
				boolean isThumbExist = true;
				
				if(s3ThumbFilePath != null)
				{
				    isThumbExist = new File(s3ThumbFilePath).exists();
				    if(isThumbExist == false)
					{				    
					    String[] thumbFolders = s3ThumbFilePath.split("/");
					    if(thumbFolders.length > 0)
					    {
					        content = XMPPClient.getInstanse().friendsDataBase.statusTable.findThumbnail(thumbFolders[thumbFolders.length-1]);
					        if(content != null)
					        	isThumbExist = true;
					        
					    }
					  
					}					
				}
				
				Logger2.logInfo("expected msgContentType = "+ expectedMsgContentType +" thumbFilePath = "+ s3ThumbFilePath +" isThumbExist = "+ isThumbExist +" filePath = "+ filePath);
				
				if(isThumbExist == true)
				{
					// A null key means the file was never uploaded, and the item falls through to
					// the new-upload path.
					String s3FileKeyValue = XMPPClient.getInstanse().friendsDataBase.statusTable.getS3Key(filePath);	
					if(s3FileKeyValue != null)
					{
						String s3ThumbFileKeyValue = null;	
						String[] dotSubArray = s3FileKeyValue.split("\\.");
						s3ThumbFileKeyValue = dotSubArray[0]+"_thumb.jpg";
						Logger2.logInfo("thumbKeyValue = "+ s3ThumbFileKeyValue);						
											
						// Both the file and its thumbnail must pass the copy; when s3ThumbFilePath
						// is null the size check is skipped and the copy of the derived thumbnail
						// key alone decides.
						boolean amazonContentModified = modifyS3Object(s3FileKeyValue, filePath, null);
						
						if(amazonContentModified == true)
						    amazonContentModified = modifyS3Object(s3ThumbFileKeyValue, s3ThumbFilePath, content);	
						
						// The existing key is used in the messages, and uploaded = true makes the
						// second loop skip the put.
						if(amazonContentModified == true)
						{
							uploadItems.get(i).uploaded = true;
							uploadItems.get(i).sentFilePath = MediaStorage.duplicateSentFile(filePath, fileName, uploadItems.get(i).type);
							uploadItems.get(i).fileName = fileName;
							uploadItems.get(i).s3Key = s3FileKeyValue;
							if(s3ThumbFilePath != null)
							{
								uploadItems.get(i).thumbPath = s3ThumbFilePath;
								uploadItems.get(i).thumbName = s3ThumbName;		
							}
							String vCardName = "";
							// Only type 6 gets a vCard name, parsed from the sent copy; all other
							// types send an empty name.
							if(uploadItems.get(i).type == 6)
							{
								vCardName = FileShareHelper.parseVcardName(uploadItems.get(i).sentFilePath);
							}
							for(ContactKey recipient: recipients)
							{
								uploadItems.get(i).chatType = expectedMsgType;
								File obj = new File(uploadItems.get(i).sentFilePath);
								// Each message carries the key, the content type and the size of
								// the sent copy.
								Profile item = XMPPClient.getInstanse().createChatMsgForUploadingFiles(recipient, s3FileKeyValue, expectedMsgContentType, vCardName, obj.length());
								uploadItems.get(i).items.add(item);
							}
							for(Playlist contact: contacts)
							{
								uploadItems.get(i).chatType = expectedMsgType;
								File obj = new File(uploadItems.get(i).sentFilePath);
								// A playlist group is addressed as a ContactKey built from its
								// group id and the configured XMPP host.
								Profile item = XMPPClient.getInstanse().createChatMsgForUploadingFiles(new ContactKey(contact.getGroupId(), ServerConfig.xmppHost), s3FileKeyValue, expectedMsgContentType, vCardName, obj.length());
								uploadItems.get(i).items.add(item);
							}							
							// Skips the new-upload path for this item.
							continue;
						}
					}
				}
			}			
			
			// New-upload path: the S3 file name is built from System.nanoTime and a random number.
			String tempS3Filename = null;
			Random random = new Random();
			long ts = System.nanoTime();
			long threadId = Thread.currentThread().getId();
			// nextInt needs a positive bound, so a non-positive product (id 0 or int overflow)
			// falls back to 100; e.g. thread id 12 gives range 12000 and randInt in [0, 12000).
			int range = (int)threadId * 1000;
			if(range <= 0)
			    range = 100;
			int randInt = random.nextInt(range);
			String fileName = "temp";			
			String s3ThumbName = "tempThumb";
			String s3ThumbFilePath = "";
			int msgContentType = 0;
			int expectedMsgType = 201; 
			
			// Names are "AUD_", "IMG_", "VID_" or "DOC_" + ts + "_" + randInt + "." + extension;
			// only types 3 and 5 set a thumbnail name and directory, and other types keep "temp",
			// "tempThumb" and an empty directory.
			if(uploadItems.get(i).type == 4)
			{
				fileName = "AUD_" + ts + "_" + randInt	+ "." + uploadItems.get(i).fileExtension;													
				msgContentType = 4;
				expectedMsgType = 203;
			}
			else if(uploadItems.get(i).type == 3)
			{
				fileName = "IMG_" + ts + "_" + randInt	+ "." + uploadItems.get(i).fileExtension;
				s3ThumbName = "IMG_" + ts + "_" + randInt + "_thumb.jpg";
				s3ThumbFilePath = MediaStorage.getThumbImagesDir();
				msgContentType = 3;
				expectedMsgType = 202;
			}
			else if(uploadItems.get(i).type == 5)
			{
				fileName = "VID_" + ts + "_" + randInt + "." + uploadItems.get(i).fileExtension;
				s3ThumbName = "VID_" + ts + "_" + randInt + "_thumb.jpg";
				s3ThumbFilePath = MediaStorage.getThumbVideosDir();
				msgContentType = 5;
				expectedMsgType = 204;
			}	
			else if(uploadItems.get(i).type == 8)
			{
				fileName = "DOC_" + ts + "_" + randInt	+ "." + uploadItems.get(i).fileExtension;		
				msgContentType = 8;
				expectedMsgType = 207;
			}
			else if(uploadItems.get(i).type == 6)
			{
				fileName = "DOC_" + ts + "_" + randInt	+ "." + uploadItems.get(i).fileExtension;		
				msgContentType = 6;
				expectedMsgType = 205;
			}
			
			try
			{
				InputStream in = null;					
				
				// Items without a file path are read through the content resolver from contentUri
				// and copied in 32 KB chunks to a fixed temp file in the app files directory,
				// which then becomes filePath; an earlier temp of that name is deleted first.
				if(filePath == null)
				{					
					in = context.getContentResolver().openInputStream(uploadItems.get(i).contentUri);
		            tempS3Filename = "s3uploadtemp." + uploadItems.get(i).fileExtension;
		            filePath = context.getFilesDir()+"/"+tempS3Filename;
		            File file = new File(context.getFilesDir(), tempS3Filename);
		    		if(file.exists())
		    			file.delete();
		    		// The nested finally blocks close the output and then the input even when
		    		// reading or writing throws.
		    		try
		    		{
		    			FileOutputStream out = new FileOutputStream(file);
		    			try
		    			{
		    				byte[] buffer = new byte[1024 * 32];
		    				int bytesRead = 0;
		    				
		    				while((bytesRead = in.read(buffer)) != -1)
		    					out.write(buffer, 0, bytesRead);
		    			}
		    			finally
		    			{
		    				out.close();
		    			}
		    		}
		    		finally
		    		{
		    			if(in != null)
		    				in.close();
		    		}
		    		Logger2.logInfo("Ending to write " + file.getPath());
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Logger2.logInfo("exception came input stream");
				status = -1;
				if(tempS3Filename != null)
				{
					File file = new File(context.getFilesDir(), tempS3Filename);
					if(file.exists())
						file.delete();
				}
				continue;
			}
			
			File test = new File(filePath);
			Logger2.logInfo("keyName = Live/"+liveId+"/"+fileName+" isFileExist = "+test.exists()+" filePath = "+ filePath + " fileSize = " + test.length());
			
			// Images over 300 KB are re-encoded as JPEG at quality 80; when both sides exceed 720
			// px the shorter side is scaled to 720 and quality raised to 90, e.g. 4000×3000 gives
			// ratio 0.24 and 960×720.
			if((uploadItems.get(i).type == 3) && (test.length() > 300 * 1024))
		    {
		        try
		        {
		            Bitmap bmp = BitmapFactory.decodeFile(filePath);
		            int quality = 80;
		            
		            if((bmp.getWidth() > 720) && (bmp.getHeight() > 720))
		            {
		                quality = 90;
		                float ratio = 1f;
		                int newWidth = 720;
		                int newHeight = 720;
		                if(bmp.getWidth() > bmp.getHeight())
		                {
		                    ratio = 720f / (float)bmp.getHeight();
		                    newWidth = (int)((float)bmp.getWidth() * ratio);
		                }
		                else
		                {
		                    ratio = 720f / (float)bmp.getWidth();
		                    newHeight = (int)((float)bmp.getHeight() * ratio);
		                }
		                bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
		            }
		            // The re-encoded file replaces filePath and becomes the temp file removed
		            // after the sent copy is made.
		            String tempS3Filenametemp = "s3uploadtemptemp.jpg";
		            filePath = context.getFilesDir() + "/"  + tempS3Filenametemp;				          
				    File temp = new File(context.getFilesDir(), tempS3Filenametemp);
				    FileOutputStream fOut = new FileOutputStream(temp);
	               
		            bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
		            fOut.close();
		            tempS3Filename = tempS3Filenametemp;		               
		        }
		        catch(Exception ex)
		        {
					status = -1;
		        	ex.printStackTrace();
		        	continue;
		        }
		    }
			
			// The sent copy is made from filePath before the temp is deleted, and it is this copy
			// that the second loop uploads.
			uploadItems.get(i).sentFilePath = MediaStorage.duplicateSentFile(filePath, fileName, uploadItems.get(i).type);
			uploadItems.get(i).fileName = fileName;
			uploadItems.get(i).s3Key = "Live/"+liveId+"/"+fileName;
			
			if(tempS3Filename != null)
			{
			    File fileToRemove = new File(context.getFilesDir(), tempS3Filename);
			    if(fileToRemove.exists())
			    	fileToRemove.delete();
		    }			
			// Uses the item's original filePath field rather than the local variable, so only the
			// caller's source file is removed, never a temp.
			if(deleteSource == true && uploadItems.get(i).filePath != null)
			{
				File delFile = new File(uploadItems.get(i).filePath);
				if(delFile.exists())
					delFile.delete();
			}
			
			// A missing thumbnail is generated from the sent copy: a micro video thumbnail for
			// type 5 and a 96×96 extract for type 3; other types get none.
			if(uploadItems.get(i).thumbnail == null)
			{
			    Logger2.logInfo("creaeing thumb");
			    if(uploadItems.get(i).type == 5)
					uploadItems.get(i).thumbnail = ThumbnailUtils.createVideoThumbnail(uploadItems.get(i).sentFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
			    else if(uploadItems.get(i).type == 3)
					uploadItems.get(i).thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(uploadItems.get(i).sentFilePath), 96, 96);
			}
			
			// The thumbnail is saved as JPEG quality 80 at thumbPath, which the second loop splits
			// for the record and uploads; a write error skips the item.
			if(uploadItems.get(i).thumbnail != null)
			{
				try
				{
					uploadItems.get(i).thumbPath = s3ThumbFilePath+"/"+s3ThumbName;
					uploadItems.get(i).thumbName = s3ThumbName;
				    
					File imagePath = new File(uploadItems.get(i).thumbPath);
				    Logger2.logInfo("writing s3ThumbFilePath =  " +uploadItems.get(i).thumbPath);
				    FileOutputStream fout = new FileOutputStream(imagePath);
				    
				    uploadItems.get(i).thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				    fout.close();
				}
				catch(Exception ex)
				{
				    status = -1;
				    ex.printStackTrace();
				    continue;
				}
				
			}

			// For type 6 an empty display name is filled from the vCard URI first and then from
			// the sent file; every other type sends an empty name.
			if(uploadItems.get(i).type == 6)
			{
				if(uploadItems.get(i).displayName == null || uploadItems.get(i).displayName.length()==0 || uploadItems.get(i).displayName.equals(""))
				{
					if(uploadItems.get(i).vcardUri!=null)
						uploadItems.get(i).displayName = FileShareHelper.getVcardDisplayName(context, uploadItems.get(i).vcardUri);		
					if(uploadItems.get(i).displayName == null)
						uploadItems.get(i).displayName = FileShareHelper.parseVcardName(uploadItems.get(i).sentFilePath);
				}
			}
			else
			{
				uploadItems.get(i).displayName = "";
			}

			// chatType is stored on the item because the second loop sends every message with it.
			for(ContactKey recipient: recipients)
			{
				uploadItems.get(i).chatType = expectedMsgType;
				File obj = new File(uploadItems.get(i).sentFilePath);
				Profile item = XMPPClient.getInstanse().createChatMsgForUploadingFiles(recipient, "Live/"+liveId+"/"+uploadItems.get(i).fileName, msgContentType, uploadItems.get(i).displayName, obj.length());
				uploadItems.get(i).items.add(item);
			}
			for(Playlist contact: contacts)
			{
				uploadItems.get(i).chatType = expectedMsgType;
				File obj = new File(uploadItems.get(i).sentFilePath);
				Profile item = XMPPClient.getInstanse().createChatMsgForUploadingFiles(new ContactKey(contact.getGroupId(), ServerConfig.xmppHost), "Live/"+liveId+"/"+uploadItems.get(i).fileName, msgContentType, uploadItems.get(i).displayName, obj.length());
				uploadItems.get(i).items.add(item);
			}
		}
			
		// Second pass: uploads prepared items and sends their messages, or reports them failed.
		for(int i = 0; i < uploadItems.size(); i++)
		{
		    // Stay -1 unless the sent copy decodes while a thumbnail is present; only positive
		    // values are copied onto the messages.
		    int width = -1;
		    int height = -1;
			try
			{
				if(uploadItems.get(i).fileName != null)
				{
					// Items reused through a copy skip the put and only have their messages sent.
					if(uploadItems.get(i).uploaded == false)
					{
						boolean isThumbExist = false;						
						
						if(uploadItems.get(i).thumbnail != null)
						{
						    Bitmap bitmap = BitmapFactory.decodeFile(uploadItems.get(i).sentFilePath);
							String[] folders = uploadItems.get(i).thumbPath.split("/");
							if (folders.length > 0 && bitmap != null)
							{
							    width = bitmap.getWidth();
							    height = bitmap.getHeight();
								// The record ties the thumbnail file to the item's Live key with
								// the decoded dimensions, and its result decides whether the local
								// thumbnail is deleted after upload.
								isThumbExist = MediaStorage.saveThumbRecord(uploadItems.get(i).thumbPath, folders[folders.length-1], "Live/"+liveId+"/"+uploadItems.get(i).fileName, width, height);
							}
						}

						// The file goes under "Live/<liveId>/<fileName>" and the thumbnail under
						// "Live/<liveId>/<thumbName>".
						PutObjectRequest por = new PutObjectRequest(XMPPClient.getInstanse().xmppGetBucketName(), "Live/"+liveId+"/"+uploadItems.get(i).fileName, new File(uploadItems.get(i).sentFilePath));

						PutObjectResult poResult = s3Client.putObject(por);
						Logger2.logInfo("PutObjectResult eTag = " + poResult.getETag()+" localMediaFilePath = "+uploadItems.get(i).sentFilePath);
						
						if(uploadItems.get(i).thumbnail != null)
						{
						    File thumbFile = new File(uploadItems.get(i).thumbPath);
							PutObjectRequest por1 = new PutObjectRequest(XMPPClient.getInstanse().xmppGetBucketName(), "Live/"+liveId+"/"+uploadItems.get(i).thumbName, new File(uploadItems.get(i).thumbPath));

							PutObjectResult poResultThumb = s3Client.putObject(por1);
							Logger2.logInfo("PutObjectResultThumb eTag = " + poResultThumb.getETag());
						if(isThumbExist) {
							thumbFile.delete();
					    Logger2.logInfo("deleted thumb file s3ThumbFilePath = " + uploadItems.get(i).thumbPath);
						}
						}						
					}					
					
					for(Profile item: uploadItems.get(i).items)
					{
						// the message keeps where its file is, so a later send of that file finds its key
						item.setLocalPath(uploadItems.get(i).sentFilePath);
						if(width > 0 && height > 0)
						{
						    if(item.getThumbnail() == null)
						    	item.setThumbnail(new Attachment());
						    item.getThumbnail().setWidth(width);
						    item.getThumbnail().setHeight(height);
						}
						XMPPClient.getInstanse().sendChat(item, uploadItems.get(i).chatType, false);
					}
				}
				else
				{
					for(Profile item: uploadItems.get(i).items)
					{
						XMPPClient.getInstanse().uploadFileToAmazonFailed(item);
					}
				}
			}
			catch(Exception ex)
			{
				// An exception reports this item's messages as failed and the loop goes on with
				// the later items.
				status = -1;
				for(Profile item: uploadItems.get(i).items)
				{
					XMPPClient.getInstanse().uploadFileToAmazonFailed(item);
				}
				ex.printStackTrace();
				continue;
			}
		}
		return null;
	}
	
	// Copies an already uploaded object into the media bucket with fresh metadata;
	// returns false when the local size no longer matches the stored object.
	private static boolean modifyS3Object(String keyname, String localFile,Attachment content)
	{
		// Stays false on any exception, including a failed metadata lookup or copy.
		boolean modified = false;
		
		try
		{
		    Logger2.logInfo("enter modifyS3Object here keyvalue = "+keyname);
		    // Builds its own client from the same keys because the method is static.
		    AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(XMPPClient.getInstanse().xmppGetAccessKey(), XMPPClient.getInstanse().xmppGetSecretKey()));
			long fileSize = 0;
			long localFileSize = -1;
			// The size check runs only when a local path is given; with a stored thumbnail its
			// byte length replaces the file length, e.g. 1000 local bytes against a 1024-byte
			// object returns false before any copy.
			if(localFile != null)
			{
			    if(content == null)
				{			 
					File localFileObj = new File(localFile);
					localFileSize = localFileObj.length();
					Logger2.logInfo("file localFileSize = "+ localFileSize);
				}
				else
				{
					localFileSize = content.getBytes().length;
					Logger2.logInfo("thumbDetails localFileSize = "+ localFileSize);
				}
			    
				GetObjectMetadataRequest metadataRequest = new GetObjectMetadataRequest(XMPPClient.getInstanse().xmppGetBucketName(), keyname);
			
			    ObjectMetadata objectMetadata = s3Client.getObjectMetadata(metadataRequest);
				fileSize = objectMetadata.getContentLength();
				
				if(localFileSize != fileSize)
                {
                    Logger2.logInfo("differ s3Filesize = "+ objectMetadata.getContentLength() +" localFileSize = "+ localFileSize + " so content modified");
                    return false;
                }
                else
                    Logger2.logInfo("same size for s3Filesize = "+ objectMetadata.getContentLength() +" localFileSize = "+ localFileSize);
			}
			
		    // Copies the key from the configured bucket into a fixed destination bucket under the
		    // same key.
		    CopyObjectRequest obj = new CopyObjectRequest(XMPPClient.getInstanse().xmppGetBucketName(), keyname, "acme-mmc", keyname);
		    ObjectMetadata metadata = obj.getNewObjectMetadata();
		    if(metadata == null)
		        metadata = new ObjectMetadata();
		 
		    HashMap<String, String> userMetaData = new HashMap<>();		    
		    // The new user metadata holds only a ts entry from System.nanoTime.
		    userMetaData.put("ts", Long.valueOf(System.nanoTime()).toString());
		   
		    metadata.setUserMetadata(userMetaData);
		    obj.setNewObjectMetadata(metadata);

		   CopyObjectResult coResult = s3Client.copyObject(obj);	
		   // A non-null result counts as success; the log lines only record its fields.
		   if(coResult!=null)
		   {
			   Logger2.logInfo("CopyObjectRequest eTag = " + coResult.getETag());
			    Logger2.logInfo("CopyObjectRequest contentMd5 = " + coResult.getLastModifiedDate());
			    Logger2.logInfo("CopyObjectRequest expirationTime = " + coResult.getExpirationTime());
			    Logger2.logInfo("CopyObjectRequest versionId = " + coResult.getVersionId());
			    Logger2.logInfo("CopyObjectRequest expirationTimeRuleId = " + coResult.getExpirationTimeRuleId());
	
		    modified = true;
		   }
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
		
		return modified;
	}
}
