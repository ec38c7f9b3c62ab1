/*
 * Stand-in for the GameCircle SDK's readiness callback.
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceNotReady(AmazonGamesStatus status);

	void onServiceReady(AmazonGamesClient amazonGamesClient);
}
