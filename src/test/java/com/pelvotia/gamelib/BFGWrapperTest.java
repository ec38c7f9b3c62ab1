/*
 * Checks that BFGWrapper's static calls reach the bfg SDK classes with the expected arguments;
 * each SDK class records these as strings in a calls list. Also checks purchase gating, the
 * watermark screen and the e-mail chooser. Each test starts a GameActivity whose expansion file is
 * marked downloaded, so the game view is built at once.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bigfishgames.bfglib.bfgGameReporting;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgPurchase;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BFGWrapperTest extends GameTestCase {

	private ActivityController<GameActivity> game;

	@Before
	public void startTheGame() throws Exception {
		set(BFGWrapper.class, "BFG_ADS_ORIGIN", 2);
		bfgManager.setOnline(true);
		// The recording lists are static, so they are emptied before each test.
		for (java.util.List<?> calls : Arrays.asList(bfgManager.calls, bfgPurchase.calls, bfgRating.calls, bfgGameReporting.calls, bfgSplash.shownOver)) calls.clear();
		GameActivity.IS_EXTENSION_DOWNLOADED = true;
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@Test
	public void adsStartWithTheMappedOrigin() {
		// The expected list fixes the mapping: origin 7 gives 2, 0 gives 1 and 1 gives 2. Setting
		// -1 right after 0 still starts ads with 1.
		BFGWrapper.setAdsOrigin(7);
		BFGWrapper.startAds();
		BFGWrapper.setAdsOrigin(0);
		BFGWrapper.startAds();
		BFGWrapper.setAdsOrigin(1);
		BFGWrapper.startAds();
		BFGWrapper.setAdsOrigin(0);
		BFGWrapper.setAdsOrigin(-1);
		BFGWrapper.startAds();
		BFGWrapper.stopAds();
		assertEquals(Arrays.asList("startAds 2", "startAds 1", "startAds 2", "startAds 1", "stopAds"), bfgManager.calls);
	}

	@Test
	public void screensOpenInTheSdk() {
		BFGWrapper.showBranding();
		BFGWrapper.showSupport();
		BFGWrapper.showTerms();
		BFGWrapper.showPrivacy();
		BFGWrapper.showMoreGames();
		assertEquals(Arrays.asList("startBranding", "showSupport", "showTerms", "showPrivacy", "showMoreGames"), bfgManager.calls);
	}

	@Test
	public void newsletterAndRating() {
		BFGWrapper.showSplash(game.get());
		assertEquals(Arrays.asList((Activity) game.get()), bfgSplash.shownOver);
		assertFalse(BFGWrapper.isSplashSent());
		// isSplashSent follows the splash's newsletter flag. The flag is set back to false before
		// the rating steps.
		bfgSplash.setNewsletterSent(true);
		assertTrue(BFGWrapper.isSplashSent());
		bfgSplash.setNewsletterSent(false);
		BFGWrapper.showSequel();
		BFGWrapper.rateInGame(game.get());
		assertEquals(Arrays.asList("mainMenuRateApp", "userDidSignificantEvent true"), bfgRating.calls);
	}

	@Test
	public void offlinePurchaseFailsInTheEngine() {
		bfgManager.setOnline(false);
		// Offline, beginPurchase returns false and never reaches bfgPurchase. The engine is told
		// through onBuyFailed with a null product, which the test reads back from the first GGE
		// log entry.
		assertFalse(BFGWrapper.beginPurchase("full"));
		assertTrue(bfgPurchase.calls.isEmpty());
		assertTrue(ShadowLog.getLogsForTag("GGE").get(0).msg.startsWith("onBuyFailed(null) on "));
	}

	@Test
	public void onlinePurchasesAskTheSdkWhichAnswersUnpaid() {
		// Even online, beginPurchase answers false. isPurchased turns true only after the SDK
		// marks the product.
		assertFalse(BFGWrapper.beginPurchase("full"));
		assertFalse(BFGWrapper.isPurchased("full"));
		bfgPurchase.sharedInstance().markPurchased("full");
		assertTrue(BFGWrapper.isPurchased("full"));
		BFGWrapper.restorePurchase("full");
		// Once GAME_FULL is stored, restorePurchase no longer reaches the SDK, so only the first
		// restore is recorded.
		game.get().setKeyValue("GAME_FULL", true);
		BFGWrapper.restorePurchase("full");
		assertEquals(Arrays.asList("beginPurchase full", "restorePurchase full"), bfgPurchase.calls);
	}

	@Test
	public void reportsReachTheSdkWithTheirArgument() {
		BFGWrapper.logMainMenuShown();
		BFGWrapper.logRateMainMenuCanceled();
		BFGWrapper.logOptionsShown();
		BFGWrapper.logPurchaseSuccessful();
		BFGWrapper.logPurchaseSuccessful("p1");
		BFGWrapper.logPurchaseMainMenuShown();
		BFGWrapper.logPurchasePayWallShown("w1");
		BFGWrapper.logLevelStart("l1");
		BFGWrapper.logLevelFinished("l2");
		BFGWrapper.logMiniGameStart("m1");
		BFGWrapper.logMiniGameSkipped("m2");
		BFGWrapper.logMiniGameFinished("m3");
		BFGWrapper.logAchievementEarned("a1");
		BFGWrapper.logIAPButtonTapped(3);
		BFGWrapper.logGameCompleted();
		BFGWrapper.showTaF();
		assertEquals(Arrays.asList("logMainMenuShown", "logRateMainMenuCanceled", "logOptionsShown", "logPurchaseSuccessful",
				"logPurchaseSuccessful p1", "logPurchaseMainMenuShown", "logPurchasePayWallShown w1", "logLevelStart l1",
				"logLevelFinished l2", "logMiniGameStart m1", "logMiniGameSkipped m2", "logMiniGameFinished m3",
				"logAchievementEarned a1", "logIAPButtonTapped 3", "logGameCompleted", "logTellAFriendTapped"), bfgGameReporting.calls);
	}

	@Test
	public void mainMenuTapRunsInTheEngineOnTheGlThread() throws Exception {
		GGEGLSurfaceView view = (GGEGLSurfaceView) get(game.get(), "mGLView");
		// Polls up to 100 times at 50 ms, about 5 s, for the queued call. The log message must
		// name a GLThread, which shows the call ran on the view's GL thread rather than the test
		// thread.
		BFGWrapper.onMainMenuTapped(view.mGLThread);
		for (int wait = 0; wait < 100 && ShadowLog.getLogsForTag("GGE").isEmpty(); wait++) Thread.sleep(50);
		assertTrue(ShadowLog.getLogsForTag("GGE").get(0).msg.matches("onMainMenuTap\\(null\\) on GLThread \\d+"));
	}

	@Test
	public void watermarkOpensMoreGamesAndClosesWhenItComesBack() {
		ActivityController<WatermarkActivity> watermark = Robolectric.buildActivity(WatermarkActivity.class).setup();
		assertEquals(Arrays.asList("showMoreGames"), bfgManager.calls);
		assertFalse(watermark.get().isFinishing());
		// Coming back to the watermark after it paused for the more-games screen finishes it.
		watermark.pause().resume();
		assertTrue(watermark.get().isFinishing());
	}

	@Test
	public void emailGoesToTheAddressWithItsSubjectAndText() {
		new EmailSender(game.get()).send("player@example.com", "Hi", "Text");
		Intent chooser = shadowOf(game.get()).getNextStartedActivity();
		// The mail intent sits inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(Arrays.asList("player@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
