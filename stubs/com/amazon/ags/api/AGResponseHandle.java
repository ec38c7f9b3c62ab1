/*
 * Stand-in for the GameCircle SDK's response handle: the response is ready at once, so a callback
 * hears it as soon as it is set.
 */
package com.amazon.ags.api;

public class AGResponseHandle<T> {
	private final T mResponse;

	public AGResponseHandle(T response) {
		mResponse = response;
	}

	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(mResponse);
	}
}
