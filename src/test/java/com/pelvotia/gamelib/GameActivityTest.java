/*
 * Checks GameActivity's two ways of starting. Without an expansion file it opens
 * ExtensionDownloader. With one, the downloader ends at once and the game view appears on the next
 * resume.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends GameTestCase {

	@Test
	public void missingExpansionFileOpensTheDownloader() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(ExtensionDownloader.class.getName(), next.getComponent().getClassName());
		assertTrue(GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES);
	}

	@Test
	public void deliveredExpansionFileStartsTheGameView() throws Exception {
		writeObb(GameActivity.mExtFileSize, "logo.png", "LOGO");
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		// A file of the right size lets the downloader finish at once; it marks the file
		// downloaded and opens it as a zip.
		assertTrue(Robolectric.buildActivity(ExtensionDownloader.class, next).setup().get().isFinishing());
		assertTrue(GameActivity.IS_EXTENSION_DOWNLOADED);
		assertEquals("LOGO", new String(GameActivity.mMainExpansionFile.getInputStream("logo.png").readAllBytes(), "UTF-8"));
		// onCreate took the downloader branch, so the view can only come from onResume's
		// NEED_TO_START_GAME branch.
		game.pause().resume();
		ViewGroup content = game.get().findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GGEGLSurfaceView);
		assertTrue(GameActivity.IS_GAME_STARTED);
	}
}
