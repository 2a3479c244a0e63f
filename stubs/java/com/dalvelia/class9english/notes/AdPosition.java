/*
 * Stand-in for the ad service's banner positions: the ad service is not rebuilt here (see README).
 */
package com.dalvelia.class9english.notes;

/**
 * Where a banner goes in a screen's content layout.
 */
public enum AdPosition {
	/** No banner. */
	NONE
}
