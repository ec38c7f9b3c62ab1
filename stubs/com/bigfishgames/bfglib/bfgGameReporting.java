/*
 * Stand-in for the Big Fish SDK's game reporting (analytics). No analytics service can be
 * reached: each report is recorded in calls, with its argument.
 */
package com.bigfishgames.bfglib;

import java.util.ArrayList;
import java.util.List;

public class bfgGameReporting {
	public static final List<String> calls = new ArrayList<String>();
	private static final bfgGameReporting instance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance() {
		return instance;
	}

	public void logMainMenuShown() {
		calls.add("logMainMenuShown");
	}

	public void logRateMainMenuCanceled() {
		calls.add("logRateMainMenuCanceled");
	}

	public void logOptionsShown() {
		calls.add("logOptionsShown");
	}

	public void logPurchaseSuccessful() {
		calls.add("logPurchaseSuccessful");
	}

	public void logPurchaseMainMenuShown() {
		calls.add("logPurchaseMainMenuShown");
	}

	public void logTellAFriendTapped() {
		calls.add("logTellAFriendTapped");
	}

	public void logGameCompleted() {
		calls.add("logGameCompleted");
	}

	public void logPurchaseSuccessful(String id) {
		calls.add("logPurchaseSuccessful " + id);
	}

	public void logPurchasePayWallShown(String id) {
		calls.add("logPurchasePayWallShown " + id);
	}

	public void logLevelStart(String id) {
		calls.add("logLevelStart " + id);
	}

	public void logLevelFinished(String id) {
		calls.add("logLevelFinished " + id);
	}

	public void logMiniGameStart(String id) {
		calls.add("logMiniGameStart " + id);
	}

	public void logMiniGameSkipped(String id) {
		calls.add("logMiniGameSkipped " + id);
	}

	public void logMiniGameFinished(String id) {
		calls.add("logMiniGameFinished " + id);
	}

	public void logAchievementEarned(String id) {
		calls.add("logAchievementEarned " + id);
	}

	public void logIAPButtonTapped(int purchaseButton) {
		calls.add("logIAPButtonTapped " + purchaseButton);
	}
}
