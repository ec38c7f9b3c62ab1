package com.pelvotia.gamelib;

/**
 * Java side of the engine's JNI bridge: the calls that the Java code makes into the native engine.
 */
public class GGEGameLib {

	static {
		// Runs on first use of this class; if the library can't load, class initialization fails
		// and no native call works.
		System.loadLibrary("gge");
	}

	public static native void onSurfaceCreated();

	public static native void onSurfaceChanged(int width, int height);

	public static native void onDrawFrame();

	public static native void onMainMenuTap();

	/**
	 * productID is null when the purchase could not start for want of a connection.
	 */
	public static native void onBuyFailed(String productID);

	public static native void onVideoEnd();

	/**
	 * The engine runs on the GL thread, so the main-menu call is queued there.
	 */
	public static void onLibMainMenuTap(GGEGLSurfaceView.GLThread glThread) {
		// Queuing keeps the native call off the caller's thread; calling onMainMenuTap directly
		// from the UI thread would race the renderer.
		glThread.queueEvent(new Runnable() {
			@Override
			public void run() {
				onMainMenuTap();
			}
		});
	}
}
