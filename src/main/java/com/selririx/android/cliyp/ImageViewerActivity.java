/*
 * Shows one image file, named by the needToShowImagePath extra, in a multi-touch image view on a
 * black background; the back button finishes the activity.
 */
package com.selririx.android.cliyp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.selririx.android.multiTouchImageView.MultiTouchImageView;
import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class ImageViewerActivity extends Activity implements View.OnClickListener
{
	private String logTag = "ImageViewerActivity  ";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_viewer_activity_view);
		
		final String imagePath = getIntent().getExtras().getString("needToShowImagePath");
		
		MultiTouchImageView imgReply = (MultiTouchImageView)findViewById(R.id.img_viewer_selection);
		
		// decodeFile gives null when the file cannot be read or decoded, and the log line shows
		// that case.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		
		Logger2.logInfo(" imagePath = " + imagePath + " bitmap = " + bitmap);
		
		imgReply.setBackgroundColor(Color.BLACK);
		
		imgReply.setImageBitmap(bitmap);
		
		// Called after the bitmap is set, so the view starts from its reset state for the new
		// image.
		imgReply.reset();
		
		ImageButton imgButton = (ImageButton)findViewById(R.id.btn_back_selection);
		
		imgButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		
			case R.id.btn_back_selection:
			
				finish();
				
				break;
		}
	}
}
