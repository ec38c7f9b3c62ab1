/*
 * Robolectric tests of the VideoPlayer activity. Each test first sets up a GameActivity, then
 * launches VideoPlayer with intent extras and checks its BlamVideoView through Robolectric's video
 * shadow. Callbacks the real media stack would fire are fired by hand through the listeners the
 * shadow recorded. Each test that ends the video also counts "onVideoEnd" log lines under the tag
 * "GGE", so it checks that the end is reported exactly once.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest extends GameTestCase {

	private VideoPlayer player;

	@Before
	public void startTheGame() {
		// A static flag, so it has to be set before setup builds the activity; VideoPlayer relies
		// on a started GameActivity, as the relaunch test shows by clearing mInstance.
		GameActivity.IS_EXTENSION_DOWNLOADED = true;
		Robolectric.buildActivity(GameActivity.class).setup();
	}

	private VideoPlayer play(Intent extras) {
		Intent intent = new Intent(context(), VideoPlayer.class).putExtras(extras);
		return player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
	}

	private BlamVideoView videoView() {
		return (BlamVideoView) find(player.findViewById(android.R.id.content), BlamVideoView.class, null);
	}

	/**
	 * Depth-first, parent before children, and returns the first match. A null text matches any
	 * view of the type. A non-null text casts the view to TextView, so type must then be TextView
	 * or a subclass. With "" it finds the first TextView that is still empty, such as the subtitle
	 * box before any subtitle shows.
	 */
	private static View find(View view, Class<?> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static long videoEnds() {
		// Counts every matching log line, so two end reports would give 2 and fail the
		// assertEquals(1, ...) checks.
		return ShadowLog.getLogsForTag("GGE").stream().filter(log -> log.msg.startsWith("onVideoEnd")).count();
	}

	@Test
	public void playsTheExpansionVideoInItsBoxAndTheSkipTextEndsItOnce() {
		play(new Intent().putExtra("videoName", "movies/intro.mp4").putExtra("x", 10).putExtra("y", 20)
				.putExtra("w", 300).putExtra("h", 200).putExtra("skipText", "Skip"));
		ShadowVideoView video = shadowOf(videoView());
		// Of "movies/intro.mp4", only the file name "intro.mp4" appears in the provider URI; the
		// folder part is dropped.
		assertEquals("content://com.pelvotia.gamelib.provider.VideoProvider/intro.mp4", video.getVideoURIString());
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) ((View) videoView().getParent()).getLayoutParams();
		assertEquals(10, box.leftMargin);
		assertEquals(20, box.topMargin);
		assertEquals(300, box.width);
		assertEquals(200, box.height);
		find(player.findViewById(android.R.id.content), TextView.class, "Skip").performClick();
		assertTrue(player.isFinishing());
		assertEquals(1, videoEnds());
	}

	@Test
	public void subtitlesShowFromTheirStartToTheirEnd() {
		ArrayList<VideoSubtitle> subtitles = new ArrayList<VideoSubtitle>();
		subtitles.add(new VideoSubtitle("Hello", 1.0f, 2.5f));
		play(new Intent().putExtra("videoName", "intro").putParcelableArrayListExtra("subtitles", subtitles));
		TextView box = (TextView) find(player.findViewById(android.R.id.content), TextView.class, "");
		// Subtitle times are in seconds: idling 1000 ms reaches the 1.0 s start, and the next 1500
		// ms reaches the 2.5 s end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("Hello", box.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("", box.getText().toString());
	}

	@Test
	public void completionEndsTheVideoOnceAtFullVolumeByDefaultAndBackIsSwallowed() {
		play(new Intent().putExtra("videoName", "intro"));
		MediaPlayer mediaPlayer = new MediaPlayer();
		shadowOf(videoView()).getOnPreparedListener().onPrepared(mediaPlayer);
		// No "volume" extra was given, so the player sets the left volume to 1.0.
		assertEquals(1.0f, shadowOf(mediaPlayer).getLeftVolume(), 0);
		// onKeyDown returning true means the back press was consumed, and the activity keeps
		// playing instead of finishing.
		assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(player.isFinishing());
		shadowOf(videoView()).getOnCompletionListener().onCompletion(mediaPlayer);
		assertTrue(player.isFinishing());
		assertEquals(1, videoEnds());
	}

	@Test
	public void anUnknownRawVideoEndsInOnErrorOnce() {
		GameActivity.USE_EXTENSION_FILES = false;
		play(new Intent().putExtra("videoName", "nosuchvideo").putExtra("volume", 50));
		// With expansion files off, the name is looked up as a raw resource. No raw resource is
		// named nosuchvideo, so the id is 0, and playing it reaches the error listener.
		assertEquals("android.resource://com.pelvotia.gamelib/raw/0", shadowOf(videoView()).getVideoURIString());
		assertTrue(shadowOf(videoView()).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertTrue(player.isFinishing());
		assertEquals(1, videoEnds());
	}

	@Test
	public void withoutTheGameItRelaunchesTheApp() throws Exception {
		set(GameActivity.class, "mInstance", null);
		play(new Intent().putExtra("videoName", "intro"));
		assertTrue(player.isFinishing());
		Intent relaunch = shadowOf(player).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), relaunch.getComponent().getClassName());
	}

	@Test
	public void userPresentResumesThePlayersVideo() {
		play(new Intent().putExtra("videoName", "intro"));
		videoView().pause();
		// The receiver is given the player itself as its context, and the paused video goes back
		// to START.
		new ScreenStateReceiver().onReceive(player, new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(ShadowVideoView.START, shadowOf(videoView()).getCurrentVideoState());
	}
}
