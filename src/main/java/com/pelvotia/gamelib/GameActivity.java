/*
 * Starts the game, or first opens ExtensionDownloader while the expansion zip is not marked as
 * downloaded. The two activities hand state to each other through public static flags. Once the
 * game starts, the screen holds a GGEGLSurfaceView whose renderer drives the native engine.
 * onResume and onPause work in pairs: the user-present receiver is registered and unregistered,
 * the three music channels are resumed and paused, and the GL view is resumed and paused. When the
 * whole process has left the foreground, onPause also saves the synced user data and stops
 * rendering.
 */
package com.pelvotia.gamelib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.util.List;

/**
 * The launcher activity. It hosts the game view, and first has ExtensionDownloader make sure the
 * expansion file is there.
 */
public class GameActivity extends Activity {

	/** Expansion file settings: the main file's version and its exact size in bytes. */
	public static boolean USE_EXTENSION_FILES = true;
	public static int mExtFileVersion = 1;
	/**
	 * 2097152 bytes is 2 × 1024 × 1024, which the player sees as 2.0 MB. The tests write the
	 * expansion file at exactly this size.
	 */
	public static long mExtFileSize = 2097152;
	/**
	 * Stays null until the zip is opened. MediaTest shows that music then comes from the app's
	 * assets.
	 */
	public static ZipResourceFile mMainExpansionFile = null;

	/**
	 * These flags are static, so ExtensionDownloader and this activity can read and set them
	 * across activity instances. GameTestCase resets each of them before a test.
	 */
	public static boolean IS_EXTENSION_DOWNLOADED = false;
	public static boolean STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
	public static boolean NEED_TO_START_GAME = false;
	public static boolean FORCED_CLOSE = false;
	public static boolean IS_GAME_STARTED = false;

	public static final String SUPPORTED_VIDEO_FORMAT = ".mp4";

	private static final String GAME_FULL = "GAME_FULL";

	/**
	 * Set in onCreate. checkIsApplicationInBackground dereferences it, so that check must not run
	 * before the first onCreate.
	 */
	private static GameActivity mInstance;
	/**
	 * Only checkIsApplicationInBackground refreshes this, so isApplicationInBackground reports the
	 * result of the last check.
	 */
	private static boolean mIsApplicationInBackground = false;

	private GGEGLSurfaceView mGLView;
	private ScreenStateReceiver mScreenStateReceiver;
	private boolean mIsVisible = false;
	private boolean mIsImageViewerShown = false;
	private boolean mIsVideoPlaying = false;

	public static GameActivity getInstance() {
		return mInstance;
	}

	/**
	 * The app's package name, which prefixes the video provider's authority.
	 */
	public static String getGameTitle() {
		// For com.pelvotia.gamelib.GameActivity this cuts at the last dot and returns
		// com.pelvotia.gamelib.
		String name = GameActivity.class.getName();
		return name.substring(0, name.lastIndexOf('.'));
	}

	/**
	 * Looks whether this app's process is still in the foreground.
	 */
	public static void checkIsApplicationInBackground() {
		ActivityManager am = (ActivityManager) mInstance.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// Starts as background and flips only for an entry that has this process's pid and
		// IMPORTANCE_FOREGROUND. A null list, or an importance such as IMPORTANCE_CACHED, leaves
		// it as background.
		mIsApplicationInBackground = true;
		if (processes == null) return;
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == Process.myPid()
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				mIsApplicationInBackground = false;
			}
		}
	}

	public static boolean isApplicationInBackground() {
		return mIsApplicationInBackground;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		WhisperSyncWrapper.getInstance().init(this);

		// In this branch no game view is built. The view appears later, in onResume, once
		// NEED_TO_START_GAME is set.
		if (USE_EXTENSION_FILES && !IS_EXTENSION_DOWNLOADED) {
			STARTED_TO_DOWNLOAD_EXTENSION_FILES = true;
			startActivity(new Intent(this, ExtensionDownloader.class));
		} else {
			startGame();
		}
	}

	private void startGame() {
		mGLView = new GGEGLSurfaceView(this);
		setContentView(mGLView);
		IS_GAME_STARTED = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returns before the receiver is registered. onPause still runs after finish, which is why
		// it checks the receiver for null.
		if (FORCED_CLOSE) {
			finish();
			return;
		}
		if (NEED_TO_START_GAME) {
			// Cleared before startGame so that a later resume does not build a second view.
			NEED_TO_START_GAME = false;
			startGame();
		}
		mIsVisible = true;

		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		mScreenStateReceiver = new ScreenStateReceiver();
		registerReceiver(mScreenStateReceiver, filter);

		// While the keyguard is up, the music stays paused. MediaTest shows ScreenStateReceiver
		// resuming it on ACTION_USER_PRESENT once the screen is unlocked.
		if (!isScreenLocked()) resumeMusic();
		GGEMediaPlayer.getInstance().playMusicThatWasStartedInBackground();
		if (mGLView != null) mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsVisible = false;
		if (mScreenStateReceiver != null) {
			unregisterReceiver(mScreenStateReceiver);
			mScreenStateReceiver = null;
		}
		pauseMusic();
		// User data is saved and rendering stopped only when the process as a whole is no longer
		// foreground. A pause while the process is still foreground skips both steps.
		checkIsApplicationInBackground();
		if (isApplicationInBackground()) {
			saveUserData();
			pauseBfg();
		}
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public boolean isScreenLocked() {
		return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	public void resumeMusic() {
		for (int channel = 0; channel < 3; channel++) GGEMediaPlayer.getInstance().resume(channel);
	}

	public void pauseMusic() {
		for (int channel = 0; channel < 3; channel++) GGEMediaPlayer.getInstance().pause(channel);
	}

	public String getClassSimpleName() {
		return getClass().getSimpleName();
	}

	public long getExtFileSize() {
		return mExtFileSize;
	}

	public boolean isGameFull() {
		// Reads the activity's private preferences, with false as the default. setKeyValue writes
		// to the same store, so setKeyValue("GAME_FULL", true) makes this return true.
		return getPreferences(MODE_PRIVATE).getBoolean(GAME_FULL, false);
	}

	public void setKeyValue(String key, boolean value) {
		getPreferences(MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	/**
	 * Has the launcher start the app again in a moment, then ends this process.
	 */
	public void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same launch intent. The
		// RTC alarm fires 100 ms later, after killProcess has ended this process.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
		Process.killProcess(Process.myPid());
	}

	public void setImageViewerShow(boolean shown) {
		mIsImageViewerShown = shown;
	}

	public void setVideoPlaying(boolean playing) {
		mIsVideoPlaying = playing;
	}

	public void onVideoEnd() {
		GGEGameLib.onVideoEnd();
	}

	/**
	 * Pauses game processing: the game view stops rendering until onResume.
	 */
	public void pauseBfg() {
		if (mGLView != null) mGLView.onPause();
	}

	public void saveUserData() {
		WhisperSyncWrapper.getInstance().saveData();
		WhisperSyncWrapper.getInstance().flush();
	}
}
