/*
 * Stand-in for the GameCircle SDK's response callback.
 */
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T response);
}
