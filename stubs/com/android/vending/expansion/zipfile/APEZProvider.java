/*
 * Small working replacement for the Play expansion zip_file library's APEZProvider: serves the
 * stored entries of the app's main expansion file (main.<versionCode>.<package>.obb in its OBB
 * folder, Android/obb/<package> on the external storage) as asset files, the entry named by the URI's path.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class APEZProvider extends ContentProvider {
	private ZipResourceFile mAPKExtensionFile;

	public abstract String getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// The library's provider also opens a patch expansion file. This one reads only the main
		// file at the package's versionCode.
		if (mAPKExtensionFile == null) {
			try {
				String packageName = getContext().getPackageName();
				int versionCode = getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
				File file = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName, "main." + versionCode + "." + packageName + ".obb");
				mAPKExtensionFile = new ZipResourceFile(file.getPath());
			} catch (PackageManager.NameNotFoundException | IOException e) {
				throw new FileNotFoundException(e.toString());
			}
		}
		String path = uri.getEncodedPath();
		if (path.startsWith("/")) path = path.substring(1);
		return mAPKExtensionFile.getAssetFileDescriptor(path);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
