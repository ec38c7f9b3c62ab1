/*
 * Stand-in for the Big Fish SDK's notification center: the names of posted notifications are
 * recorded in posted.
 */
package com.bigfishgames.bfglib;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
	private static final NSNotificationCenter instance = new NSNotificationCenter();
	public final List<String> posted = new ArrayList<String>();

	public static NSNotificationCenter defaultCenter() {
		return instance;
	}

	public void postNotification(NSNotification notification, int delay) {
		posted.add(notification.getName());
	}
}
