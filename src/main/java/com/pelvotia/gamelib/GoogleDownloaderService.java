package com.pelvotia.gamelib;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service.
 */
public class GoogleDownloaderService extends DownloaderService {
}
