/*
 * Account authenticator that AccountManager reaches through AuthenticatorService. addAccount does
 * not create the account itself; it returns an intent for AuthenticatorActivity, which does the
 * work. getAuthToken returns only the account name and type, hasFeatures reports false,
 * editProperties throws, and the remaining operations return null.
 */
package com.selririx.android.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sliq.android.sliq.R;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {
	private final Context context;

	public AccountAuthenticator(final Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final Bundle addAccount(final AccountAuthenticatorResponse response,
			final String accountType, final String authTokenType,
			final String[] requiredFeatures, final Bundle options)
			throws NetworkErrorException {

		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		// Passing the response lets the activity report its result back to AccountManager.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
				response);

		final Bundle retBundle = new Bundle();
		// A KEY_INTENT result tells AccountManager to launch this activity instead of expecting an
		// account right away.
		retBundle.putParcelable(AccountManager.KEY_INTENT, intent);

		return retBundle;
	}

	@Override
	public final Bundle editProperties(
			final AccountAuthenticatorResponse response, final String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Bundle confirmCredentials(
			final AccountAuthenticatorResponse response, final Account account,
			final Bundle options) {
		return null;
	}

	@Override
	public final Bundle getAuthToken(final AccountAuthenticatorResponse response,
			final Account account, final String authTokenType,
			final Bundle options) throws NetworkErrorException {
		final Bundle result = new Bundle();
		// The bundle carries no KEY_AUTHTOKEN entry; the type comes from resources, not from
		// account.type.
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, context.getResources().getString(R.string.account_type));

		return result;
	}

	@Override
	public final String getAuthTokenLabel(final String authTokenType) {
		return null;
	}

	@Override
	public final Bundle updateCredentials(final AccountAuthenticatorResponse response,
			final Account account, final String authTokenType,
			final Bundle options) {
		return null;
	}

	@Override
	public final Bundle hasFeatures(
			final AccountAuthenticatorResponse response, final Account account,
			final String[] features) {
		final Bundle result = new Bundle();
		// Reports false for any requested feature list.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
