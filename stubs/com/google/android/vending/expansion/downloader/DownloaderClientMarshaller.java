/*
 * Stand-in for the Play expansion downloader library's client marshaller: starts the download
 * service while the app's main expansion file is missing, and makes the client's stub, which binds
 * to the service and hands the service's state reports to the client.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		return startIfRequired(context, serviceClass);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
		return startIfRequired(context, serviceClass);
	}

	/**
	 * Only the main file's presence is checked and the notification argument is dropped; unlike
	 * the library, this never returns DOWNLOAD_REQUIRED.
	 */
	private static int startIfRequired(Context context, Class<?> serviceClass) throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
		return new Stub(client, serviceClass);
	}

	private static class Stub implements IStub, ServiceConnection {
		private final IDownloaderClient mClient;
		private final Class<?> mServiceClass;
		private boolean mBound = false;
		private final Messenger mMessenger;

		Stub(final IDownloaderClient client, Class<?> serviceClass) {
			mClient = client;
			mServiceClass = serviceClass;
			mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Progress reports are not forwarded here, unlike the library, so
					// onDownloadProgress is never called.
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) client.onDownloadStateChanged(msg.arg1);
				}
			});
		}

		public Messenger getMessenger() {
			return mMessenger;
		}

		public void connect(Context c) {
			if (!mBound) mBound = c.bindService(new Intent(c, mServiceClass), this, Context.BIND_DEBUG_UNBIND);
		}

		public void disconnect(Context c) {
			if (mBound) c.unbindService(this);
			mBound = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mClient.onServiceConnected(new Messenger(service));
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
