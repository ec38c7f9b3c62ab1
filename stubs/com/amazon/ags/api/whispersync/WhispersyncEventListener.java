/*
 * Stand-in for the GameCircle SDK's Whispersync listener.
 */
package com.amazon.ags.api.whispersync;

public abstract class WhispersyncEventListener {
	public void onNewCloudData() {
	}

	public void onDataUploadedToCloud() {
	}
}
