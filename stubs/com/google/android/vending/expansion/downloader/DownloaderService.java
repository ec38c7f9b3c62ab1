/*
 * Stand-in for the Play expansion downloader library's download service. Downloads need the
 * Play licence server, which can't be had here: its stand-in always refuses, so a started
 * download ends in STATE_FAILED_UNLICENSED. The state goes to the client that asked for updates.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderService extends Service {
	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					mClient = msg.replyTo;
					setState(mState);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
					setState(IDownloaderClient.STATE_FAILED_CANCELED);
					break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The licence check: the licence server's stand-in refuses every request.
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		return START_NOT_STICKY;
	}

	private void setState(int state) {
		mState = state;
		if (mClient == null) return;
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
