package com.dalvelia.class9english.notes;

import android.app.Activity;

/**
 * Finishes a screen's content once onCreate has built it.
 */
public final class ContentHelper {

	private ContentHelper() {
	}

	/**
	 * Gives the page the focus, so keys reach the notes.
	 */
	public static void setup(Activity activity) {
		activity.findViewById(R.id.webView1).requestFocus();
	}
}
