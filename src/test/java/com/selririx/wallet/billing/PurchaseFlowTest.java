/*
 * Checks that PurchaseFlow accepts a purchase the billing service reports as paid only when its
 * data carries a valid store signature. Each test makes a fresh RSA key pair and gives
 * PurchaseFlow the public half. It signs purchase data with the private half and feeds that back
 * through handleActivityResult as the store's answer, and the listener keeps the outcome for the
 * asserts.
 */
package com.selririx.wallet.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** Buying through the billing stand-in: a purchase counts only when paid and signed by the store. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

	private static final String DATA = "{\"productId\":\"500_diamonds\",\"purchaseToken\":\"tok-1\"}";

	private Activity activity;
	private KeyPair storeKey;
	private PurchaseFlow flow;
	private int result;
	private Purchase purchase;

	private final PurchaseFlow.OnPurchaseListener listener = new PurchaseFlow.OnPurchaseListener() {
		@Override
		public void onPurchaseFinished(int res, String message, Purchase p) {
			result = res;
			purchase = p;
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).create().get();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		storeKey = generator.generateKeyPair();
		flow = new PurchaseFlow(activity, Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP));
		// Neither assertion expects this value, so the asserts fail if the listener is never
		// called.
		result = 99;
	}

	/**
	 * The shadow makes the buy request succeed with a buy intent; without it the billing service
	 * answers every request as cancelled.
	 */
	@Test
	@Config(shadows = ShadowPaidBillingService.class)
	public void aPaidPurchaseCountsOnlyWithTheStoreSignature() throws Exception {
		flow.launchPurchaseFlow(activity, "500_diamonds", "inapp", listener, "payload");
		// The signature is made over the data with tok-2 in place of tok-1. It comes from the
		// right key but does not match the data sent, so the flow must report -1003 and hand over
		// no purchase.
		flow.handleActivityResult(1000, Activity.RESULT_OK, answer(DATA, sign(DATA.replace("tok-1", "tok-2"))));
		assertEquals(-1003, result);
		assertNull(purchase);

		flow.launchPurchaseFlow(activity, "500_diamonds", "inapp", listener, "payload");
		flow.handleActivityResult(1000, Activity.RESULT_OK, answer(DATA, sign(DATA)));
		assertEquals(0, result);
		assertEquals("500_diamonds", purchase.getSku());
	}

	/**
	 * Builds the store's reply with response code 0, the purchase JSON and its signature.
	 */
	private static Intent answer(String data, String signature) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	/**
	 * Signs the UTF-8 bytes with SHA1withRSA and encodes the result in Base64 without line breaks,
	 * the same encoding the public key is given in.
	 */
	private String sign(String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(storeKey.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
