package com.selririx.android.cliyp;

import android.view.View;

/**
 * Previous button handler. It pauses the current player, if any, before moving to the previous
 * video.
 */
class InfotainmentPlayerActivity$7
implements android.view.View.OnClickListener
{
	final InfotainmentPlayerActivity this$0;

	InfotainmentPlayerActivity$7(InfotainmentPlayerActivity infotainmentplayeractivity)
	{
		this$0 = infotainmentplayeractivity;
	}

	public void onClick(View view)
	{
		if (this$0.player != null)
		{
			this$0.pause();
		}
		InfotainmentPlayerActivity.playPreviousVideo(this$0);
	}
}
