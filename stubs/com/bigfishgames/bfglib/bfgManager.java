/*
 * Stand-in for the Big Fish SDK's manager (ads, branding, support and more-games screens,
 * connectivity). The SDK itself can't be had here: each call is recorded in calls.
 */
package com.bigfishgames.bfglib;

import java.util.ArrayList;
import java.util.List;

public class bfgManager {
	public static final List<String> calls = new ArrayList<String>();
	private static final bfgManager instance = new bfgManager();
	private static boolean sOnline = true;

	public static bfgManager sharedInstance() {
		return instance;
	}

	/** Only a test's own call takes the device offline. */
	public static void setOnline(boolean online) {
		sOnline = online;
	}

	public static void startAds(int origin) {
		calls.add("startAds " + origin);
	}

	public static void stopAds() {
		calls.add("stopAds");
	}

	public void startBranding() {
		calls.add("startBranding");
	}

	public void showSupport() {
		calls.add("showSupport");
	}

	public void showTerms() {
		calls.add("showTerms");
	}

	public void showPrivacy() {
		calls.add("showPrivacy");
	}

	public void showMoreGames() {
		calls.add("showMoreGames");
	}

	public boolean checkForInternetConnection(boolean showAlert) {
		return sOnline;
	}
}
