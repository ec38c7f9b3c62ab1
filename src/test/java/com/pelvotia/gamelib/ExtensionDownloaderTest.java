/*
 * Drives ExtensionDownloader through its dialogs, its progress display and its exits, with
 * GoogleDownloaderService bound and started by hand. Also checks the alarm receiver and the video
 * content provider, both of which read the expansion file. Each downloader is built from the
 * intent that a freshly set-up GameActivity started, because no expansion file exists at first.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtensionDownloaderTest extends GameTestCase {

	private ActivityController<GameActivity> game;
	private GoogleDownloaderService service;

	private ExtensionDownloader openDownloader(boolean room) {
		// Registering 262144 blocks for the data directory gives the downloader room for the 2 MB
		// file. Without them, the no-space dialog is expected.
		if (room) ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		service = Robolectric.buildService(GoogleDownloaderService.class).create().get();
		// Binding to the downloader service now hands back the real service's binder, so the
		// downloader can talk to it.
		shadowOf(context()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(context(), GoogleDownloaderService.class),
				new ComponentName(context(), GoogleDownloaderService.class), service.onBind(null));
		game = Robolectric.buildActivity(GameActivity.class).setup();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		return Robolectric.buildActivity(ExtensionDownloader.class, next).setup().get();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(ExtensionDownloader downloader, int id) {
		return ((TextView) downloader.findViewById(id)).getText().toString();
	}

	/** Accepts the prompt, and lets the host run the service that the downloader started. */
	private ExtensionDownloader download() {
		ExtensionDownloader downloader = openDownloader(true);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(context()).getNextStartedService();
		assertEquals(GoogleDownloaderService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services but does not run them. So onStartCommand is called
		// directly, and the main looper is drained for the replies.
		service.onStartCommand(started, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return downloader;
	}

	@Test
	public void missingFileShowsTheLayoutAndAsksWithTheSize() {
		ExtensionDownloader downloader = openDownloader(true);
		RelativeLayout layout = downloader.findViewById(R.id.parentLayout);
		assertTrue(layout.getChildAt(0) instanceof ImageView);
		assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
		// The 2097152-byte file size appears in the prompt as 2.0 MB.
		assertEquals(downloader.getString(R.string.download_dialog_info, 2.0), shadowOf(dialog()).getMessage());
	}

	@Test
	public void withoutRoomTheNoSpaceDialogShowsAndItsButtonLeaves() {
		ExtensionDownloader downloader = openDownloader(false);
		assertEquals(downloader.getString(R.string.no_freespace_dialog_title_text), shadowOf(dialog()).getTitle());
		assertEquals(downloader.getString(R.string.no_freespace_dialog_text), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertLeft(downloader);
	}

	@Test
	public void downloadReportsTheServiceStateAndProgress() {
		ExtensionDownloader downloader = download();
		// The test expects the first state the service reports to be the unlicensed failure.
		assertEquals(downloader.getString(R.string.state_failed_unlicensed), text(downloader, R.id.statusText));
		// 524288 of 2097152 bytes is a quarter, so 25%. It is also 0.50MB of 2.00MB, counting
		// 1048576 bytes as 1 MB.
		downloader.onDownloadProgress(new DownloadProgressInfo(2097152, 524288));
		assertEquals("25%", text(downloader, R.id.progressAsPercentage));
		assertEquals("0.50MB / 2.00MB", text(downloader, R.id.progressAsFraction));
	}

	@Test
	public void completedDownloadRestartsTheApp() {
		ExtensionDownloader downloader = openDownloader(true);
		// STATE_COMPLETED leads to restartApplication: an alarm holding GameActivity's launch
		// intent is scheduled, then this process is killed.
		downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		AlarmManager alarms = context().getSystemService(AlarmManager.class);
		Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(GameActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void cancelOnThePromptLeavesAndTheGameCloses() {
		ExtensionDownloader downloader = openDownloader(true);
		// Cancel sets FORCED_CLOSE, so the game finishes on its next onResume.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertLeft(downloader);
		game.pause().resume();
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void exitDialogAbortsTheDownloadAndLeaves() {
		ExtensionDownloader downloader = download();
		// Back is consumed and opens the exit dialog. Confirming it cancels the download and
		// leaves.
		assertTrue(downloader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(downloader.getString(R.string.exit_dialog_text), shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(downloader.getString(R.string.state_failed_cancelled), text(downloader, R.id.statusText));
		assertLeft(downloader);
	}

	private static void assertLeft(ExtensionDownloader downloader) {
		// Leaving means FORCED_CLOSE is set, STARTED_TO_DOWNLOAD_EXTENSION_FILES is cleared and
		// the downloader is finishing.
		assertTrue(GameActivity.FORCED_CLOSE);
		assertFalse(GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES);
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void alarmStartsTheServiceOnlyWhileTheFileIsMissing() throws Exception {
		// With no file on disk, the receiver starts the download service. Once a file of exactly
		// mExtFileSize bytes is in place, it starts nothing.
		new GoogleAlarmReceiver().onReceive(context(), new Intent());
		Intent started = shadowOf(context()).getNextStartedService();
		assertEquals(GoogleDownloaderService.class.getName(), started.getComponent().getClassName());
		writeObb(GameActivity.mExtFileSize);
		new GoogleAlarmReceiver().onReceive(context(), new Intent());
		assertNull(shadowOf(context()).getNextStartedService());
	}

	@Test
	public void videoProviderServesAStoredEntryOfTheObb() throws Exception {
		writeObb(GameActivity.mExtFileSize, "intro.mp4", "INTRO VIDEO", "outro.mp4", "OUTRO");
		// The authority is the package, here com.pelvotia.gamelib, followed by
		// .provider.VideoProvider. The path names a zip entry.
		String base = "content://" + GameActivity.getGameTitle() + ".provider.VideoProvider/";
		AssetFileDescriptor afd = context().getContentResolver().openAssetFileDescriptor(Uri.parse(base + "outro.mp4"), "r");
		// The descriptor spans only the stored entry: five bytes for OUTRO.
		assertEquals(5, afd.getLength());
		try (InputStream in = afd.createInputStream()) {
			assertEquals("OUTRO", new String(in.readAllBytes(), "UTF-8"));
		}
		// An entry that is not in the zip yields a null descriptor.
		assertNull(context().getContentResolver().openAssetFileDescriptor(Uri.parse(base + "missing.mp4"), "r"));
	}
}
