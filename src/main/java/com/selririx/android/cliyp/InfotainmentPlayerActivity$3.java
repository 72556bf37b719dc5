package com.selririx.android.cliyp;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, for example with back, closes the player activity.
 */
class InfotainmentPlayerActivity$3
implements android.content.DialogInterface.OnCancelListener
{
	final InfotainmentPlayerActivity this$0;

	InfotainmentPlayerActivity$3(InfotainmentPlayerActivity infotainmentplayeractivity)
	{
		this$0 = infotainmentplayeractivity;
	}

	public void onCancel(DialogInterface dialoginterface)
	{
		this$0.finish();
	}
}
