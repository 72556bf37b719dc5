/*
 * Shows one user's profile picture across the screen width, fetched by the user id in the
 * launching intent. onCreate builds the image path from that id and defers loading until the
 * view's first pre-draw. Picasso then downloads the picture and a transformation scales it to the
 * screen width, keeping its aspect ratio. The screen size read at the end of onCreate is already
 * set when the pre-draw runs, because drawing starts only after onCreate returns. The back button
 * just finishes the activity.
 */
package com.selririx.android.sliqlive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.sliq.android.sliq.R;

public class SliqLiveProfileViewerActivity  extends Activity  implements  View.OnClickListener{

    ImageView imageView;
    int screenHeight;
    int screenWidth;
    String userId;
    float aspectRatio;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity_view);

        imageView = (ImageView)findViewById(R.id.img_viewer_selection_1);
        imageView.setVisibility(View.VISIBLE);
        findViewById(R.id.img_viewer_selection).setVisibility(View.GONE);


        userId= getIntent().getExtras().getString("Sliq_Live_Profile_User_Id");

        // With a null or empty id nothing is requested and the image stays blank, while the back
        // button still works.
        if ((userId != null) && (!userId.equals(""))) {



            // For user id "42" the file is "42_1.jpg" under "/Live/42/", the larger picture beside
            // the "_thumb_1" file used on the profile page.
            final String thumbName = (userId + "_1");
            final String thumbPath ="https://media.example/"+XMPPClient.getInstanse().xmppGetProfileBucketName()+"/Live/" + userId+ "/"+ thumbName+".jpg"; 
            Logger2.logError("giftsPopupItem : thumbPathSmall : " + thumbPath);
            final ImageView profileImage =imageView;
            ViewTreeObserver vto3 = imageView.getViewTreeObserver();
            vto3.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes the download start only once, even when
                    // later layout passes trigger more pre-draws.
                    profileImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    int height = profileImage.getMeasuredHeight();
                    int width =  profileImage.getMeasuredWidth();


                    Transformation trans = new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap source) {

                            int imageHeight = source.getHeight();
                            int imageWidth = source.getWidth();


                            // For a picture 400 wide and 300 high the ratio is 0.75, so on a
                            // 1080-pixel-wide screen the result is 1080 by 810.
                            aspectRatio =  ((float)imageHeight) / ((float)imageWidth);

                            Logger2.logError("TransformImage : h ="+imageHeight + " w = "+imageWidth + " di h = " +screenHeight +"d W = "+screenWidth);

                            // Passing false turns off bilinear filtering while scaling; the height
                            // is truncated to an int.
                            Bitmap result = Bitmap.createScaledBitmap(source, screenWidth, (int)(screenWidth * aspectRatio), false);
                            if (result != source) {
                                // Same bitmap is returned if sizes are the same
                                source.recycle();
                            }
                            return result;
                        }

                        @Override
                        public String key() {
                            // Picasso caches transformed results under this key, and the key
                            // includes the screen width.
                            return "transformation" + " desiredWidth" + screenWidth;
                        }
                    };

                    Picasso picasso = Picasso.with(SliqLiveProfileViewerActivity.this);
                    picasso.areIndicatorsEnabled();
                    picasso.isLoggingEnabled();

                    RequestCreator createRequest = picasso.load(thumbPath);
                    // Shows this default picture in place of the image when the download or decode
                    // fails.
                    createRequest.error(R.drawable.defaultdp_small2); 

                    createRequest.tag(this);

                    createRequest.transform(trans);
                    createRequest.into(profileImage);


                    return true;

                }
            });

        }

        ((ImageButton)findViewById(R.id.btn_back_selection)).setOnClickListener(this);
        // These metrics are read after the listener is registered, yet the transformation, which
        // runs only after the first draw, still sees the final width.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;


    }
    @Override
    public void onClick(View v) {  
        switch (v.getId()) {


            case R.id.btn_back_selection:
                finish();
                break;

        }





    }

}
