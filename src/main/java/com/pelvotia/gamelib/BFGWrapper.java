/*
 * Static front for game code that passes ads, branding, support, rating, newsletter, purchase and
 * event-reporting requests to bfgManager, bfgRating, bfgSplash, bfgPurchase and bfgGameReporting,
 * mostly through their sharedInstance objects. The only state kept here is the ads origin:
 * setAdsOrigin translates it and startAds later passes it on, so setAdsOrigin must run first to
 * take effect. The purchase calls also reach GGEGameLib and GameActivity, to report a failed
 * purchase or to skip a restore.
 */
package com.pelvotia.gamelib;

import android.app.Activity;

import com.bigfishgames.bfglib.bfgGameReporting;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgPurchase;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgSplash;

public class BFGWrapper {

	/**
	 * Value handed to bfgManager.startAds; it starts at 2 and changes only through setAdsOrigin.
	 */
	private static int BFG_ADS_ORIGIN = 2;

	/**
	 * Translates the caller's code into the value the library expects: 0 becomes 1 and 1 becomes
	 * 2. Any other input keeps the stored value, so setAdsOrigin(5) after setAdsOrigin(0) still
	 * leaves 1.
	 */
	public static void setAdsOrigin(final int origin)
	{
		if (origin == 0)
			BFG_ADS_ORIGIN = 1;
		else if (origin == 1)
			BFG_ADS_ORIGIN = 2;
	}
	
	public static void	startAds() {
		bfgManager.startAds(BFG_ADS_ORIGIN);
	}
	
	public static void	stopAds() {
		bfgManager.stopAds();
	}

	public static void	showBranding() {
		bfgManager.sharedInstance().startBranding();
	}
	
	public static void	showSupport() {
		bfgManager.sharedInstance().showSupport();
	}

	public static void	showTerms() {
		bfgManager.sharedInstance().showTerms();
	}

	public static void	showPrivacy() {
		bfgManager.sharedInstance().showPrivacy();
	}

	public static void	showTaF() {
		logTellAFriendTapped();
	}

	public static void	showSequel() {
		bfgRating.mainMenuRateApp();
	}

	public static void	showMoreGames() {
		bfgManager.sharedInstance().showMoreGames();
	}

	public static void	showSplash(final Activity _thisActivity) {
		bfgSplash.displayNewsletter(_thisActivity);
	}

	public static boolean	isSplashSent() {
		return bfgSplash.getNewsletterSent();
	}

	/**
	 * Passes the GL thread straight to GGEGameLib, which handles the main-menu tap.
	 */
	public static void onMainMenuTapped(GGEGLSurfaceView.GLThread glThread)
	{
		GGEGameLib.onLibMainMenuTap(glThread);
	}
	
	public static void rateInGame(final Activity _thisActivity) {
		bfgRating.userDidSignificantEvent(true);
	}

	public static boolean beginPurchase(String ProductID) {
		boolean result = false;
		// With no connection, the failure goes to GGEGameLib.onBuyFailed with a null argument and
		// false is returned without contacting bfgPurchase; otherwise the library's own result is
		// returned.
		if(!bfgManager.sharedInstance().checkForInternetConnection(true))
		{
			GGEGameLib.onBuyFailed(null);
			result = false;
		}
		else
		{
			result = bfgPurchase.sharedInstance().beginPurchase(ProductID);
		}
		return result;
	}

	public static void restorePurchase(String ProductID) {
		// The condition guards only the single call after it: the restore is skipped when a
		// GameActivity exists and already reports the full game, and it is attempted when no
		// instance exists yet.
		if(GameActivity.getInstance() == null || !GameActivity.getInstance().isGameFull())
		bfgPurchase.sharedInstance().restorePurchase(ProductID);
	}
	
	public static boolean isPurchased(String ProductID) {
		boolean result = bfgPurchase.sharedInstance().isPurchased(ProductID);
		return result;
	}

	public static void logMainMenuShown() {
		bfgGameReporting.sharedInstance().logMainMenuShown();
	}

	public static void logRateMainMenuCanceled() {
		bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
	}

	public static void logOptionsShown() {
		bfgGameReporting.sharedInstance().logOptionsShown();
	}

	public static void logPurchaseSuccessful() {
		bfgGameReporting.sharedInstance().logPurchaseSuccessful();
	}

	public static void logPurchaseSuccessful(String purchaseID) {
		bfgGameReporting.sharedInstance().logPurchaseSuccessful(purchaseID);
	}

	public static void logPurchaseMainMenuShown() {
		bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
	}

	public static void logPurchasePayWallShown(String paywallID) {
		bfgGameReporting.sharedInstance().logPurchasePayWallShown(paywallID);
	}

	public static void logLevelStart(String levelID) {
		bfgGameReporting.sharedInstance().logLevelStart(levelID);
	}

	public static void logLevelFinished(String levelID) {
		bfgGameReporting.sharedInstance().logLevelFinished(levelID);
	}

	public static void logMiniGameStart(String miniGameID) {
		bfgGameReporting.sharedInstance().logMiniGameStart(miniGameID);
	}

	public static void logMiniGameSkipped(String miniGameID) {
		bfgGameReporting.sharedInstance().logMiniGameSkipped(miniGameID);
	}

	public static void logMiniGameFinished(String miniGameID) {
		bfgGameReporting.sharedInstance().logMiniGameFinished(miniGameID);
	}

	public static void logAchievementEarned(String achievementID) {
		bfgGameReporting.sharedInstance().logAchievementEarned(achievementID);
	}

	public static void logTellAFriendTapped() {
		bfgGameReporting.sharedInstance().logTellAFriendTapped();
	}

	public static void logIAPButtonTapped(int purchaseButton) {
		bfgGameReporting.sharedInstance().logIAPButtonTapped(purchaseButton);
	}

	public static void logGameCompleted() {
		bfgGameReporting.sharedInstance().logGameCompleted();
	}
}
