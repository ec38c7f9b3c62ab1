/*
 * Stand-in for the GameCircle SDK's Whispersync map: nested maps and developer strings, each
 * made on first use.
 */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GameDataMap {
	private final Map<String, GameDataMap> mMaps = new TreeMap<String, GameDataMap>();
	private final Map<String, SyncableDeveloperString> mStrings = new TreeMap<String, SyncableDeveloperString>();

	public Set<String> getMapKeys() {
		return new HashSet<String>(mMaps.keySet());
	}

	public GameDataMap getMap(String key) {
		if (!mMaps.containsKey(key)) mMaps.put(key, new GameDataMap());
		return mMaps.get(key);
	}

	public Set<String> getDeveloperStringKeys() {
		return new HashSet<String>(mStrings.keySet());
	}

	public SyncableDeveloperString getDeveloperString(String key) {
		if (!mStrings.containsKey(key)) mStrings.put(key, new SyncableDeveloperString());
		return mStrings.get(key);
	}

	/**
	 * Stub-only: flush calls this to copy every local value, nested maps included, into its cloud
	 * value.
	 */
	void upload() {
		for (GameDataMap map : mMaps.values()) map.upload();
		for (SyncableDeveloperString string : mStrings.values()) string.upload();
	}
}
