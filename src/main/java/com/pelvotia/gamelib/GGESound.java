/*
 * Wraps one AudioTrack for a single sound effect. The constructor picks an 8- or 16-bit format, a
 * mono or stereo channel mask, static mode for looping sounds and stream mode otherwise, and works
 * out the frame count. play() rewinds the track by stopping it, then sets loop points over the
 * whole buffer before starting. If construction fails, the track stays null and every method does
 * nothing.
 */
package com.pelvotia.gamelib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class GGESound {
    private AudioTrack mAudioTrack;
    private boolean mLoops;
    /**
     * Used as the loop end point in play() and as the end limit in isPlaying().
     */
    private int mFrameCount;

    public GGESound(int nSampleRate, int nChannels, int nBitsPerSample, int nBufferSize, boolean bLoops) {
        mLoops = bLoops;
        // The buffer size is in bytes. Each 16-bit sample takes two bytes and a frame holds one
        // sample per channel, so a 4096-byte 16-bit stereo buffer gives 1024 frames.
        mFrameCount = nBufferSize / nChannels;

        // Any bit depth other than 16 is treated as 8-bit.
        int nFormat = AudioFormat.ENCODING_PCM_8BIT;
        if (nBitsPerSample == 16) {
            nFormat = AudioFormat.ENCODING_PCM_16BIT;
            mFrameCount /= 2;
        }

        try {
            // Any channel count other than 2 is played as mono.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate,
                    nChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                    nFormat, nBufferSize, mLoops ? AudioTrack.MODE_STATIC : AudioTrack.MODE_STREAM);
        } catch (Exception e) {
        }
    }

    public void writeSamples(byte[] audioData, int nSize) {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
            mAudioTrack.write(audioData, 0, nSize);
    }

    public void setVolume(float fLeftVolume, float fRightVolume) {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
            mAudioTrack.setStereoVolume(fLeftVolume, fRightVolume);
    }

    /**
     * Sets the playback rate in Hz. Unlike the other methods, this only checks that the track is
     * not null, not that it was initialized.
     */
    public void setPitch(int nPitch) {
        if (mAudioTrack != null)
            mAudioTrack.setPlaybackRate(nPitch);
    }

    public void play() {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            // Stopping first resets playback, so the new loop points apply from frame 0. A loop
            // count of -1 repeats without end, and 0 plays once.
            mAudioTrack.stop();
            if (mLoops) mAudioTrack.setLoopPoints(0, mFrameCount, -1);
            else mAudioTrack.setLoopPoints(0, mFrameCount, 0);
            mAudioTrack.play();
        }
    }

    public void stop() {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.stop();
        }
    }

    public void pause() {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.pause();
        }
    }

    public void release() {
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            // Flushing drops any data not yet played before the track is stopped and released.
            mAudioTrack.flush();
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }

    /**
     * Counts as playing until the playback head reaches the end of the frame count.
     */
    public boolean isPlaying() {
        return (mAudioTrack != null &&
                mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED &&
                mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING &&
                mAudioTrack.getPlaybackHeadPosition() < mFrameCount);
    }
}
