/*
 * Stand-in for the GameCircle Whispersync client. Each developer string keeps a local and a cloud
 * value; flush() uploads the local values and tells the listener. No other device exists here, so
 * only a test's own call to receiveCloudData brings cloud data from elsewhere, and then the
 * listener hears of it.
 */
package com.amazon.ags.api.whispersync;

public class WhispersyncClient {
	private final GameDataMap mGameData = new GameDataMap();
	private WhispersyncEventListener mListener;

	public void setWhispersyncEventListener(WhispersyncEventListener listener) {
		mListener = listener;
	}

	public GameDataMap getGameData() {
		return mGameData;
	}

	public void flush() {
		mGameData.upload();
		if (mListener != null) mListener.onDataUploadedToCloud();
	}

	public void receiveCloudData(String mapKey, String key, String value) {
		mGameData.getMap(mapKey).getDeveloperString(key).receiveCloudValue(value);
		if (mListener != null) mListener.onNewCloudData();
	}
}
