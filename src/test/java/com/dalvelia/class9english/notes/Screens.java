/*
 * Helpers shared by the Robolectric tests. VARIANTS lists one screen class per code variant.
 * controller builds an ActivityController from an explicit Intent, which carries a page under
 * NAVIGATION_PAGE when one is given. The other helpers reach a screen's WebView, its shadow and a
 * freshly built options menu.
 */
package com.dalvelia.class9english.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

/** One screen of each of the ten code variants, and how the tests open them. */
final class Screens {

	/**
	 * The extra key under which controller passes the page a screen should open on.
	 */
	static final String NAVIGATION_PAGE = "com.dalvelia.class9english.notes.NAVIGATION_PAGE";

	static final Class<?>[] VARIANTS = { Html31370.class, Html31374.class, Html31378.class,
			Html31382.class, Html31386.class, Html31390.class, Html31394.class, Html31398.class,
			Html31402.class, Html31406.class };

	private Screens() {
	}

	/**
	 * Returns the controller before any lifecycle step, so callers choose create(), setup() or
	 * further steps; a null page leaves the extra out.
	 */
	static ActivityController<? extends Activity> controller(Class<?> type, String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (page != null)
			intent.putExtra(NAVIGATION_PAGE, page);
		// asSubclass throws ClassCastException for a class that is not an Activity.
		return Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
	}

	static Activity open(Class<?> type) {
		return controller(type, null).setup().get();
	}

	static WebView webView(Activity activity) {
		// Each screen is expected to hold its page in the view with id webView1.
		return (WebView) activity.findViewById(R.id.webView1);
	}

	static ShadowWebView shadowWebView(Activity activity) {
		return shadowOf(webView(activity));
	}

	/** Builds the options menu again, as the action bar does, and returns it. */
	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}
}
