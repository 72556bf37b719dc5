package com.selririx.android.cliyp;

import android.content.DialogInterface;

/**
 * Dialog button handler. When the player was opened from a new-video notification,
 * handleNotificationExit runs before the activity finishes.
 */
class InfotainmentPlayerActivity$2
implements android.content.DialogInterface.OnClickListener
{
	final InfotainmentPlayerActivity this$0;

	InfotainmentPlayerActivity$2(InfotainmentPlayerActivity infotainmentplayeractivity)
	{
		this$0 = infotainmentplayeractivity;
	}

	public void onClick(DialogInterface dialoginterface, int i1)
	{
		if (this$0.launchSource != null && this$0.launchSource.equals("newVideoNotification"))
		{
			this$0.handleNotificationExit();
		}
		this$0.finish();
	}
}
