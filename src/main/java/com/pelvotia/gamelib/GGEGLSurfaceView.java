package com.pelvotia.gamelib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game view: its renderer hands the surface and frame calls to the engine.
 */
public class GGEGLSurfaceView extends GLSurfaceView {

	/** Handed to the engine, which queues its calls on this view's GL thread through it. */
	public final GLThread mGLThread = new GLThread();

	/**
	 * The renderer must be set once, here, before the view is attached; setting it starts the GL
	 * thread that runs the callbacks below.
	 */
	public GGEGLSurfaceView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GGEGameLib.onSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GGEGameLib.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GGEGameLib.onDrawFrame();
			}
		});
	}

	/**
	 * An inner class, so each instance queues onto the view that made it.
	 */
	public class GLThread {
		public void queueEvent(Runnable r) {
			GGEGLSurfaceView.this.queueEvent(r);
		}
	}
}
