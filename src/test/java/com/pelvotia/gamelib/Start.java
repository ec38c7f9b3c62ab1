/*
 * Boots GameActivity under Robolectric as its host would and prints what it shows, so a person
 * reads the result; nothing is asserted. It fakes free space, copies the file named by -Dobb to
 * where the downloader library looks, and starts the game. If GameActivity launches another
 * activity, that intent is run as ExtensionDownloader and GameActivity is paused and resumed.
 * Last, the first content child is checked for the game view.
 */
package com.pelvotia.gamelib;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: Robolectric launches GameActivity and this prints what it
 * shows. The host's part: 1 GB free on the data volume, and the file named by -Dobb=... put in
 * the app's OBB folder. Run with: mvn -q test -Dtest=Start [-Dobb=main.1.com.pelvotia.gamelib.obb]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// ShadowStatFs uses 4096-byte blocks, so 262144 total, free and available blocks give
		// 262144 × 4096 = 1,073,741,824 bytes, the 1 GB named above.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		String obb = System.getProperty("obb");
		if (obb != null && !obb.isEmpty()) {
			File source = new File(obb);
			File target = new File(Helpers.generateSaveFileName(GameTestCase.context(), source.getName()));
			// The OBB folder does not exist yet in the test's file system, and Files.copy fails
			// when the target's parent folder is missing.
			target.getParentFile().mkdirs();
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		// Null when GameActivity started nothing, and then all the downloader steps are skipped.
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		if (next != null) {
			System.out.println("GameActivity started " + next.getComponent().getShortClassName());
			ExtensionDownloader downloader = Robolectric.buildActivity(ExtensionDownloader.class, next).setup().get();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("ExtensionDownloader asks: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
			}
			if (downloader.isFinishing()) System.out.println("ExtensionDownloader found the expansion file and finished");
			// Lets GameActivity run its pause and resume path again after the downloader has run.
			game.pause().resume();
		}
		ViewGroup content = game.get().findViewById(android.R.id.content);
		// Only the first child of the content view is checked.
		if (content.getChildCount() > 0 && content.getChildAt(0) instanceof GGEGLSurfaceView) {
			System.out.println("GameActivity shows the game view; IS_GAME_STARTED=" + GameActivity.IS_GAME_STARTED);
		}
	}
}
