/*
 * Checks GGEMediaPlayer's three channels: loading music from the expansion zip or from the assets,
 * and replacing, stopping and releasing players. Also checks that requests made while the game is
 * paused are deferred, and the pausing and resuming around ScreenStateReceiver and ImageViewer.
 * Players are read from the singleton's private fields, and their state from Robolectric's
 * MediaPlayer shadow. The setup writes a zip holding a.ogg and b.ogg. It also resets the channels,
 * the pause flags and the background list, which the singleton keeps between tests.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends GameTestCase {

	private final GGEMediaPlayer music = GGEMediaPlayer.getInstance();
	private ActivityController<GameActivity> game;

	@Before
	public void startTheGameWithItsExpansionFile() throws Exception {
		GameActivity.IS_EXTENSION_DOWNLOADED = true;
		GameActivity.mMainExpansionFile = new ZipResourceFile(writeObb(GameActivity.mExtFileSize, "a.ogg", "AAAA", "b.ogg", "BBBB").getPath());
		// Each file-descriptor source becomes "@" followed by its offset, so a zip entry is
		// identified by where its data starts in the file. source() below builds the same key.
		DataSource.setFileDescriptorTransform((fd, offset) -> "@" + offset);
		// Every source then has a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		for (int channel = 0; channel < 3; channel++) {
			music.release(channel);
			music.setVolume(channel, 0, 0);
		}
		for (String flag : new String[] {"mFirstChannelPaused", "mSecondChannelPaused", "mThirdChannelPaused"}) set(music, flag, false);
		((List<?>) get(GGEMediaPlayer.class, "musicThatWasStartedInBackground")).clear();
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	private MediaPlayer player(String name) throws Exception {
		return (MediaPlayer) get(music, name);
	}

	private static State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	private static DataSource source(String entry) throws Exception {
		try (AssetFileDescriptor afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(entry)) {
			return DataSource.toDataSource("@" + afd.getStartOffset());
		}
	}

	@Test
	public void playLoadsFromTheZipAndANewTrackReplacesTheChannelsPlayer() throws Exception {
		music.play(0, "a.ogg", true);
		assertEquals(State.STARTED, state(player("mFirstPlayer")));
		assertTrue(player("mFirstPlayer").isLooping());
		// As on a device, a call that the player's state does not allow throws.
		shadowOf(player("mFirstPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Passing this second play while the started player is set to throw shows that the channel
		// gets a new player for b.ogg instead of reusing the old one.
		music.play(0, "b.ogg", false);
		MediaPlayer second = player("mFirstPlayer");
		assertEquals(source("b.ogg"), shadowOf(second).getDataSource());
		assertEquals(State.STARTED, state(second));
		assertFalse(second.isLooping());
	}

	@Test
	public void withoutAnOpenZipTracksComeFromTheAssets() throws Exception {
		GameActivity.mMainExpansionFile = null;
		// With no zip open, the path names an asset.
		music.play(1, "BlamRes/watermark.png", false);
		assertEquals(State.STARTED, state(player("mSecondPlayer")));
	}

	@Test
	public void volumeStopAndReleaseActOnTheirChannel() throws Exception {
		music.play(2, "a.ogg", false);
		music.play(1, "b.ogg", false);
		// Volume, stop and release act on channel 2 and leave channel 1's player started.
		music.setVolume(2, 0.25f, 0.25f);
		assertEquals(0.25f, shadowOf(player("mThirdPlayer")).getLeftVolume(), 0);
		music.stop(2);
		assertEquals(State.STOPPED, state(player("mThirdPlayer")));
		assertEquals(State.STARTED, state(player("mSecondPlayer")));
		music.release(2);
		// release leaves the channel's field null.
		assertNull(player("mThirdPlayer"));
		music.play(1, "", false);
		assertNull(player("mSecondPlayer"));
	}

	@Test
	public void requestsInTheBackgroundReplayTheLatestWithItsVolume() throws Exception {
		// While the game is paused, play requests make no player. Resume replays only the latest
		// request, b.ogg, with the 0.5 volume set before it.
		game.pause();
		music.setVolume(1, 0.5f, 0.5f);
		music.play(1, "a.ogg", true);
		music.play(1, "b.ogg", false);
		assertNull(player("mSecondPlayer"));
		game.resume();
		MediaPlayer replayed = player("mSecondPlayer");
		assertEquals(source("b.ogg"), shadowOf(replayed).getDataSource());
		assertEquals(State.STARTED, state(replayed));
		assertEquals(0.5f, shadowOf(replayed).getLeftVolume(), 0);
	}

	@Test
	public void resumeRestartsOnlyWhatPausePaused() throws Exception {
		music.play(0, "a.ogg", false);
		music.pause(0);
		assertEquals(State.PAUSED, state(player("mFirstPlayer")));
		music.resume(0);
		assertEquals(State.STARTED, state(player("mFirstPlayer")));
		// Pause leaves a player that finished on its own as it is, so resume does not restart it.
		shadowOf(player("mFirstPlayer")).setState(State.PLAYBACK_COMPLETED);
		music.pause(0);
		music.resume(0);
		assertEquals(State.PLAYBACK_COMPLETED, state(player("mFirstPlayer")));
	}

	private ActivityController<ImageViewer> viewImage(String name) {
		Intent intent = new Intent(context(), ImageViewer.class);
		if (name != null) intent.putExtra("imageName", name);
		ActivityController<ImageViewer> viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup();
		// Drains the work that the viewer posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	@Test
	public void imageViewerShowsTheImageInsideTheEdgesAndATapCloses() {
		GameActivity.mMainExpansionFile = null;
		ImageViewer viewer = viewImage("BlamRes/watermark.png").get();
		ViewGroup content = viewer.findViewById(android.R.id.content);
		ImageView image = (ImageView) ((RelativeLayout) content.getChildAt(0)).getChildAt(0);
		assertNotNull(image.getDrawable());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// The image is 100 pixels narrower than the screen, with 50-pixel top and left margins, so
		// 50 pixels show on each side horizontally.
		assertEquals(viewer.getResources().getDisplayMetrics().widthPixels - 100, params.width);
		assertEquals(50, params.topMargin);
		assertEquals(50, params.leftMargin);
		image.performClick();
		assertTrue(viewer.isFinishing());
		// Without an imageName extra, the viewer finishes at once.
		assertTrue(viewImage(null).get().isFinishing());
	}

	@Test
	public void imageViewerPausesMusicAndResumesItUnlessTheScreenIsLocked() throws Exception {
		music.play(0, "a.ogg", true);
		ActivityController<ImageViewer> viewer = viewImage("a.ogg");
		viewer.pause();
		assertEquals(State.PAUSED, state(player("mFirstPlayer")));
		KeyguardManager keyguard = context().getSystemService(KeyguardManager.class);
		// While the keyguard is locked, neither the viewer's resume nor a user-present broadcast
		// restarts the music. Only the broadcast after unlocking does.
		shadowOf(keyguard).setKeyguardLocked(true);
		viewer.resume();
		assertEquals(State.PAUSED, state(player("mFirstPlayer")));
		new ScreenStateReceiver().onReceive(viewer.get(), new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(State.PAUSED, state(player("mFirstPlayer")));
		shadowOf(keyguard).setKeyguardLocked(false);
		new ScreenStateReceiver().onReceive(viewer.get(), new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(State.STARTED, state(player("mFirstPlayer")));
	}

	@Test
	public void leavingTheAppFromTheImageViewerPausesTheGame() throws Exception {
		PausedView view = new PausedView(game.get());
		set(game.get(), "mGLView", view);
		ActivityController<ImageViewer> viewer = viewImage("a.ogg");
		viewer.pause();
		// Before the process list is set, the viewer's pause leaves the game view running.
		assertFalse(view.paused);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.pid = android.os.Process.myPid();
		// A cached importance counts as background, so the viewer's next pause has the game view
		// paused.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(context().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		viewer.resume().pause();
		assertTrue(view.paused);
	}

	/**
	 * Records onPause instead of calling GLSurfaceView's own, so the test can see whether the game
	 * was paused.
	 */
	static class PausedView extends GGEGLSurfaceView {
		boolean paused = false;

		PausedView(Context context) {
			super(context);
		}

		@Override
		public void onPause() {
			paused = true;
		}
	}

	@Test
	public void userPresentResumesTheMusicOfTheVisibleGame() throws Exception {
		music.play(0, "a.ogg", true);
		music.pause(0);
		// With the game visible, a user-present broadcast restarts the paused channel.
		new ScreenStateReceiver().onReceive(game.get(), new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(State.STARTED, state(player("mFirstPlayer")));
	}
}
