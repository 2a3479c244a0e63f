/*
 * Stand-in for the ad service: the ad service is not rebuilt here (see README). It places no
 * banner and logs each lifecycle call with the activity's name.
 */
package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public final class AdManager {

	private static final String TAG = "AdManager";

	private AdManager() {
	}

	/**
	 * With AdPosition.NONE, the only position there is, no banner is placed in the layout.
	 */
	public static void attach(Activity activity, LinearLayout layout, AdPosition position) {
		log(activity, "attach, position " + position + ": no banner");
	}

	public static void onStart(Activity activity) {
		log(activity, "start");
	}

	public static void onResume(Activity activity) {
		log(activity, "resume");
	}

	public static void onPause(Activity activity) {
		log(activity, "pause");
	}

	public static void onStop(Activity activity) {
		log(activity, "stop");
	}

	public static void onDestroy(Activity activity) {
		log(activity, "destroy");
	}

	public static void onBackPressed(Activity activity) {
		log(activity, "back pressed");
	}

	private static void log(Activity activity, String event) {
		Log.i(TAG, activity.getLocalClassName() + ": " + event);
	}
}
