package com.selririx.android.cliyp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selririx.xmpp.ServiceCallbacks;
import com.selririx.xmpp.XMPPClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The client of a stored user, started as XMPPService starts it, with the core stand-in's answers in. */
final class LoggedIn {

	private LoggedIn() {
	}

	/** A client of this test's application (not an earlier test's), so the screens it starts are seen here. */
	static XMPPClient client() throws InterruptedException {
		ReflectionHelpers.setStaticField(XMPPClient.class, "instanse", null);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Cliyp", Context.MODE_PRIVATE).edit()
				.putString("username", "15550001").putString("password", "15550001").commit();
		XMPPClient client = XMPPClient.startXMPPClient(app);
		client.startXMPP(new ServiceCallbacks() {
			@Override
			public void onStatusChanged(int status) {
			}

			@Override
			public void onReset() {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 500 && ReflectionHelpers.getField(client, "continueReadingContacts") == null; i++) {
			Thread.sleep(10);
		}
		return client;
	}

	static Intent startedScreen() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
