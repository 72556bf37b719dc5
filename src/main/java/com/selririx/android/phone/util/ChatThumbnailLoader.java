/*
 * Decodes a chat row's thumbnail on a worker thread. On the UI thread it sets the bitmap into the
 * row's ImageView only when the view's ViewHolder still carries the same message id. The bitmap
 * comes from the file at path when that file exists, or else from thumbnail bytes stored in the
 * status table under the path's last segment. Bitmaps decoded from disk also go into the shared
 * LruCache, keyed by path. For content types 3 and 5, a successful first load starts a second
 * loader on the chat's local path.
 */
package com.selririx.android.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.LruCache;
import android.widget.ImageView;

import com.selririx.android.model.Attachment;
import com.selririx.android.model.Profile;
import com.selririx.android.phone.contacts.ChatAdapter.ViewHolder;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads one chat row thumbnail off the UI thread, then sets it only if the row still shows the
 * same chat. It may chain a second load for the chat's local file.
 */
public final class ChatThumbnailLoader extends AsyncTask{
    /**
     * Used only to pass on to the chained second loader started in onPostExecute.
     */
    private Context context;
    private String path = null;
    private String chatId = null;
    private LruCache<String, Bitmap> cache = null;
    private final WeakReference<ImageView> viewRef;
    /**
     * Captured from the view's ViewHolder at construction, so doInBackground can use it off the UI
     * thread; onPostExecute reads the tag again instead.
     */
    private Profile chat;

	@Override
	protected final Object doInBackground(Object... arg0) {
		Bitmap bitmap = null;
		Logger2.logNotice(" Going to load image for " + path);
		// path must not be null, since both this File and the equals checks below dereference it.
		boolean isFileExist = 	new File(path).exists();
		if (isFileExist) {
			// content type 5 is a video message: its own file gets a video thumbnail
			if (chat.getContentType() == 5
					&& path.equals(chat.getLocalPath())) {
				bitmap = ThumbnailUtils.createVideoThumbnail(path,
						Thumbnails.MICRO_KIND);
			} else {
				bitmap = BitmapFactory.decodeFile(path);
			}
			// Only bitmaps decoded from disk are cached; a bitmap rebuilt from status-table bytes
			// is returned but never stored.
			if (bitmap != null && path != null && cache != null ) {
				if (bitmap != null)
					cache.put(path, bitmap);
				else {
					Logger2.checkCondition(true,
							"ResizeChatThumbNail --- Resized Bitmap is NULL .");
				}
			}
		} else {
			
			// The local file itself is never looked up in the received logs, so with nothing on
			// disk the result is null.
			if (!path.equals(chat.getLocalPath())) {
			// The lookup key is the last path segment, e.g. "/a/b/pic.jpg" gives "pic.jpg".
			String []tokens = path.split("/");
			Attachment attachment = XMPPClient.getInstanse().
				friendsDataBase.statusTable.findThumbnail(tokens[tokens.length-1]);
			if (attachment != null ) {
				bitmap = BitmapFactory.decodeByteArray(attachment.getBytes(), 0, attachment.getBytes().length);
			}
		  }
		}
		return bitmap;
	}

    @Override
    protected final void onPostExecute(Object result)
    {
        final Bitmap bitmap = (Bitmap)result;
        Logger2.logNotice("SettingIcon Text bitmap for "+path);
        // The weak reference lets a discarded row's view be collected; a cleared reference just
        // skips the update.
        if(viewRef != null)
        {
            ImageView imageView = viewRef.get();
            if(imageView != null)
            {
                if(imageView.getTag() != null)
                {
                    if(bitmap != null)
                    {
                        // The tag is read again rather than using the field, because a recycled
                        // row may now show another chat; the id check below drops such stale
                        // results.
                        Profile chat = ((ViewHolder)imageView.getTag()).chatInfo;
                        if (chat != null) 
                        {
                            if (chat.getMessageId().equals(chatId)) 
                            {
                                Logger2.logNotice("SettingIcon done bitmap = " + bitmap);
                                imageView.setImageBitmap(bitmap);
                                
                                // Content types 3 and 5 show this first bitmap, then load the local
                                // file into the same view. That second load never chains again,
                                // because its path equals getLocalPath().
                                if (!path.equals(chat.getLocalPath()) && 
                                    (chat.getContentType()==3 
                                     || chat.getContentType()==5) ) 
                                {
                                    Logger2.logNotice("trying to load bic thumbnail for "+chat.getLocalPath());
                                    // The chained loader reuses the same view and cache, and its
                                    // constructor reads the view's current tag, which the id check
                                    // above has just matched.
                                    ChatThumbnailLoader thread = new ChatThumbnailLoader(context, chat.getLocalPath(), chat.getMessageId(), imageView , cache);
                                    thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                }
                            } else {
                                Logger2.logNotice("GenericBitmapDecoder: not matching this.chatId = "
                                        + chatId +" chat.chatId = " + chat.getMessageId());
                            }
                        } else {
                            Logger2.logNotice("GenericBitmapDecoder: chat is null");
                        }
                    } else {
                        Logger2.logNotice("GenericBitmapDecoder: bitmap is null");
                    }
                } else {
                    Logger2.logNotice("GenericBitmapDecoder: imageView.getTag() is null");
                }
            } else {
                Logger2.logNotice("GenericBitmapDecoder: imageView is null");
            }
        }
    }


	public ChatThumbnailLoader(Context context, String path, String chatId,
			ImageView imageView, LruCache<String, Bitmap> cache) {
		super();
		this.context = context;
		this.path = path;
		this.chatId = chatId;
		this.cache = cache;
		chat = ((ViewHolder)imageView.getTag()).chatInfo;
		viewRef = new WeakReference<ImageView>(imageView);
	}
}
