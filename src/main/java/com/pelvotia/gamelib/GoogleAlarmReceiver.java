/*
 * On each broadcast, asks the expansion-file downloader library to start GoogleDownloaderService
 * if a download is still required; a NameNotFoundException is only printed.
 */
package com.pelvotia.gamelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class GoogleAlarmReceiver extends BroadcastReceiver{

	 @Override
	    public void onReceive(Context context, Intent intent) {
	       try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GoogleDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    }
}
