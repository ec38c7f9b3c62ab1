/*
 * Base for the Robolectric tests. Before each test it resets GameActivity's static flags and
 * WhisperSyncWrapper's singleton fields. It also gives reflective access to private fields and
 * writes the main expansion file.
 */
package com.pelvotia.gamelib;

import android.app.Application;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Puts the app's static state back to a fresh start before each test. */
public abstract class GameTestCase {

	@Before
	public void freshStart() throws Exception {
		GameActivity.USE_EXTENSION_FILES = true;
		GameActivity.mMainExpansionFile = null;
		GameActivity.IS_EXTENSION_DOWNLOADED = false;
		GameActivity.STARTED_TO_DOWNLOAD_EXTENSION_FILES = false;
		GameActivity.NEED_TO_START_GAME = false;
		GameActivity.FORCED_CLOSE = false;
		GameActivity.IS_GAME_STARTED = false;
		WhisperSyncWrapper sync = WhisperSyncWrapper.getInstance();
		// The singleton keeps its fields between tests. So its activity, data map, dialog and
		// client are nulled, its state byte is set to -1, and the games client gets a new
		// WhispersyncClient.
		for (String name : new String[] {"mActivity", "mGameDataMap", "mDlg", "mAmazonGamesClient"}) set(sync, name, null);
		set(WhisperSyncWrapper.class, "state", (byte) -1);
		set(AmazonGamesClient.class, "sWhispersyncClient", new WhispersyncClient());
	}

	private static Field field(Object target, String name) throws Exception {
		// A Class target means a static field, read and set with a null instance. Only fields
		// declared on that exact class are found, not inherited ones.
		Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The expected main expansion file, as the download would leave it: a zip with the given stored entries, padded to the given size. */
	static File writeObb(long size, String... namesAndContents) throws Exception {
		String name = Helpers.getExpansionAPKFileName(context(), true, GameActivity.mExtFileVersion);
		File file = new File(Helpers.generateSaveFileName(context(), name));
		file.getParentFile().mkdirs();
		// The first pass only measures the zip. The second pass grows the pad entry by the
		// shortfall, and stored entries add exactly their byte count. So a 300-byte first pass
		// with a size of 2097152 gets 2096852 padding bytes and lands on 2097152 exactly. Contents
		// larger than the size get no padding.
		writeZip(file, 0, namesAndContents);
		writeZip(file, (int) (size - file.length()), namesAndContents);
		return file;
	}

	private static void writeZip(File file, int padding, String... namesAndContents) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < namesAndContents.length; i += 2) store(zip, namesAndContents[i], namesAndContents[i + 1].getBytes("UTF-8"));
			store(zip, "pad", new byte[Math.max(padding, 0)]);
		}
	}

	private static void store(ZipOutputStream zip, String name, byte[] data) throws Exception {
		ZipEntry entry = new ZipEntry(name);
		// A STORED entry needs its size and CRC set before putNextEntry, or ZipOutputStream
		// rejects it.
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(data);
		zip.closeEntry();
	}
}
