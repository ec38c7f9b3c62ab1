/*
 * Stand-in for the GameCircle SDK's service status; the stand-in is always ready.
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_INITIALIZE
}
