/*
 * Tests the WhisperSyncWrapper singleton against the stub Whispersync client. Slot n is stored in
 * the cloud map "User_n". startGame builds a GameActivity and expects its first posted
 * notification to be "whispersyncInitComplete". Tests bring in cloud data with receiveCloudData
 * and check slot reads and writes, how values turn into strings, uploads on save, the conflict
 * dialog and both of its answers, and achievements. The client, the wrapper and the notification
 * list are all static, so their state can carry over from one test to the next.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Looper;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.bigfishgames.bfglib.NSNotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhisperSyncWrapperTest extends GameTestCase {

	/**
	 * A singleton, so each test's instance holds the same wrapper.
	 */
	private final WhisperSyncWrapper sync = WhisperSyncWrapper.getInstance();
	private GameActivity game;

	private WhispersyncClient cloud() {
		return AmazonGamesClient.getWhispersyncClient();
	}

	private SyncableDeveloperString string(String slot, String key) {
		return cloud().getGameData().getMap(slot).getDeveloperString(key);
	}

	private void startGame() {
		GameActivity.IS_EXTENSION_DOWNLOADED = true;
		// The posted list is static and shared with earlier tests; clearing it makes index 0 the
		// first notification of this start.
		List<String> posted = NSNotificationCenter.defaultCenter().posted;
		posted.clear();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertEquals("whispersyncInitComplete", posted.get(0));
	}

	private boolean incomingCloudData() {
		return game.getPreferences(0).getBoolean(WhisperSyncWrapper.INCOMING_CLOUD_DATA, false);
	}

	@Test
	public void slotsAreRestoredSelectedAndHoldTheirValues() {
		// Arrives before the game starts, in map User_1, and slot 1 then reads it back.
		cloud().receiveCloudData("User_1", "score", "7");
		startGame();
		sync.setCurrentSlot(1);
		assertEquals("7", sync.getStringData("score"));
		sync.setCurrentSlot(3);
		assertNull(sync.getStringData("score"));
		sync.setIntData("lives", 3);
		sync.setDoubleData("speed", 0.5);
		sync.setBoolData("sound", true);
		sync.setStringData("name", "Ann");
		// Values come back as strings: int 3 as "3", double 0.5 as "0.5", and true as "1".
		assertEquals("3", sync.getIntData("lives"));
		assertEquals("0.5", sync.getDoubleData("speed"));
		assertEquals("1", sync.getBoolData("sound"));
		assertEquals("Ann", sync.getStringData("name"));
		sync.clearData();
		assertNull(sync.getIntData("lives"));
	}

	@Test
	public void saveAndFlushPutTheSlotInTheCloud() {
		startGame();
		sync.setCurrentSlot(2);
		sync.setStringData("name", "Ann");
		sync.setIntData("level", 4);
		sync.saveData();
		sync.flush();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// The stub's flush copies each local value into its cloud value, so the cloud now holds
		// what was set.
		assertEquals("Ann", string("User_2", "name").getCloudValue());
		assertEquals("4", string("User_2", "level").getCloudValue());
		sync.clearData();
		sync.setStringData("name", "Bob");
		game.saveUserData();
		assertEquals("Bob", string("User_2", "name").getCloudValue());
		// After clearData, level was never set again, so uploading its null local value leaves a
		// null cloud value.
		assertNull(string("User_2", "level").getCloudValue());
		sync.clearData();
		game.saveUserData();
		assertNull(string("User_2", "name").getCloudValue());
	}

	private void conflict() {
		startGame();
		sync.setStringData("score", "5");
		game.saveUserData();
		cloud().receiveCloudData("User_0", "score", "9");
		// Without setCurrentSlot the wrapper uses slot 0 (User_0). The local "5" differs from "9",
		// so a conflict is marked, and the second arrival shows no second dialog.
		cloud().receiveCloudData("User_0", "score", "9");
		assertTrue(incomingCloudData());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(string("User_0", "score").inConflict());
	}

	private static void choose(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The button's handler may post work to the main looper, and idling runs it before the
		// assertions.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void globalProgressTakesTheCloudValuesAndRestartsTheStartedGame() {
		conflict();
		choose(AlertDialog.BUTTON_POSITIVE);
		assertEquals("9", sync.getStringData("score"));
		assertFalse(string("User_0", "score").inConflict());
		// Keeping the cloud values ends by killing the game's own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void localProgressKeepsTheLocalValuesAndLaterCloudDataMerges() {
		conflict();
		choose(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("5", sync.getStringData("score"));
		assertFalse(string("User_0", "score").inConflict());
		assertFalse(incomingCloudData());
		List<String> posted = NSNotificationCenter.defaultCenter().posted;
		assertEquals("whispersyncDataLoaded", posted.get(posted.size() - 1));
		cloud().receiveCloudData("User_0", "score", "11");
		// A later differing cloud value after "local" shows no new dialog and does not replace the
		// kept "5".
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("5", sync.getStringData("score"));
		game.saveUserData();
		// By the end exactly three notifications have been posted: one init and two data-loaded.
		assertEquals(Arrays.asList("whispersyncInitComplete", "whispersyncDataLoaded", "whispersyncDataLoaded"), posted);
	}

	@Test
	public void achievementsNeedTheReadyClient() throws Exception {
		startGame();
		AmazonGamesClient client = (AmazonGamesClient) get(sync, "mAmazonGamesClient");
		AchievementsClient achievements = client.getAchievementsClient();
		sync.updateAchievementProgress("ach1");
		assertEquals(100f, achievements.progress.get("ach1"), 0);
		sync.showAchievementsOverlay();
		assertEquals(1, achievements.overlaysShown);
		set(sync, "mAmazonGamesClient", null);
		sync.showAchievementsOverlay();
		// Without a client, the toast is posted to the main looper, so it appears only after
		// idling.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, achievements.overlaysShown);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("GameCircle Client is not available"));
	}
}
