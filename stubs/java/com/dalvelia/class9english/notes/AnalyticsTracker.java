/*
 * Stand-in for the analytics service: the analytics service is not rebuilt here (see README). It
 * keeps one session per started activity and logs its label and length when the activity stops.
 */
package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker {

	private static final String TAG = "AnalyticsTracker";

	private static Context appContext;

	private static final Map<Activity, Session> sessions = new HashMap<Activity, Session>();

	private AnalyticsTracker() {
	}

	public static void init(Activity activity) {
		appContext = activity.getApplicationContext();
	}

	/**
	 * Opens a session for the activity under the label.
	 */
	public static void activityStart(Activity activity, String label) {
		sessions.put(activity, new Session(label, SystemClock.elapsedRealtime()));
	}

	/**
	 * Closes the activity's session and logs its label and length.
	 */
	public static void activityStop(Activity activity) {
		Session session = sessions.remove(activity);
		if (session != null)
			Log.i(TAG, appContext.getPackageName() + " " + session.label + ": "
					+ (SystemClock.elapsedRealtime() - session.start) + " ms");
	}

	private static final class Session {
		final String label;
		final long start;

		Session(String label, long start) {
			this.label = label;
			this.start = start;
		}
	}
}
