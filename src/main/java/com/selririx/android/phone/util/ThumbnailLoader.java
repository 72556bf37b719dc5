/*
 * doInBackground produces a Bitmap or null off the main thread, and onPostExecute applies it on
 * the main thread.
 */
package com.selririx.android.phone.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.selririx.android.model.InfotainmentVideo;
import com.selririx.sdk.Logger2;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a video's thumbnail in an image view: from the downloaded file when there is one,
 * otherwise from the thumbnail URL.
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {
	private final Activity activity;
	private final ImageView imageView;
	private final InfotainmentVideo video;

	public ThumbnailLoader(Activity activity, ImageView imageView, InfotainmentVideo video) {
		this.activity = activity;
		this.imageView = imageView;
		this.video = video;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// A non-empty localUrl is final: if decodeFile fails, its null is returned without trying
		// the URL.
		if (video.localUrl != null && !video.localUrl.equals(""))
			return BitmapFactory.decodeFile(video.localUrl);
		try {
			// Any error opening or reading the URL is logged and gives null.
			InputStream in = new URL(video.getThumbnailUrl()).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger2.logInfo("ThumbnailLoader failed for " + video.getVideoId() + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap or a finishing activity leaves the view showing what it had.
		if (bitmap != null && !activity.isFinishing())
			imageView.setImageBitmap(bitmap);
	}
}
