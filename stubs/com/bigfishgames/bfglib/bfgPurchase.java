/*
 * Stand-in for the Big Fish SDK's billing. No store can be reached: a purchase answers unpaid,
 * and a product counts as bought only after a test's own call to markPurchased.
 */
package com.bigfishgames.bfglib;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class bfgPurchase {
	public static final List<String> calls = new ArrayList<String>();
	private static final bfgPurchase instance = new bfgPurchase();
	private final Set<String> mPurchased = new HashSet<String>();

	public static bfgPurchase sharedInstance() {
		return instance;
	}

	public void markPurchased(String productID) {
		mPurchased.add(productID);
	}

	public boolean beginPurchase(String productID) {
		calls.add("beginPurchase " + productID);
		return false;
	}

	public void restorePurchase(String productID) {
		calls.add("restorePurchase " + productID);
	}

	public boolean isPurchased(String productID) {
		return mPurchased.contains(productID);
	}
}
