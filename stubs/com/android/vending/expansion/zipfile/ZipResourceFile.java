/*
 * Small working replacement for the Play expansion zip_file library's ZipResourceFile: reads the
 * entries of an expansion zip. A stored (uncompressed) entry can also be handed out as an
 * AssetFileDescriptor over its bytes in the zip, for media players.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ZipResourceFile {
	private final File mFile;
	private final ZipFile mZip;

	public ZipResourceFile(String zipFileName) throws IOException {
		mFile = new File(zipFileName);
		mZip = ZipFile.builder().setFile(mFile).get();
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		ZipArchiveEntry entry = mZip.getEntry(assetPath);
		return entry == null ? null : mZip.getInputStream(entry);
	}

	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipArchiveEntry entry = mZip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipArchiveEntry.STORED) return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
