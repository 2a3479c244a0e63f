package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by every screen: its theme and background, and the common menu.
 */
public final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * Returns the theme the manifest gives this activity (or the application's theme).
	 */
	public static int getThemeId(Activity activity) {
		try {
			return activity.getPackageManager()
					.getActivityInfo(activity.getComponentName(), 0).getThemeResource();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Sets home-as-up and the bar's background from the drawable resource style.
	 */
	public static void configure(ActionBar bar, boolean displayHomeAsUp, int style) {
		bar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
		bar.setBackgroundDrawable(bar.getThemedContext().getResources().getDrawable(style));
	}

	/**
	 * The activity and the bar's themed context take the theme.
	 */
	public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
		activity.setTheme(themeId);
		refreshTheme(bar, themeId);
	}

	/**
	 * Applies the theme to the bar's themed context again; a null bar is skipped.
	 */
	public static void refreshTheme(ActionBar bar, int themeId) {
		if (bar != null)
			bar.getThemedContext().setTheme(themeId);
	}

	/**
	 * Adds the items every screen shares (About).
	 */
	public static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * About opens dialog 0; any other item is left to the caller.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
