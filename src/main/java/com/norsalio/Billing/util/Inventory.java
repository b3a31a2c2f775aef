package com.norsalio.Billing.util;

import java.util.HashMap;

// The purchases the user owns, by SKU.
public class Inventory {

	HashMap<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
