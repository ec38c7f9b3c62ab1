/*
 * Activity that makes sure the game's main expansion file is on the device before play. onCreate
 * either opens the file that is already present into GameActivity and finishes, or shows the
 * download screen and then, after a free-space check, a download dialog or a no-space dialog.
 * Accepting the download creates and connects the downloader client stub and starts the download
 * service. onStart and onStop then reconnect and disconnect the stub, and the service reports back
 * through onServiceConnected, onDownloadStateChanged and onDownloadProgress. Completion restarts
 * the application, and each dialog button that leaves sets GameActivity.FORCED_CLOSE and finishes.
 */
package com.pelvotia.gamelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ExtensionDownloader extends Activity implements
		IDownloaderClient {
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they only need to differ from each
	 * other.
	 */
	private static final int EXIT_DIALOG_ID = 100;
	private static final int DOWNLOAD_DIALOG_ID = 101;
	private static final int NOT_ENOUGH_SPACE_DIALOG_ID = 102;

	
	/**
	 * onCreate sets this flag and the download button clears it; while it is true, onKeyDown does
	 * not open the exit dialog.
	 */
	private boolean isDownloadDialogOnScreen = false;
	
	private static final String LOG_TAG = "Blam ExtensionDownloader";
	
	/**
	 * Set once the download button has started the service and cleared again if starting fails;
	 * onCreate skips the prompt while it is true.
	 */
	private boolean mIsDownloadStarted = false;
	
	/**
	 * One expected expansion file: main or patch, its version code, and the exact size in bytes
	 * that the presence check compares against.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Only the main file is expected; its version and size are read from GameActivity once, when
	 * this class is initialized.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile(
			true,
			GameActivity.mExtFileVersion,
			GameActivity.mExtFileSize 
	) };

	private IDownloaderService mRemoteService;

	private IStub mDownloaderClientStub;

	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;

	private int mState;

	/**
	 * Updates the status text only on a real change, so repeated reports of the same state leave
	 * it alone. mStatusText must already exist, which holds once initializeDownloadUI has run.
	 */
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * Returns true only when every listed file exists under its expected name with its expected
	 * size; one missing or wrong-sized file gives false.
	 */
	boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}

	/**
	 * Opens the main file's full save path as a zip archive for GameActivity, then sets the flags
	 * telling GameActivity that the files are present and the game should start, and closes this
	 * activity. The flags are set even when opening throws IOException.
	 */
	void validateXAPKZipFiles() {
		String fileName = Helpers.getExpansionAPKFileName(this, xAPKS[0].mIsMain, xAPKS[0].mFileVersion);
		fileName = Helpers.generateSaveFileName(this, fileName);
		try {
			GameActivity.mMainExpansionFile = new ZipResourceFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		GameActivity.IS_EXTENSION_DOWNLOADED = true;
		GameActivity.NEED_TO_START_GAME = true;
		finish();
	}

	/**
	 * Moves the first child to the end of the parent, once for each child that comes before
	 * currentView, so currentView ends up as child 0 and is drawn beneath the rest. With [A, B,
	 * img], the two passes give [B, img, A] and then [img, A, B].
	 */
	private void moveToBack(View currentView) {
		ViewGroup vg = (ViewGroup) currentView.getParent();
		int index = vg.indexOfChild(currentView);
		for(int i=0;i<index;i++) vg.bringChildToFront(vg.getChildAt(0));
	}
	
	/**
	 * Inflates the layout, stretches the asset image over the whole parent behind the existing
	 * views, and blanks the three progress texts until the service reports.
	 */
	private void initializeDownloadUI() {
		setContentView(R.layout.downloader_layout);

		RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT
		);
		
		ImageView image = new ImageView(this);
		try (InputStream in = getAssets().open("BlamRes/downloader.jpg")) {
			image.setImageDrawable(Drawable.createFromStream(in, null));
		} catch (IOException e) {
			e.printStackTrace();
		}
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		parentLayout.addView(image, lp);
		moveToBack(image);
		
		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mProgressFraction.setText("");
		mProgressPercent.setText("");
		mStatusText.setText("");
	}
	
	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent event) {
		switch (iKeyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true; // avoid exit
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!expansionFilesDelivered()) {
			initializeDownloadUI();	
			
			// check free storage space
			if (getStorageFreeSpace() > GameActivity.getInstance().getExtFileSize()) {
				
				if (!isDownloadDialogOnScreen) {
					if (!mIsDownloadStarted)
						showDialog(DOWNLOAD_DIALOG_ID);
					isDownloadDialogOnScreen = true;
				}
			} else {
				showDialog(NOT_ENOUGH_SPACE_DIALOG_ID);
			}
		} else {
			// The file is already present, so nothing is downloaded and validateXAPKZipFiles
			// finishes the activity.
			validateXAPKZipFiles();
		}
	}

	@Override
	protected void onStart() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service messenger in a proxy and registers this client's messenger with it, so
		// state and progress callbacks reach this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		
		// Only completion triggers an action, which hands over to GameActivity.restartApplication;
		// other states just change the status text.
		switch (newState) {
		case IDownloaderClient.STATE_COMPLETED:
			GameActivity.getInstance().restartApplication();
			break;
		}

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Multiplying before dividing keeps integer precision: 30 MB done out of 120 MB gives
		// 30*100/120 = 25%, while dividing first would give 0.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean fHandled = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Back opens the exit dialog only while the download prompt is not flagged;
				// otherwise, and for every other key, the default handling decides.
				if (!isDownloadDialogOnScreen) {
					showDialog(EXIT_DIALOG_ID);
					fHandled = true;
				}
			}
			break;
		}
		
		if (!fHandled)
			fHandled = super.onKeyDown(keyCode, event);
		return fHandled;	
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		
		switch(id)
		{
		case EXIT_DIALOG_ID:
			builder = new AlertDialog.Builder(ExtensionDownloader.this);
			builder.setTitle(R.string.exit_dialog_title_text);
			builder.setMessage(R.string.exit_dialog_text).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The null checks cover leaving before the download was ever started, when
					// neither the proxy nor the stub exists yet.
					if (null != mRemoteService) mRemoteService.requestAbortDownload();
					if (null != mDownloaderClientStub) mDownloaderClientStub.disconnect(ExtensionDownloader.this);
					GameActivity.FORCED_CLOSE = true;
					GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
					finish();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// just exit dialog
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		case DOWNLOAD_DIALOG_ID:
			// Converts bytes to mebibytes for the message, so 104857600 bytes shows as 100.0.
			double size = GameActivity.mExtFileSize / 1048576.0;
			
			builder = new AlertDialog.Builder(ExtensionDownloader.this);
			builder.setMessage(getResources().getString(
					R.string.download_dialog_info,
					size
			));
			builder.setCancelable(false);
			builder
			.setPositiveButton(R.string.download_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						ExtensionDownloader downloader = ExtensionDownloader.this;
						// The stub is connected before the service starts so that this activity
						// can receive the service's callbacks.
						connectToStub();
						isDownloadDialogOnScreen = false;
						
						//Construct PendingIntent for Service to use on completion/failure and on progress...
						try {
							// Build PendingIntent used to open this activity from
							// Notification
							Intent launchIntent = ExtensionDownloader.this.getIntent();
							// The notification intent targets this same activity and copies the
							// launch intent's action and categories, so tapping the notification
							// opens it the way it was first launched; CLEAR_TOP removes activities
							// stacked above an existing instance.
							Intent intentToLaunchThisActivityFromNotification = new Intent(
									ExtensionDownloader.this,
									ExtensionDownloader.this.getClass()
							);
							intentToLaunchThisActivityFromNotification.setFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_CLEAR_TOP
							);
							intentToLaunchThisActivityFromNotification.setAction(launchIntent
									.getAction());

							if (launchIntent.getCategories() != null) {
								for (String category : launchIntent
										.getCategories()) {
									intentToLaunchThisActivityFromNotification
											.addCategory(category);
								}
							}
							
							// Build PendingIntent used to open this activity
							PendingIntent pendingIntent = PendingIntent.getActivity(
									ExtensionDownloader.this,
									0, intentToLaunchThisActivityFromNotification,
									PendingIntent.FLAG_UPDATE_CURRENT
							);
							
							
							// Starts the service only if the library finds a download is still
							// required; the package lookup can throw NameNotFoundException, and
							// the catch below then marks the download as not started.
							DownloaderClientMarshaller.startDownloadServiceIfRequired(
									downloader,
									pendingIntent,
									GoogleDownloaderService.class
							);
							downloader.mIsDownloadStarted = true;
							
						} catch (PackageManager.NameNotFoundException e) {
							Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
							e.printStackTrace();
							downloader.mIsDownloadStarted = false;
						}
					}
				}
			)
			.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						GameActivity.FORCED_CLOSE = true;
						GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
						finish();
					}
				}
			);
			
			dialog = builder.create();
			break;
		case NOT_ENOUGH_SPACE_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder
				.setTitle(R.string.no_freespace_dialog_title_text)
				.setMessage(R.string.no_freespace_dialog_text)
				.setPositiveButton(R.string.exit_dialog_title_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							GameActivity.FORCED_CLOSE = true;
							GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
							finish();
						}
					}
				);
			// The dialog cannot be dismissed, so its single button, which sets FORCED_CLOSE and
			// finishes, is the only way out.
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * Creates the stub only once and connects it; later onStart and onStop calls reuse the same
	 * stub.
	 */
	private void connectToStub() {
		if (null == mDownloaderClientStub)
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleDownloaderService.class);
		mDownloaderClientStub.connect(this);
	}
	
	private long getStorageFreeSpace() {
		File        path  = Environment.getDataDirectory();
	    StatFs      stat  = new StatFs(path.getPath());
	    long        blockSize = stat.getBlockSize();
	    long        availableBlocks = stat.getAvailableBlocks();
	    
	    // Both factors are long, so the product cannot overflow int: 1,000,000 blocks of 4096
	    // bytes gives 4,096,000,000 bytes.
	    return availableBlocks * blockSize;	
	}
};
