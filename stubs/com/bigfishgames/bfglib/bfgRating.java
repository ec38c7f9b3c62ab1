/*
 * Stand-in for the Big Fish SDK's rating prompt: the calls are recorded in calls.
 */
package com.bigfishgames.bfglib;

import java.util.ArrayList;
import java.util.List;

public class bfgRating {
	public static final List<String> calls = new ArrayList<String>();

	public static void mainMenuRateApp() {
		calls.add("mainMenuRateApp");
	}

	public static void userDidSignificantEvent(boolean significant) {
		calls.add("userDidSignificantEvent " + significant);
	}
}
