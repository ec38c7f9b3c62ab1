/*
 * Shows one full-screen image, named by the "imageName" intent extra, inside a 50-pixel border,
 * and closes on any tap. The image is loaded in a Runnable posted to a shared Handler, from the
 * main expansion file when extension files are enabled and otherwise from assets. Its lifecycle
 * stays in step with GameActivity. onResume marks the viewer as shown, registers a user-present
 * receiver and resumes music unless the screen is locked. onPause reverses these steps and also
 * pauses the game when the whole application is in the background.
 */
package com.pelvotia.gamelib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class ImageViewer extends Activity implements View.OnClickListener {

    private ScreenStateReceiver mScreenStateReceiver;
    /**
     * Set to the most recently created viewer; getInstance() returns it.
     */
    private static ImageViewer mInstance;
    private static Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        RelativeLayout rl = new RelativeLayout(this);
        rl.setOnClickListener(this);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("imageName")) {
            final ImageView im = new ImageView(this);
            final String imageName = extras.getString("imageName");

            // Loading is posted rather than done inline, so it runs after onCreate has set up the
            // layout.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (im != null) {
                        im.setOnClickListener(ImageViewer.this);
                        InputStream ims = null;
                        try {
                            if (GameActivity.USE_EXTENSION_FILES && GameActivity.mMainExpansionFile != null) {
                                ims = GameActivity.mMainExpansionFile.getInputStream(imageName);
                            } else {
                                ims = getAssets().open(imageName);
                            }
                            // Without an image stream the view is left as it is
                            if (ims == null) {
                                return;
                            }
                            im.setImageDrawable(Drawable.createFromStream(ims, null));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (ims != null)
                                try {
                                    ims.close();
                                } catch (IOException e) {
                                }
                        }

                        // FIT_XY stretches the image to fill the view, without keeping its aspect
                        // ratio.
                        im.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
            });

            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // For example, a 1080x1920 display gives a 980x1820 view at left 50 and top 50, which
            // leaves a 50-pixel border on every side.
            params.width = dm.widthPixels - 100;
            params.height = dm.heightPixels - 100;
            params.topMargin = 50;
            params.leftMargin = 50;

            im.setLayoutParams(params);

            rl.addView(im);

            setContentView(rl);
        } else {
            // Without an image name, nothing is shown and the activity closes at once.
            finish();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterScreenBroadcastReceiver();
        GameActivity.getInstance().setImageViewerShow(false);
        GameActivity.getInstance().pauseMusic();
        // The background state is recalculated first so that isApplicationInBackground() on the
        // next line reflects this pause.
        GameActivity.checkIsApplicationInBackground();
        if (GameActivity.isApplicationInBackground())
            GameActivity.getInstance().pauseBfg();

        // Applies the fade animation when the viewer leaves the screen, matching the one in
        // onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameActivity.getInstance().setImageViewerShow(true);
        registerScreenBroadcastReceiver();
        // Music is left paused while the screen is locked.
        if (!GameActivity.getInstance().isScreenLocked())
            GameActivity.getInstance().resumeMusic();
    }

    @Override
    public void onClick(View v) {
        // Both the image and the backdrop use this listener, so a tap anywhere closes the viewer.
        GameActivity.getInstance().setImageViewerShow(false);
        finish();
    }

    private void registerScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // A new receiver is created on each resume, and onPause unregisters it.
        mScreenStateReceiver = new ScreenStateReceiver();
        registerReceiver(mScreenStateReceiver, filter);
    }

    private void unRegisterScreenBroadcastReceiver() {
        if (mScreenStateReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is ignored here.
                unregisterReceiver(mScreenStateReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * May return a viewer that has already finished, or null if none has been created.
     */
    public static ImageViewer getInstance() {
        return mInstance;
    }

}
