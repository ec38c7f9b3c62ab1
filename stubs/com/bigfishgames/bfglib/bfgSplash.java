/*
 * Stand-in for the Big Fish SDK's newsletter screen. No newsletter service can be reached:
 * showing it is recorded, and it counts as sent only after a test's own call to setNewsletterSent.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class bfgSplash {
	public static final List<Activity> shownOver = new ArrayList<Activity>();
	private static boolean sNewsletterSent = false;

	public static void displayNewsletter(Activity activity) {
		shownOver.add(activity);
	}

	public static boolean getNewsletterSent() {
		return sNewsletterSent;
	}

	public static void setNewsletterSent(boolean sent) {
		sNewsletterSent = sent;
	}
}
