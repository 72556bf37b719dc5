/*
 * Holds app-wide values for the live feature. The storage bucket name and access keys are read
 * once from the XMPP client singleton when the class is first loaded, and CDN base URLs are built
 * from that bucket. It also holds a fixed set of gift amounts, the heart image resources and a
 * shared sequence counter.
 */
package com.selririx.android.sliqlive;

import com.selririx.xmpp.XMPPClient;
import com.sliq.android.sliq.R;

public final class SliqLiveConstants
{

	public static final String bucketName;
	public static final String accessKey;
	public static final String secretKey;

	public static final Integer[] amounts 	= {1, 10, 99, 999};
	/**
	 * Starts at 1, so the first call to nextSequence returns 2.
	 */
	static long sequence = 1L;

	public static final String giftsUrl;
	public static final String tagsUrl;
	public static final String exchangeUrl;

	/**
	 * Holds 24 entries: six colours with four variants each, grouped by colour, so index / 4
	 * selects the colour and index % 4 the variant.
	 */
	public static final int[] heartDrawables = 
		{
				 R.drawable.heart_blue_1  
				,R.drawable.heart_blue_2  
				,R.drawable.heart_blue_3  
				,R.drawable.heart_blue_4  
				,R.drawable.heart_green_1
				,R.drawable.heart_green_2
				,R.drawable.heart_green_3
				,R.drawable.heart_green_4
				,R.drawable.heart_orange_1
				,R.drawable.heart_orange_2
				,R.drawable.heart_orange_3
				,R.drawable.heart_orange_4
				,R.drawable.heart_pink_1  
				,R.drawable.heart_pink_2  
				,R.drawable.heart_pink_3  
				,R.drawable.heart_pink_4  
				,R.drawable.heart_red_1   
				,R.drawable.heart_red_2
				,R.drawable.heart_red_3
				,R.drawable.heart_red_4
				,R.drawable.heart_yellow_1
				,R.drawable.heart_yellow_2
				,R.drawable.heart_yellow_3
				,R.drawable.heart_yellow_4
				
		};

	// Increments the shared counter and returns the new value.
	public static final long nextSequence()
	{
		sequence += 1L;
		return sequence;
	}
	/**
	 * Runs once, on first use of the class, so the XMPP client must already know the bucket and
	 * keys by then; the final fields cannot be filled in later. Each URL is the CDN host, then the
	 * bucket, then a path under sliqlive/Live.
	 */
	static
	{
		bucketName 	= XMPPClient.getInstanse().xmppGetProfileBucketName();
		accessKey = XMPPClient.getInstanse().xmppGetAccessKey();
		secretKey = XMPPClient.getInstanse().xmppGetSecretKey();

		giftsUrl 	= "https://media-cdn.example/" + XMPPClient.getInstanse().xmppGetProfileBucketName() + "/sliqlive/Live/gifts";
		tagsUrl 	= "https://media-cdn.example/" + XMPPClient.getInstanse().xmppGetProfileBucketName() + "/sliqlive/Live/tags";
		exchangeUrl = "https://media-cdn.example/" + XMPPClient.getInstanse().xmppGetProfileBucketName() + "/sliqlive/Live/exchange";
	}
}
