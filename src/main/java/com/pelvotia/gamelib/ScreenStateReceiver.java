/*
 * When the screen is unlocked (the user-present broadcast), this receiver resumes whatever was
 * playing for the activity whose context received it. It resumes the game's music if the game is
 * visible, restarts the video in the live video player, or resumes the game's music from the image
 * viewer.
 */
package com.pelvotia.gamelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(intent.getAction())) {
            // The simple class name of the receiving context decides the branch, so a match only
            // happens when that context is one of these activities.
            String activity = context.getClass().getSimpleName();
            if(activity.equalsIgnoreCase(GameActivity.getInstance().getClassSimpleName())) {
                if(GameActivity.getInstance().isVisible()) {
                    GameActivity.getInstance().resumeMusic();
                }
            }
            else if(activity.equals(VideoPlayer.class.getSimpleName())) {
                // The instance is null once the player has been destroyed, because onDestroy
                // clears it.
                if(VideoPlayer.getInstance() != null) {
                    VideoPlayer.getInstance().resumeVideo();
                }
            }
            else if(activity.equals(ImageViewer.class.getSimpleName())) {
                if(ImageViewer.getInstance() != null) {
                	// From the ImageViewer the music only resumes here if the game does not report the screen as locked.
                	if(!GameActivity.getInstance().isScreenLocked()) {
                		GameActivity.getInstance().resumeMusic();
                	}
                }
            }
        }
    }

}
