/*
 * Adds the app's account as soon as it is created, without showing any screen. It builds an
 * account named after app_name with the configured account type and registers it with a fixed
 * password and auth token. It then turns on automatic sync of the contacts authority, reports the
 * result to AccountManager and finishes.
 */
package com.selririx.android.sync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.selririx.sdk.Logger2;
import com.sliq.android.sliq.R;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {

	private AccountManager accountManager;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Logger2.logInfo("AuthenticatorActivity onCreate");

        Intent resultIntent = new Intent();
        resultIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, getResources().getString(R.string.app_name));
        resultIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getResources().getString(R.string.account_type));
        resultIntent.putExtra(AccountManager.KEY_AUTHTOKEN, "12345");

        final Account account = new Account(getBaseContext().getResources().getString(R.string.app_name), getResources().getString(R.string.account_type));
        accountManager = AccountManager.get(this);
        // addAccountExplicitly returns false if the account already exists; that result is not
        // checked here.
        accountManager.addAccountExplicitly(account, "password", null);
        accountManager.setAuthToken(account, "Full access", "12345");
        // Lets the system run syncs of the contacts authority for this account on its own.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY,true);
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
        // The result must be set before finish, because AccountAuthenticatorActivity delivers it
        // to the waiting response when it finishes.
        setAccountAuthenticatorResult(resultIntent.getExtras());
        setResult(RESULT_OK, resultIntent);
        finish();
	} 
}
