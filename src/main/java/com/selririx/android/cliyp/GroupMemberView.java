/*
 * Builds one group member's row from the group_member_info layout and fills in its profile
 * picture. The picture comes first from the member's embedded status-photo bytes, scaled and
 * rounded. Failing that, it comes from the shared bitmap cache keyed by the photo path. Failing
 * that too, a BitmapLoadTask fetches it and calls onBitmapLoaded with the ImageView as its tag.
 */
package com.selririx.android.cliyp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selririx.android.model.Listing;
import com.selririx.android.util.BitmapLoadListener;
import com.selririx.android.util.BitmapLoadTask;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public final class GroupMemberView extends LinearLayout implements BitmapLoadListener {
	Listing member = null;
	private final int viewId = 123;
	Context context = null;

	public GroupMemberView(Context context, Listing member) {
		super(context);

		this.context = context;
		this.member = member;
		
		// With this as root the layout is attached, and the returned view is this view itself.
		View rootView = inflate(this.context, R.layout.group_member_info, this);	
			
		ImageView profilePic = (ImageView) findViewById(R.id.profile_pic);
		Bitmap picBitmap = null;
		// Embedded bytes are used only when getStatusPhotoPath is non-null, non-empty and not "N/A".
		if (!(member.getStatusPhotoPath() == null || member.getStatusPhotoPath().equals("N/A") || member.getStatusPhotoPath().equalsIgnoreCase(""))) {
			Logger2.logNotice("ProfilePicUpdate --- Status Photo is there for " + member.getFirstName());
	    	byte[] statusPhotoByte = member.getStatusPhoto();
	    	// Arrays of five bytes or fewer are not decoded.
	    	if (statusPhotoByte != null && statusPhotoByte.length > 5 ) {
	    		Logger2.logNotice("ProfilePicUpdate --- byte array is proper");
	    		picBitmap = DevUtil.decodeBitmap(statusPhotoByte);
	    		if (picBitmap != null) {
	    			// Both dimensions use list_profile_pic_width, so the bitmap is square before
	    			// toRoundedBitmap receives the same size.
	    			picBitmap = Bitmap.createScaledBitmap(picBitmap, (int)this.context.getResources().getDimension(R.dimen.list_profile_pic_width), (int)this.context.getResources().getDimension(R.dimen.list_profile_pic_width), false);
	    			picBitmap = DevUtil.toRoundedBitmap(picBitmap,(int)this.context.getResources().getDimension(R.dimen.list_profile_pic_width));
	    		}
	    	}
	    }
		
		// getPhotoPath serves as the cache key. On a miss, the task loads the image and reports to
		// onBitmapLoaded with profilePic as the tag.
		if (picBitmap == null && member.getPhotoPath() != null && !member.getPhotoPath().equals("N/A")) {
			picBitmap = XMPPClient.getInstanse().getBitmapCache().get(member.getPhotoPath());
			if (picBitmap == null) {
				new BitmapLoadTask(this.context, member.getPhotoPath(), this, profilePic, XMPPClient.getInstanse().getBitmapCache()).execute(null, null, null);
			}

		}
		
    	// The picture is made visible either way; with no bitmap it keeps whatever the layout set,
    	// and a pending load may still fill it.
    	if (picBitmap == null) {
    		Logger2.logNotice("ProfilePicUpdate --- Bitmap NUll ... ");
	    	profilePic.setVisibility(View.VISIBLE);
    	}
    	else {
    		Logger2.logNotice("ProfilePicUpdate --- Set Bitmap Bitmap ......");
    		profilePic.setImageBitmap(picBitmap);
    		profilePic.setVisibility(View.VISIBLE);
    	}
		// Sets this view's own id to 123, since rootView is this view.
		rootView.setId(viewId  /*= 123*/);
	}

	/**
	 * Runs when the load started in the constructor finishes; tag is the ImageView handed to the
	 * task, and nothing changes if tag, bitmap or uriPath is null.
	 */
	@Override
	public void onBitmapLoaded(Object tag, Bitmap bitmap, String uriPath) {
		Logger2.logInfo(" enter into loadBitmapTaskDoneCallback uriPath = " + uriPath);
		if (!(tag == null || bitmap == null || uriPath == null)) {
			ImageView profilePic = (ImageView) tag;
			profilePic.setImageBitmap(bitmap);
    		profilePic.setVisibility(View.VISIBLE);
		}
	}
}
