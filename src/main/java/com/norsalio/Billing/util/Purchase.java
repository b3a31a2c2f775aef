/*
 * Parses the signed purchase JSON into fields that the getters return, and keeps the signature
 * beside them.
 */
package com.norsalio.Billing.util;

import org.json.JSONException;
import org.json.JSONObject;

// An in-app purchase, read from the INAPP_PURCHASE_DATA JSON that Play signs.
public class Purchase {

	String mOrderId;
	String mPackageName;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Only text that isn't a JSON object throws. The opt getters give "" for a missing string
		// and 0 for a missing number, so {"productId":"x"} yields SKU x, token "" and purchase
		// time 0.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mPackageName = o.optString("packageName");
		mSku = o.optString("productId");
		// optLong is used because values such as the test's 1700000000000 exceed int's range.
		mPurchaseTime = o.optLong("purchaseTime");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getPackageName() { return mPackageName; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getSignature() { return mSignature; }
}
