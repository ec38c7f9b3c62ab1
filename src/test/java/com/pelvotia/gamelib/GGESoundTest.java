/*
 * Checks GGESound's loop points and its end of playback on Robolectric's AudioTrack, through a
 * shadow that records what setLoopPoints received.
 */
package com.pelvotia.gamelib;

import static org.junit.Assert.*;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GGESoundTest.LoopPoints.class)
public class GGESoundTest {

	/** Keeps the loop points that a track was given, which a device's AudioTrack does not show. */
	@Implements(AudioTrack.class)
	public static class LoopPoints extends ShadowAudioTrack {
		int end = -1;
		int count;

		@Implementation
		protected int setLoopPoints(int startInFrames, int endInFrames, int loopCount) {
			// Only the end frame and the loop count are kept; the start frame is not checked.
			end = endInFrames;
			count = loopCount;
			return AudioTrack.SUCCESS;
		}
	}

	private static LoopPoints track(GGESound sound) throws Exception {
		return Shadow.extract(GameTestCase.get(sound, "mAudioTrack"));
	}

	@Test
	public void loopingSoundsLoopOverTheirWholeBuffer() throws Exception {
		GGESound stereo16 = new GGESound(44100, 2, 16, 4096, true);
		stereo16.writeSamples(new byte[4096], 4096);
		stereo16.play();
		// 16-bit stereo takes 4 bytes a frame, so 4096 bytes are 1024 frames. A count of -1 loops
		// forever.
		assertEquals(1024, track(stereo16).end);
		assertEquals(-1, track(stereo16).count);
		GGESound mono8 = new GGESound(22050, 1, 8, 4096, false);
		mono8.play();
		// 8-bit mono takes 1 byte a frame, so 4096 bytes are 4096 frames. A sound that does not
		// loop gets count 0.
		assertEquals(4096, track(mono8).end);
		assertEquals(0, track(mono8).count);
	}

	@Test
	public void aSoundPlaysUntilItsLastFrame() throws Exception {
		GGESound mono16 = new GGESound(44100, 1, 16, 4096, false);
		mono16.setVolume(0.5f, 0.5f);
		mono16.play();
		mono16.writeSamples(new byte[3000], 3000);
		assertTrue(mono16.isPlaying());
		// 16-bit mono takes 2 bytes a frame. After 3000 bytes the sound is still playing. The 1096
		// more bytes fill the 4096-byte buffer's 2048 frames, so it stops.
		mono16.writeSamples(new byte[1096], 1096);
		assertFalse(mono16.isPlaying());
		mono16.play();
		mono16.pause();
		assertFalse(mono16.isPlaying());
		mono16.release();
	}
}
