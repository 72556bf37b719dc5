/*
 * Loads an image from a content path off the main thread, scales it to a square of the
 * list_profile_pic_width dimension, passes it through DevUtil.toRoundedBitmap and stores it in a
 * caller-supplied LruCache keyed by that path. doInBackground runs loadBitmap, which keeps the
 * result in a field; onPostExecute then hands it to the listener on the main thread. Any exception
 * is printed and leaves the field null.
 */
package com.selririx.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class BitmapLoadTask extends AsyncTask<Void, Void, Void> {

	private Context context = null;

	private Bitmap bitmap = null;

	private BitmapLoadListener listener = null;

	private String urlPath = null;

	private LruCache<String, Bitmap> cache = null;

	private Object tag = null;

	public BitmapLoadTask(Context context, String urlPath, BitmapLoadListener listener, Object tag,
			LruCache<String, Bitmap> cache) {
		super();

		this.context = context;
		this.listener = listener;
		this.urlPath = urlPath;
		this.tag = tag;
		this.cache = cache;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadBitmap();
	}

	private Void loadBitmap() {
		try {
			// A cache hit skips decoding and scaling, so tasks sharing one cache decode each path
			// only once.
			bitmap = cache.get(urlPath);
			if (bitmap == null) {
				Logger2.logInfo("LoadBitmapTask: creating bitmap for urlPath = " + urlPath);
				if (urlPath != null) {
					bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(urlPath));
					if (bitmap != null) {
						// Width and height both use list_profile_pic_width, so any aspect ratio is
						// forced into a square; filtering is off.
						bitmap = Bitmap.createScaledBitmap(bitmap, (int) context.getResources().getDimension(
								R.dimen.list_profile_pic_width), (int) context.getResources().getDimension(
								R.dimen.list_profile_pic_width), false);
						bitmap = DevUtil.toRoundedBitmap(bitmap,
								(int) context.getResources().getDimension(R.dimen.list_profile_pic_width));
						// Only the processed bitmap is cached, so later hits get it ready for
						// display.
						cache.put(urlPath, bitmap);
					}
				}
			} else {
				Logger2.logInfo("LoadBitmapTask: reusing bitmap for urlPath = " + urlPath);
			}
		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Called even on failure, so the listener must accept a null bitmap; listener itself must
		// be non-null.
		listener.onBitmapLoaded(tag, bitmap, urlPath);
	}
}
