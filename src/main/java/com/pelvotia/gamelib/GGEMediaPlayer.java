/*
 * Plays music on three independent channels, numbered 0 to 2, through Android MediaPlayer, from
 * one shared instance. Each channel keeps its own player, asset path, loop flag, paused flag and
 * remembered volume. When the game activity is visible, play() goes to the per-channel method.
 * That method stores the path and loop flag and then runs the channel's loading runnable. When the
 * activity is hidden, play() queues a TrackInfo per channel instead, and
 * playMusicThatWasStartedInBackground() later replays the queue and reapplies the saved volumes.
 * Audio comes from the main expansion file when extension files are enabled, and otherwise from
 * the app's assets.
 */
package com.pelvotia.gamelib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GGEMediaPlayer {
	/**
	 * Used by stop, resume, pause and release to log player state errors; load failures in the
	 * channel runnables log under a separate tag.
	 */
	private static final String TAG = "GGEMediaPlayer";

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static final GGEMediaPlayer instance = new GGEMediaPlayer();

	/**
	 * Channel 0 state. th1 reads the path and loop flag when it loads, resume() checks the paused
	 * flag, and background-queued tracks carry the volume.
	 */
	private MediaPlayer mFirstPlayer = null;
	private String mFirstChannelPath;
	private boolean mFirstChannelLooped = false;
	private boolean mFirstChannelPaused = false;
	/**
	 * Holds only the left value last passed to setVolume, and starts at 0.
	 */
	private float mFirstChannelVolume = 0;

	/**
	 * Channel 1 state, laid out like channel 0 and used by th2 and by case 1 of each switch.
	 */
	private MediaPlayer mSecondPlayer = null;
	private String mSecondChannelPath;
	private boolean mSecondChannelLooped = false;
	private boolean mSecondChannelPaused = false;
	private float mSecondChannelVolume = 0;

	/**
	 * Channel 2 state, used by th3 and by case 2 of each switch.
	 */
	private MediaPlayer mThirdPlayer = null;
	private String mThirdChannelPath;
	private boolean mThirdChannelLooped = false;
	private boolean mThirdChannelPaused = false;
	private float mThirdChannelVolume = 0;

	private GGEMediaPlayer() {
	}

	public static GGEMediaPlayer getInstance() {
		return instance;
	}

	/**
	 * Loads mFirstChannelPath into a fresh MediaPlayer and starts it. playFirstChannel calls run()
	 * on this Thread directly, so the body executes on the caller's thread.
	 */
	final Thread th1 = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				// The previous player is released before a new one replaces it, as on channels 1
				// and 2.
				if (mFirstPlayer != null) {
					mFirstPlayer.release();
				}
				mFirstPlayer = new MediaPlayer();

				// Starts as null so the finally block closes a descriptor only if one was actually
				// opened.
				AssetFileDescriptor afd = null;
				try {
					// The expansion file is used only when extension files are enabled and the
					// main expansion file is present; otherwise the path is opened from the app's
					// assets.
					if (GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null) {
						afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(mFirstChannelPath);
					} else {
						afd = GameActivity.getInstance().getAssets().openFd(mFirstChannelPath);
					}
					// The offset and length pick the track's bytes out of the descriptor, which
					// can point into a larger packed file.
					mFirstPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// prepare() is synchronous and returns only once the player is ready to start.
					mFirstPlayer.prepare();
				}
				catch(Exception e){
					// A load error is only logged, and execution goes on to setLooping and start;
					// any exception those throw is caught by the outer handler.
					Log.v("BLAM_DEBUG", String.format("BlamMediaPlayer: error loading %1$s: %2$s", mFirstChannelPath, e));
				}
				finally {
					if(afd != null) afd.close();
				}

				// Reads the loop flag that playFirstChannel stored just before calling run().
				mFirstPlayer.setLooping(mFirstChannelLooped);
				mFirstPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Does the same for channel 1, using mSecondChannelPath and mSecondChannelLooped.
	 */
	final Thread th2 = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				if (mSecondPlayer != null) {
					mSecondPlayer.release();
				}
				mSecondPlayer = new MediaPlayer();

				AssetFileDescriptor afd = null;
				try {
					if (GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null) {
						afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(mSecondChannelPath);
					} else {
						afd = GameActivity.getInstance().getAssets().openFd(mSecondChannelPath);
					}
					mSecondPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mSecondPlayer.prepare();
				}
				catch(Exception e){
					Log.v("BLAM_DEBUG", String.format("BlamMediaPlayer: error loading %1$s: %2$s", mSecondChannelPath, e));
				}
				finally {
					if(afd != null) afd.close();
				}

				mSecondPlayer.setLooping(mSecondChannelLooped);
				mSecondPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Does the same for channel 2, using mThirdChannelPath and mThirdChannelLooped.
	 */
	final Thread th3 = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				if (mThirdPlayer != null)
					mThirdPlayer.release();
				mThirdPlayer = new MediaPlayer();

				AssetFileDescriptor afd = null;
				try {
					if (GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null) {
						afd = GameActivity.mMainExpansionFile.getAssetFileDescriptor(mThirdChannelPath);
					} else {
						afd = GameActivity.getInstance().getAssets().openFd(mThirdChannelPath);
					}
					mThirdPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					mThirdPlayer.prepare();
				}
				catch(Exception e){
					Log.v("BLAM_DEBUG", String.format("BlamMediaPlayer: error loading %1$s: %2$s", mThirdChannelPath, e));
				}
				finally {
					if(afd != null) afd.close();
				}

				mThirdPlayer.setLooping(mThirdChannelLooped);
				mThirdPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * The two branches treat an empty path differently. For example, play(1, "", false) while the
	 * activity is hidden does nothing, but while it is visible it releases channel 1 through
	 * playSecondChannel.
	 */
	public void play(int playerNumber, String path, boolean bLoops){
		if (!GameActivity.getInstance().isVisible()){
			if (path == null || path.equals("")) return;

			// Captures the channel, path, loop flag and the channel's current remembered volume,
			// so the replay can restore the volume as well.
			final TrackInfo ts = new TrackInfo();
			ts.playerNumber = playerNumber;
			ts.path = path;
			ts.bLoops = bLoops;

			// A playerNumber outside 0 to 2 keeps volume 0 and is still queued; on replay, the
			// visible branch ignores it.
			switch(playerNumber){
				case 0:
					ts.volume = mFirstChannelVolume;
					break;
				case 1:
					ts.volume = mSecondChannelVolume;
					break;
				case 2:
					ts.volume = mThirdChannelVolume;
					break;
			}

			// TrackInfo equality compares only the channel number, so a later request replaces the
			// channel's queued entry and the latest one is played.
			int queued = musicThatWasStartedInBackground.indexOf(ts);
			if (queued >= 0) musicThatWasStartedInBackground.set(queued, ts);
			else musicThatWasStartedInBackground.add(ts);


		}else{
			// A channel number outside 0 to 2 matches no case and does nothing.
			switch(playerNumber){
				case 0:
					this.playFirstChannel(path, bLoops);
					break;
				case 1:
					this.playSecondChannel(path, bLoops);
					break;
				case 2:
					this.playThirdChannel(path, bLoops);
					break;
			}

		}

	}
	
	/**
	 * The path and loop flag must be stored before th1 runs, because th1 reads them from these
	 * fields rather than from parameters.
	 */
	public void playFirstChannel(String firstChPath, boolean bLoops){
        mFirstChannelPath = firstChPath;
        mFirstChannelLooped = bLoops;
	
		if (th1.isInterrupted()) th1.interrupt();

		// A null or empty path stops the channel by releasing its player instead of loading
		// anything.
		if (mFirstChannelPath == null || mFirstChannelPath.equals("")) {
            release(0);
			return;
		}

        // run() executes synchronously, so this method returns only after the load, prepare and
        // start have finished or failed.
        th1.run();
    }

	/**
	 * Channel 1 counterpart of playFirstChannel, driving th2 and releasing channel 1 on an empty
	 * path.
	 */
	public void playSecondChannel(String secondChPath, boolean bLoops){
        mSecondChannelPath = secondChPath;
        mSecondChannelLooped = bLoops;

		if (th2.isInterrupted()) th2.interrupt();

		if (mSecondChannelPath == null || mSecondChannelPath.equals("")) {
            release(1);
			return;
		}

        th2.run();
    }

	/**
	 * Channel 2 counterpart of playFirstChannel, driving th3 and releasing channel 2 on an empty
	 * path.
	 */
	public void playThirdChannel(String thirdChPath, boolean bLoops){
        mThirdChannelPath = thirdChPath;
        mThirdChannelLooped = bLoops;

		if (th3.isInterrupted()) th3.interrupt();

		if (mThirdChannelPath == null || mThirdChannelPath.equals("")) {
            release(2);
			return;
		}

        th3.run();
    }
	
	/**
	 * A live player gets both values, but only the left one is remembered, and queued tracks
	 * reapply it to both sides. For example, setVolume(0, 0.3f, 0.8f) plays at 0.3/0.8 now, but a
	 * later background replay uses 0.3/0.3. The value is stored even when the channel has no
	 * player.
	 */
	public void setVolume(int playerNumber, float fLeftVolume, float fRightVolume) {
        switch(playerNumber){
            case 0:
                if (mFirstPlayer != null)
                    mFirstPlayer.setVolume(fLeftVolume, fRightVolume);
                mFirstChannelVolume = fLeftVolume;
                break;
            case 1:
                if (mSecondPlayer != null)
                    mSecondPlayer.setVolume(fLeftVolume, fRightVolume);
                mSecondChannelVolume = fLeftVolume;
                break;
            case 2:
                if (mThirdPlayer != null)
                    mThirdPlayer.setVolume(fLeftVolume, fRightVolume);
                mThirdChannelVolume = fLeftVolume;
                break;
        }
	}

	/**
	 * IllegalStateException from a player in the wrong state is logged and ignored. Stop does not
	 * set the paused flag, so resume() will not restart a stopped channel.
	 */
	public void stop(int playerNumber) {
        try{
            switch(playerNumber){
                case 0:
                    if (mFirstPlayer != null) mFirstPlayer.stop();
                    break;
                case 1:
                    if (mSecondPlayer != null) mSecondPlayer.stop();
                    break;
                case 2:
                    if (mThirdPlayer != null) mThirdPlayer.stop();
                    break;
            }
		}catch(IllegalStateException e){
			Log.d(TAG, "stop("+playerNumber+") "+ e.getMessage());
		}
	}
	
	/**
	 * Restarts a channel only if pause() marked it as paused, and clears the flag in every case so
	 * a second resume does nothing.
	 */
	public void resume(int playerNumber) {
        try{
            switch(playerNumber){
                case 0:
                    if (mFirstPlayer != null) {
                        if (mFirstChannelPaused) mFirstPlayer.start();
                    }
                    mFirstChannelPaused = false;
                    break;
                case 1:
                    if (mSecondPlayer != null) {
                        if (mSecondChannelPaused) mSecondPlayer.start();
                    }
                    mSecondChannelPaused = false;
                    break;
                case 2:
                    if (mThirdPlayer != null) {
                        if (mThirdChannelPaused) mThirdPlayer.start();
                    }
                    mThirdChannelPaused = false;
                    break;
            }
		}catch(IllegalStateException e){
			Log.d(TAG, "resume("+playerNumber+") "+ e.getMessage());
		}
	}
	
	/**
	 * The paused flag is set only when a playing player was paused, so a later resume() does not
	 * restart a player that was stopped or finished.
	 */
	public void pause(int playerNumber) {
        try{
            switch(playerNumber){
                case 0:
                    if (mFirstPlayer != null) {
                        // Skipping a player that is not playing avoids pausing a stopped or
                        // finished one and marking it for resume.
                        if (mFirstPlayer.isPlaying()) {
                            mFirstPlayer.pause();
                            mFirstChannelPaused = true;
                        }
                    }
                    break;
                case 1:
                    if (mSecondPlayer != null) {
                        if (mSecondPlayer.isPlaying()) {
                            mSecondPlayer.pause();
                            mSecondChannelPaused = true;
                        }
                    }
                    break;
                case 2:
                    if (mThirdPlayer != null) {
                        if (mThirdPlayer.isPlaying()) {
                            mThirdPlayer.pause();
                            mThirdChannelPaused = true;
                        }
                    }
                    break;
            }
        }catch(IllegalStateException e){
			Log.d(TAG, "pause("+playerNumber+") "+ e.getMessage());
		}
	}
	
	/**
	 * Setting the field to null makes stop, pause, resume and setVolume skip the channel until a
	 * later play creates a new player.
	 */
	public void release(int playerNumber) {
        try{
            switch(playerNumber){
                case 0:
                    if (mFirstPlayer != null) mFirstPlayer.release();
                    mFirstPlayer = null;
                    th1.interrupt();
                    break;
                case 1:
                    if (mSecondPlayer != null) mSecondPlayer.release();
                    mSecondPlayer = null;
                    th2.interrupt();
                    break;
                case 2:
                    if (mThirdPlayer != null) mThirdPlayer.release();
                    mThirdPlayer = null;
                    th3.interrupt();
                    break;
            }
        }catch(IllegalStateException e){
			Log.d(TAG, "release("+playerNumber+") "+ e.getMessage());
		}
	}

    /**
     * Holds the tracks requested while the activity was hidden. It is static and shared, and
     * because TrackInfo equality compares only the channel, play() keeps at most one entry per
     * channel.
     */
    private static final List<TrackInfo> musicThatWasStartedInBackground = new ArrayList<TrackInfo>();

    /**
     * Replays each queued track, then applies the saved volume. Each entry leaves the queue before
     * play(), so an activity that is still not visible queues it again.
     */
    public void playMusicThatWasStartedInBackground(){
        if (!musicThatWasStartedInBackground.isEmpty()){
            // Iterates over a copy because each entry is removed, and play() may add it back if
            // the activity is still hidden.
            for (TrackInfo ts : new ArrayList<TrackInfo>(musicThatWasStartedInBackground)){
                musicThatWasStartedInBackground.remove(ts);
                play(ts.playerNumber, ts.path, ts.bLoops);
                // Runs after play() so that the player just created for the channel gets the saved
                // volume.
                setVolume(ts.playerNumber, ts.volume, ts.volume);
            }
        }
    }

    /**
     * Records one queued request: its channel, path, loop flag and the volume the channel had when
     * it was queued.
     */
    private class TrackInfo{

        public int playerNumber = -1;
        public String path = "";
        public boolean bLoops = false;
        public float volume = 0;

        /**
         * Compares only playerNumber, which is what indexOf in play() and remove in the replay
         * loop rely on. The argument is cast without a type check.
         */
        @Override
        public boolean equals(Object obj){
            TrackInfo other = (TrackInfo) obj;
            return (this.playerNumber == other.playerNumber);
        }
    }

}
