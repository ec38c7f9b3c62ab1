/*
 * Stand-in for the GameCircle SDK's feature list.
 */
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	Whispersync, Achievements
}
