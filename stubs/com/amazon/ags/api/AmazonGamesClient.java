/*
 * Stand-in for the GameCircle client (sign-in, achievements, Whispersync). The service can't be
 * had here: initialize reports it ready at once, and the Whispersync client is a local one.
 */
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient {
	private static WhispersyncClient sWhispersyncClient = new WhispersyncClient();
	private final AchievementsClient mAchievementsClient = new AchievementsClient();

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		if (sWhispersyncClient == null) sWhispersyncClient = new WhispersyncClient();
		callback.onServiceReady(new AmazonGamesClient());
	}

	public static WhispersyncClient getWhispersyncClient() {
		return sWhispersyncClient;
	}

	public static void release() {
	}

	public static void shutdown() {
		sWhispersyncClient = null;
	}

	public AchievementsClient getAchievementsClient() {
		return mAchievementsClient;
	}
}
