/*
 * Shows a contact's or a group's stored picture full screen in a zoomable MultiTouchImageView. The
 * intent says which kind it is and gives the id. The bytes come from the client's friends
 * database: the contact table, keyed by id and the configured XMPP host, or the group table, keyed
 * by id. When no record or no usable image is found, the view stays empty and only a log line is
 * written. The back button closes the activity.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.selririx.android.model.ContactKey;
import com.selririx.android.model.Listing;
import com.selririx.android.model.Playlist;
import com.selririx.android.multiTouchImageView.MultiTouchImageView;
import com.selririx.android.util.DevUtil;
import com.selririx.sdk.Logger2;
import com.selririx.transfer.ServerConfig;
import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public class ProfileImageViewerActivity extends Activity implements
		View.OnClickListener {

	private String logTag = "ProfileImageViewer  ";

	Listing contactDetails = null;
	Playlist groupDetails = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity_view);

		// getBoolean returns false when the extra is missing, so a missing flag means a single
		// contact.
		Boolean isViewingProfileForGroup = getIntent().getExtras().getBoolean(
				"isViewingProfileForGroup");
		String contactID = getIntent().getExtras().getString(
				"profileContactID");

		MultiTouchImageView imageView = (MultiTouchImageView) findViewById(R.id.img_viewer_selection);
		
		Bitmap b = null; 

		if (isViewingProfileForGroup == false) {
			// Contacts are looked up by id together with ServerConfig.xmppHost, so only an entry
			// stored under that host matches.
			ContactKey keyForSingleContact = new ContactKey(
					contactID, 
					ServerConfig.xmppHost);
			contactDetails = XMPPClient.getInstanse().friendsDataBase
					.getContactById(keyForSingleContact);
			if (contactDetails == null) {
				// FIXME: need to handle this scenario by showing network error
				// response.
				Logger2.logNotice(logTag + "FIXME. Details Are Null..");
			} else {
				
				byte[] originalArray = contactDetails.getStatusPhoto();
				// Arrays of 5 bytes or fewer are treated as no image and are not decoded.
				if(originalArray.length > 5) {
					b = DevUtil.decodeBitmap(originalArray);
				} else {
					Logger2.logNotice(logTag + " FIXME Profile Icon byte Array is not valid . Length = " + originalArray.length);
				}
			}
		} else {
			groupDetails = XMPPClient.getInstanse().friendsDataBase.groupTable
					.getGroup(contactID);
			if (groupDetails == null) {
				// FIXME: need to handle this scenario by showing network error
				// response.
				Logger2.logNotice(logTag + "FIXME. Group Details Are Null..");
			} else {
				
				byte[] originalArray = groupDetails.getPicture();
				
				if(originalArray.length > 5) {
					b = DevUtil.decodeBitmap(originalArray);
				} else {
					Logger2.logNotice(logTag + " FIXME Profile Icon byte Array is not valid . Length = " + originalArray.length);
				}
			}
		}

		// The bitmap stays null for a missing record or a short byte array, and the viewer keeps
		// its layout defaults.
		if (b != null) {
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setImageBitmap(b);
			imageView.reset();

		} else {
			Logger2.logNotice(logTag
					+ "FIXME. Not Able to retrieve Bitmap from byte Array");
		}

		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back_selection);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_selection:
			ProfileImageViewerActivity.this.finish();
			break;
		default:
			break;
		}

	}
}
