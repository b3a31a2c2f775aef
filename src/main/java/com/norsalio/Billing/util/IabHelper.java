/*
 * Binds to Play's in-app billing service and wraps its v3 calls in callbacks. startSetup must
 * report success before the other calls do anything: until onServiceConnected sets mSetupDone,
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync report IABHELPER_NOT_SET_UP. Owned
 * items and new purchases must pass verifyPurchase against the constructor's public key before
 * they become Purchase objects. A purchase takes two steps: launchPurchaseFlow stores a request
 * code and listener, then the activity's onActivityResult must be passed to handleActivityResult,
 * which clears them and reports the outcome. dispose unbinds and drops this shared state.
 */
package com.norsalio.Billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// Talks to Play's in-app billing service (v3): setup, owned items, purchases and their signatures, consumption.
public class IabHelper {

	/**
	 * IabResult treats only 0 as success. The helper also sets 3 itself when binding is refused or
	 * no service object is obtained. The negative codes are set only by this helper's own checks
	 * and catch blocks, one for each kind of local failure.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_NOT_SET_UP = -1006;

	static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	boolean mSetupDone = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The callbacks of queryInventoryAsync and consumeAsync are posted here. They run on the main
	 * thread after the current call returns, even when the work failed at once.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * These fields hold the pending purchase. They are set only when a buy screen starts and are
	 * cleared by handleActivityResult or dispose; a null listener means no purchase is awaited.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) System.out.println("IabHelper: " + msg);
	}

	/**
	 * The listener is called at once here if binding is refused; otherwise it is called later from
	 * onServiceConnected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				IabResult result = new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing v3 unavailable.");
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// A refused bind reports unavailability synchronously and leaves mSetupDone false.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mSetupDone = false;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * getPurchases runs on the caller's thread; only the listener is deferred. Each verified item
	 * goes into the map by SKU, so a later item with the same SKU replaces an earlier one. Items
	 * that fail verification are dropped and do not change the response.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		int response = IABHELPER_NOT_SET_UP;
		try {
			if (mSetupDone) {
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				response = owned.getInt("RESPONSE_CODE");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are parallel: entry i of the signatures signs entry i of the data.
				// A non-zero RESPONSE_CODE stops the loop before its first pass, which gives an
				// empty inventory carrying that code.
				for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
					if (verifyPurchase(data.get(i), signatures.get(i))) {
						Purchase purchase = new Purchase(data.get(i), signatures.get(i));
						inv.mPurchaseMap.put(purchase.getSku(), purchase);
					}
				}
			}
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		} catch (JSONException e) {
			response = IABHELPER_BAD_RESPONSE;
		}
		final IabResult result = new IabResult(response, "Inventory refresh.");
		logDebug(result.toString());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/**
	 * Failures reach the listener synchronously with a null Purchase, and any non-zero
	 * RESPONSE_CODE from getBuyIntent is passed on unchanged. On success nothing is reported here;
	 * the outcome arrives through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching purchase flow for " + sku);
		int response = IABHELPER_NOT_SET_UP;
		try {
			if (mSetupDone) {
				Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				response = buyIntentBundle.getInt("RESPONSE_CODE");
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					// These are stored before the screen starts so the returning result can be
					// matched. A later call overwrites them, so only the newest purchase is
					// awaited.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			}
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		} catch (IntentSender.SendIntentException e) {
			response = IABHELPER_SEND_INTENT_FAILED;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, are left to the caller
		// and change nothing. The listener is cleared before use, so a repeated result for the
		// same code returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// A cancelled screen may return no Intent. An empty one makes the extras below read as
		// null and the response default to 0.
		if (data == null) data = new Intent();
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// A missing RESPONSE_CODE counts as OK, which leaves the signature check to decide.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		// The checks run in order. A non-OK resultCode wins as -1005. An OK response must then
		// verify (else -1003) and parse (else -1002), and a non-zero response from the extras is
		// kept as is. Example: RESULT_OK with data but a null signature fails verification, giving
		// -1003 and a null Purchase.
		if (resultCode != Activity.RESULT_OK) {
			response = IABHELPER_USER_CANCELLED;
		} else if (response == BILLING_RESPONSE_RESULT_OK && !verifyPurchase(purchaseData, signature)) {
			response = IABHELPER_VERIFICATION_FAILED;
		} else if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(purchaseData, signature);
			} catch (JSONException e) {
				response = IABHELPER_BAD_RESPONSE;
			}
		}
		IabResult result = new IabResult(response, "Purchase of " + (purchase == null ? "nothing" : purchase.getSku()));
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// True only when signature is purchaseData signed with SHA1withRSA by the key this helper was given;
	// false for missing data or a key that can't be read.
	boolean verifyPurchase(String purchaseData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded on every check. Text that isn't a Base64 X.509 RSA key throws
			// here and ends in the catch.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	/**
	 * purchase must be non-null, because its token is sent and its SKU names the result even
	 * before setup. The service call is synchronous; only the listener is posted to the main
	 * looper.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		int response = IABHELPER_NOT_SET_UP;
		try {
			if (mSetupDone) response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		final IabResult result = new IabResult(response, "Consume of " + purchase.getSku());
		logDebug(result.toString());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}
}
