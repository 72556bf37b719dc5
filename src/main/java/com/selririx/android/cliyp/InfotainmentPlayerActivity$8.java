package com.selririx.android.cliyp;

import android.view.View;

/**
 * Next button handler. It pauses the current player, if any, before moving to the next video.
 */
class InfotainmentPlayerActivity$8
implements android.view.View.OnClickListener
{
	final InfotainmentPlayerActivity this$0;

	InfotainmentPlayerActivity$8(InfotainmentPlayerActivity infotainmentplayeractivity)
	{
		this$0 = infotainmentplayeractivity;
	}

	public void onClick(View view)
	{
		if (this$0.player != null)
		{
			this$0.pause();
		}
		InfotainmentPlayerActivity.playNextVideo(this$0);
	}
}
