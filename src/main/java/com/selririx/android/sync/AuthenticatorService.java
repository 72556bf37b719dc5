/*
 * Hands the system the binder of a new AccountAuthenticator each time the service is bound.
 */
package com.selririx.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return (new AccountAuthenticator(this).getIBinder());
	}
}
