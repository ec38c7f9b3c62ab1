/*
 * Stand-in for the Big Fish SDK's notification object; only its name is kept.
 */
package com.bigfishgames.bfglib;

public class NSNotification {
	private final String mName;

	private NSNotification(String name) {
		mName = name;
	}

	public static NSNotification notificationWithName(String name, Object object) {
		return new NSNotification(name);
	}

	public String getName() {
		return mName;
	}
}
