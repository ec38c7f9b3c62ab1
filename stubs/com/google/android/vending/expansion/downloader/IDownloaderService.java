/*
 * Stand-in for the Play expansion downloader library's service interface, as its client sees it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	void requestAbortDownload();

	void onClientUpdated(Messenger clientMessenger);
}
