/*
 * Watches content changes and routes each notification that carries a URI to a
 * ContentChangeListener, as either a contacts change or an incoming SMS depending on that URI.
 */
package com.selririx.cliyp.registration;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.ContactsContract;

import com.selririx.android.cliyp.ThemeColors;
import com.selririx.sdk.Logger2;

public final class SmsContactsObserver extends ContentObserver
{
	private Context						context;
	private ContentChangeListener		listener;

	public SmsContactsObserver(Context _context, ContentChangeListener _handler)
	{
		// With no Handler, onChange runs on whatever thread delivers the notification.
		super(null);
		context = _context;
		listener = _handler;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		Logger2.logInfo("enter CliypContentObserver:onChange selfChange = " + selfChange);
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri)
	{
		super.onChange(selfChange, uri); 
		String uriStr = uri.toString();
		Logger2.logInfo("enter CliypContentObserver:onChange selfChange = " + selfChange + " with URI " + uri);
		Logger2.logInfo("check uri " + uriStr);
		Logger2.logInfo("Contacts CONTENT URI " + ContactsContract.Contacts.CONTENT_URI.toString());
		Logger2.logInfo("SMS CONTENT URI " + ThemeColors.smsUri.toString());
		// URIs under smsUri count as SMS, except smsUri followed by "/raw", which goes to the
		// contacts check along with every other URI.
		if (uriStr.equals(ThemeColors.smsUri.toString() + "/raw") ||
			!uriStr.startsWith(ThemeColors.smsUri.toString()))
		{
			if (ContactsContract.Contacts.CONTENT_URI.toString().startsWith(uriStr))
			{
				Logger2.logInfo("This is contacts observer");
				if (listener != null)
				{
					listener.contactsModified();
				}
			}
		}
		else
		{
			if (listener != null)
			{
				listener.smsReceived();
			}
		}
	}
}
