/*
 * Runs the contacts sync for the account, keeping one flag per instance. The first onPerformSync
 * only inserts a Settings row that makes the account's ungrouped contacts visible. Later calls ask
 * the XMPPClient instance to sync phone contacts with the server. The flag is not persisted, so
 * the first-run branch runs again for each new instance.
 */
package com.selririx.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.selririx.sdk.Logger2;
import com.selririx.xmpp.XMPPClient;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {

	private Context context = null;
	private boolean accountCreated = false;

	public SyncAdapter(final Context context) {
		// Passing true asks the framework to auto-initialize the adapter for syncing.
		super(context, true);
		Logger2.logInfo("SyncAdapter SyncAdapter Sync adapter created");
		this.context = context;
		this.accountCreated = false;
	}

	@Override
	public final void onPerformSync(
			final Account account,
			final Bundle extras,
			final String authority,
			final ContentProviderClient provider,
			final SyncResult syncResult) {

		Logger2.logInfo("SyncAdapter onPerformSync() called");

		// First run only makes the account's ungrouped contacts visible
		if (!accountCreated) {
			accountCreated = true;
			// Acquires its own client instead of using the provider argument, and releases it in
			// finally even if the insert fails.
			final ContentProviderClient contProvClient = context
					.getContentResolver()
					.acquireContentProviderClient(ContactsContract.AUTHORITY_URI);

			final ContentValues values = new ContentValues();
			values.put(RawContacts.ACCOUNT_NAME, account.name);
			values.put(RawContacts.ACCOUNT_TYPE, account.type);

			values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
			try {
				contProvClient.insert(ContactsContract.Settings.CONTENT_URI, values);
			} catch (RemoteException e) {
				e.printStackTrace();
			} finally {
				contProvClient.release();
			}

		}

		else {
			
			// When no XMPPClient instance exists, this sync pass does nothing beyond logging.
			final XMPPClient xmpp = XMPPClient.getInstanse();
			if(xmpp != null){
				Logger2.logInfo("SyncAdapter syncing start");
				xmpp.syncPhoneContactsWithServer(false, 0);
			}
		}

		Logger2.logInfo("SyncAdapter Sync adapter called");
	}

}
