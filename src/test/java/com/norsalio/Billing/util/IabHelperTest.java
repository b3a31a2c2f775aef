/*
 * Checks that handleActivityResult accepts a purchase only when its JSON was signed by the private
 * half of the key the helper holds. A fresh RSA pair signs DATA with SHA1withRSA. Each case builds
 * a new helper, binds the Stub service, runs setup, starts a buy and answers it. The listener's
 * arguments land in result and purchase for the assertions.
 */
package com.norsalio.Billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

// The helper's purchase rules, with a key pair of the test's own in place of Play's.
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

	/**
	 * packageName and developerPayload are left out, so Purchase reads them as empty strings.
	 */
	static final String DATA = "{\"orderId\":\"GPA.7\",\"productId\":\"com.norsalio.stickmario.item05\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-7\"}";

	/**
	 * The purchase listener writes these fields. They keep the previous case's values unless the
	 * listener runs again.
	 */
	IabResult result;
	Purchase purchase;

	// A helper for keys, set up against the stand-in store, buys item05 with request code 7; requestCode gets the answer.
	boolean buyAndAnswer(KeyPair keys, int requestCode, String data, String signature) {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub(application));
		IabHelper helper = new IabHelper(application, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
			}
		});
		// Binding delivers onServiceConnected through the main looper. Idling runs it so setup is
		// done before the buy; otherwise launchPurchaseFlow would answer -1006.
		shadowOf(Looper.getMainLooper()).idle();
		result = null;
		helper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).setup().get(), "com.norsalio.stickmario.item05", 7, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult r, Purchase p) {
				result = r;
				purchase = p;
			}
		}, "");
		// The answer always carries RESULT_OK, so only the data, the signature and the request
		// code decide the outcome.
		return helper.handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
	}

	@Test
	public void signedPurchasesAreAcceptedTamperedUnsignedAndForeignOnesNot() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(DATA.getBytes());
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

		assertTrue(buyAndAnswer(keys, 7, DATA, signature));
		assertTrue(result.isSuccess());
		assertEquals("com.norsalio.stickmario.item05", purchase.getSku());
		assertEquals("GPA.7", purchase.getOrderId());
		assertEquals(1700000000000L, purchase.getPurchaseTime());
		assertEquals("token-7", purchase.getToken());

		// Changing item05 to item01 alters the signed bytes, so the signature no longer verifies:
		// the result is -1003 with no Purchase. A null signature fails the same way.
		assertTrue(buyAndAnswer(keys, 7, DATA.replace("item05", "item01"), signature));
		assertTrue(result.isFailure());
		assertNull(purchase);
		assertTrue(buyAndAnswer(keys, 7, DATA, null));
		assertTrue(result.isFailure());
		// Code 8 doesn't match the pending 7, so the listener never runs and result stays null.
		assertFalse(buyAndAnswer(keys, 8, DATA, signature));
		assertNull(result);
	}
}
