/*
 * Stand-in for the GameCircle SDK's synced string: a local value, a cloud value, and a conflict
 * flag raised when cloud data differs from a local value.
 */
package com.amazon.ags.api.whispersync.model;

public class SyncableDeveloperString {
	private String mValue;
	private String mCloudValue;
	private boolean mInConflict = false;

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public String getCloudValue() {
		return mCloudValue;
	}

	public boolean inConflict() {
		return mInConflict;
	}

	public void markAsResolved() {
		mInConflict = false;
	}

	public void upload() {
		mCloudValue = mValue;
	}

	public void receiveCloudValue(String value) {
		mCloudValue = value;
		if (mValue == null) mValue = value;
		else if (!mValue.equals(value)) mInConflict = true;
	}
}
