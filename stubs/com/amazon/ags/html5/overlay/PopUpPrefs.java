/*
 * Stand-in for the GameCircle SDK's pop-up settings; the stand-in shows no pop-ups.
 */
package com.amazon.ags.html5.overlay;

public enum PopUpPrefs {
	INSTANCE;

	public void disable() {
	}
}
