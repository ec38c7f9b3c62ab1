/*
 * This activity plays one video named in its launch extras, inside a pixel rectangle, with an
 * optional tappable skip label and timed subtitles, and tells the game when it ends. onCreate
 * reads the extras, builds two nested relative layouts, posts one show and one hide runnable per
 * subtitle on the subtitle view, then calls playVideo. playVideo turns the name into a provider or
 * raw-resource URI. Playback starts in onPrepared at the requested volume. Completion, error, a
 * tap on the skip label or any pause ends the activity through the overridden finish, which calls
 * back into the game.
 */
package com.pelvotia.gamelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, OnClickListener,
											OnPreparedListener, MediaPlayer.OnErrorListener {
		
	private static final String TAG = "VideoPlayer";
	
	/**
	 * This static handle lets the receiver and others reach the live player. onDestroy clears it
	 * only while it still points at this instance, so an older player being destroyed cannot clear
	 * a newer one.
	 */
	private static VideoPlayer mInstance;

	private BlamVideoView mVideoView;
	private String mFileName;
	private TextView mSkip;
	private TextView mSubtitleBox;
	private String mSkipText;
	private ArrayList<VideoSubtitle> mSubtitles = null;
	
	/** Cached Extras */
	private static Bundle mExtras;
	
	/**
	 * These hold the rectangle from the "x", "y", "w" and "h" extras, used as margins and size for
	 * both layouts. A missing extra reads as 0.
	 */
	private int mX = 0;
	private int mY = 0;
	private int mW = 0;
	private int mH = 0;
	/**
	 * The volume is a percentage. onPrepared divides it by 100, so 100 is full volume and 50 gives
	 * 0.5 on each channel.
	 */
	private int mVolume = 100;
	/**
	 * This is true below API 11. Together with a display exactly 600 pixels high, it selects 28sp
	 * text for the skip label and the subtitles.
	 */
	private boolean isGingerBreadOrLower =  Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	
    /**
     * These lists are filled only when subtitles exist. Entry i in each list belongs to subtitle
     * i.
     */
    private List<ShowSubtitleTask> mShowSubtitleTasks;
    private List<HideSubtitleTask> mHideSubtitleTasks;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mInstance = this;
        if(GameActivity.getInstance() == null || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // No running game or launched from history: restart the app through its launcher intent.
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // This is the overridden finish below, so if a game instance exists it still receives
            // onVideoEnd on this early exit.
            finish();
            return;
        }
        mExtras = getIntent().getExtras();
        if(mExtras!=null){
        	mFileName = mExtras.getString("videoName");
        	
        	mX = mExtras.getInt("x");
        	mY = mExtras.getInt("y");
        	mW = mExtras.getInt("w");
        	mH = mExtras.getInt("h");
        	// A missing "volume" extra keeps the default of 100.
        	mVolume = mExtras.getInt("volume", mVolume);
        	mSkipText = mExtras.getString("skipText");
        	
        	// The list stays null when the extra is absent, which skips all subtitle setup.
        	mSubtitles = mExtras.getParcelableArrayList("subtitles");
        }
        
        // With no name there is nothing to play, so the activity finishes at once and, through
        // finish, still reports the end to the game.
        if(mFileName==null || mFileName.equals("")){
        	finish();
        	return;
        }
        
        RelativeLayout MainLayout = new RelativeLayout(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = mY;
        params.leftMargin = mX;
        params.height = mH;
        params.width = mW;
        MainLayout.setLayoutParams(params);
        
        RelativeLayout MainVideoLayout = new RelativeLayout(this);
        LayoutParams MainVideoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        MainVideoLayoutParams.topMargin = mY;
        MainVideoLayoutParams.leftMargin = mX;
        MainVideoLayoutParams.height = mH;
        MainVideoLayoutParams.width = mW;
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // These metrics are used only for the 600-pixel-height check that picks text sizes.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);        
        
        mVideoView = new BlamVideoView(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        
        LayoutParams videoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        MainVideoLayout.addView(mVideoView, videoParams);
		
		// This resource string chooses the text size. A value other than the three tested ones
		// leaves the TextView's default size.
		final String screen_type = getResources().getString(R.string.screen_type);
        if (mSkipText != null && !mSkipText.equals("")) {
        	
        	mSkip = new TextView(this);
        	mSkip.setText(mSkipText);
        	mSkip.setOnClickListener(this);
        	
        	// The first matching branch wins. For example, a pre-Honeycomb device 600 pixels high
        	// gets 28sp whatever screen_type says.
        	if(isGingerBreadOrLower && displayMetrics.heightPixels==600)
        		mSkip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        	else if(screen_type.equals("phone"))
        		mSkip.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        	else if(screen_type.equals("7-inch-tablet"))
        		mSkip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        	else if(screen_type.equals("10-inch-tablet"))
        		mSkip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        	
        	RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	skipParams.topMargin = 10;
        	skipParams.rightMargin = 20;
        	// The skip label sits in the top-right corner, 10 pixels down and 20 pixels in from
        	// the edge.
        	skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	
        	mSkip.setLayoutParams(skipParams);
        	MainVideoLayout.addView(mSkip);
        }
        
        if (mSubtitles != null && !mSubtitles.isEmpty()) {
        	
        	mShowSubtitleTasks = new ArrayList<ShowSubtitleTask>();
        	mHideSubtitleTasks = new ArrayList<HideSubtitleTask>();
        	mSubtitleBox = new TextView(this);
        	// The box keeps two to three lines, so it takes its height even when empty.
        	mSubtitleBox.setMinLines(2);
        	mSubtitleBox.setMaxLines(3);
        	mSubtitleBox.setGravity(Gravity.CENTER);

        	if(isGingerBreadOrLower && displayMetrics.heightPixels==600)
        		mSubtitleBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        	else if(screen_type.equals("phone"))
        		mSubtitleBox.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        	else if(screen_type.equals("7-inch-tablet"))
        		mSubtitleBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        	else if(screen_type.equals("10-inch-tablet"))
        		mSubtitleBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        	
        	for ( int i = 0; i < mSubtitles.size(); i++)
        	{	
        		mShowSubtitleTasks.add(new ShowSubtitleTask(i));
        		mHideSubtitleTasks.add(new HideSubtitleTask());
        		// Start and end times are in seconds and are turned into whole milliseconds, so
        		// 1.5 becomes a 1500 ms delay. The delays count from this point in onCreate, not
        		// from when onPrepared starts playback.
        		mSubtitleBox.postDelayed(mShowSubtitleTasks.get(i), (int)(mSubtitles.get(i).mStartTime * 1000));
        		mSubtitleBox.postDelayed(mHideSubtitleTasks.get(i), (int)(mSubtitles.get(i).mEndTime * 1000));
        		
        	}
        	
        	RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	subtitleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        	subtitleParams.bottomMargin = 20;
        	
        	MainVideoLayout.addView(mSubtitleBox,subtitleParams);
        	
        }
        MainLayout.addView(MainVideoLayout, MainVideoLayoutParams);
        
        setContentView(MainLayout);
        // playVideo runs after setContentView, so the video view is already attached when its URI
        // is set.
        playVideo();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // The view is stopped and nulled here, so onDestroy and resumeVideo later find nothing to
        // act on.
        if(mVideoView!=null){
	        mVideoView.stopPlayback();
	        mVideoView = null;
        }
		if(GameActivity.getInstance() != null) {
	        // The game saves data and pauses only when the whole application is judged to be in
	        // the background, not when the player merely hands back to the game.
	        GameActivity.checkIsApplicationInBackground();
			if(GameActivity.isApplicationInBackground()) {
				GameActivity.getInstance().saveUserData();
			    GameActivity.getInstance().pauseBfg();
	       }
		}
        // Any pause ends the video, so leaving this screen cannot resume it later.
        if (!isFinishing()) {
            finish();
        }
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) mInstance = null;
        if(mVideoView!=null){
        	mVideoView.stopPlayback();
            mVideoView = null;
        }
    }
	
    @SuppressLint("ParserError")
	private void playVideo() {
        try {
        	
        	// Directories and any extension are stripped. For example, "movies/intro.mp4" becomes
        	// "intro.mp4" and then "intro".
        	int slashIndex = mFileName.lastIndexOf("/");
        	if(slashIndex!=-1){
        		slashIndex += 1;
        		mFileName = mFileName.substring(slashIndex, mFileName.length());
        	}
        	
        	// in case they sent the extension here.
        	int extensionIndex = mFileName.lastIndexOf(".");
        	if(extensionIndex!=-1)
        		mFileName = mFileName.substring(0,  extensionIndex);
        	
        	Log.d(TAG, "Try to play video: "+mFileName );
        	
        	Uri videoURI;
        	// With expansion files, the name gets SUPPORTED_VIDEO_FORMAT appended and is resolved
        	// under the same authority that VideoProvider.getAuthority returns.
        	if(GameActivity.USE_EXTENSION_FILES) {
	        	if (!mFileName.endsWith(GameActivity.SUPPORTED_VIDEO_FORMAT))
	        	mFileName +=  GameActivity.SUPPORTED_VIDEO_FORMAT;
	        	String AUTHORITY = GameActivity.getGameTitle() + ".provider.VideoProvider";
	
	        	Uri uri = Uri.parse("content://" + AUTHORITY);
	        	videoURI = Uri.parse(uri+"/"+mFileName);
        	}
        	else {
        		// Otherwise the name is looked up as a raw resource. getIdentifier returns 0 when
        		// no resource matches.
        		int resID = getResources().getIdentifier(mFileName, "raw", getPackageName());
        		videoURI = Uri.parse("android.resource://" + getPackageName() + "/raw/" + resID);
        	}
        	
            mVideoView.setVideoURI(videoURI);           
            
            mVideoView.requestFocus();
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
            if (mVideoView != null) {
            	mVideoView.stopPlayback();
            }
        }
    }
    
	@Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation.
        overridePendingTransition(0, 0);
        
		// The end callback and the video-playing flag reach the game only when a game instance
		// exists.
		if(GameActivity.getInstance() != null) {
	        sendCallback();
			GameActivity.getInstance().setVideoPlaying(false);
		}
    }

	public void onPrepared(MediaPlayer mp) {
		// The MediaPlayer's volume runs from 0 to 1, so the percentage is scaled down before
		// playback starts.
		mp.setVolume((mVolume/100.0f), (mVolume/100.0f));
		mVideoView.start();
	}
	
	public void onClick(View v) {
		finish();
	}
	
	public void onCompletion(MediaPlayer mp) {
        finish();
    }
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        // Handled here: returning false would also make MediaPlayer call onCompletion, and
        // finish() would run twice.
        return true;
    }
	
	public static VideoPlayer getInstance() {
		return mInstance;
	}

	/**
	 * ScreenStateReceiver calls this after an unlock. It does nothing once onPause has nulled the
	 * view.
	 */
	public void resumeVideo() {
		if (mVideoView != null) mVideoView.start();
	}

	/** 
	 * Notifies the game that the video has finished.
	 */
	protected void sendCallback() {
		GameActivity.getInstance().onVideoEnd();
	}
	
	public void ShowSubtitle(int index)
	{
		// The size check ignores indexes past the end of the list, and the null checks cover the
		// case where no subtitles were given.
		if (mSubtitleBox != null && mSubtitles != null && mSubtitles.size() > index)
			mSubtitleBox.setText(mSubtitles.get(index).mText);
	}
	
	public void HideSubtitle()
	{
		// The text is cleared rather than the view hidden, so the box keeps its minimum two-line
		// height.
		if (mSubtitleBox != null)
			mSubtitleBox.setText("");
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed, so only skip, completion, error or a pause ends playback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Each task captures its own index, so each delayed post shows the subtitle it was scheduled
     * for.
     */
    private class ShowSubtitleTask implements Runnable 
    {
        private int mSubtitleIndex = 0;
        
        public ShowSubtitleTask(int subtitleIndex)
        {
        	mSubtitleIndex = subtitleIndex;
        }

        public void run() 
        {
        	ShowSubtitle(mSubtitleIndex);
        }
        
    }

    private class HideSubtitleTask implements Runnable 
    {
        public HideSubtitleTask()
        {

        }
        
        public void run() 
        {
        	HideSubtitle();
        }
        
    }

}
