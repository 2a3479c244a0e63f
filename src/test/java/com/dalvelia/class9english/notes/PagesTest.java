/*
 * Robolectric tests of where each screen in Screens.VARIANTS opens and how it handles history,
 * saved state, the Back key and the refresh item. Screens start through Screens.controller, with
 * or without the NAVIGATION_PAGE extra. The WebView's shadow records loads, history entries,
 * goBack calls and reload calls for the assertions.
 */
package com.dalvelia.class9english.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Which page a screen opens on, and how it walks and reloads its pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void navigationExtraOpensThatPageOfTheScreensFolder() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.controller(type, "/notes/chapter1.html").setup().get();
			assertEquals(type.getSimpleName(), "file:///android_asset/" + type.getSimpleName()
					+ "/notes/chapter1.html", Screens.shadowWebView(activity).getLastLoadedUrl());
		}
	}

	@Test
	public void pageOutsideItsFolderIsRefusedForTheDefault() {
		// The ".." path would climb out of Html31382's folder into Html31370's, so the screen is
		// expected to load the default page from Html31382_webview_content instead.
		Activity activity = Screens.controller(Html31382.class, "/../Html31370/index.html").setup()
				.get();
		assertEquals(activity.getString(R.string.Html31382_webview_content),
				Screens.shadowWebView(activity).getLastLoadedUrl());
	}

	@Test
	public void recreationWithoutExtraRestoresSavedHistory() {
		for (Class<?> type : Screens.VARIANTS) {
			ActivityController<? extends Activity> controller = Screens.controller(type, null).setup();
			ShadowWebView before = Screens.shadowWebView(controller.get());
			before.pushEntryToHistory("file:///android_asset/a.html");
			before.pushEntryToHistory("file:///android_asset/b.html");

			// recreate() destroys the activity and rebuilds it from its saved state; with no
			// extra, the new WebView is expected back at b.html with an earlier page to return to.
			controller.recreate();

			WebView webView = Screens.webView(controller.get());
			assertTrue(type.getSimpleName(), webView.canGoBack());
			assertEquals(type.getSimpleName(), "file:///android_asset/b.html", webView.getUrl());
		}
	}

	@Test
	public void savedStateHoldsTheWindowsViewsBesideTheHistory() {
		for (Class<?> type : Screens.VARIANTS) {
			Bundle saved = new Bundle();
			// Fills the bundle as the system does before the activity is destroyed.
			Screens.controller(type, null).setup().saveInstanceState(saved);
			// The activity's own save keeps its views, action bar and managed dialogs.
			assertTrue(type.getSimpleName(), saved.containsKey("android:viewHierarchyState"));
		}
	}

	@Test
	public void backWalksHistoryThenLeaves() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.open(type);
			ShadowWebView webView = Screens.shadowWebView(activity);
			webView.pushEntryToHistory("file:///android_asset/a.html");
			webView.pushEntryToHistory("file:///android_asset/b.html");

			// With two history entries, the first Back is expected to call goBack once and keep
			// the screen open.
			pressBack(activity);
			assertEquals(type.getSimpleName(), 1, webView.getGoBackInvocations());
			assertFalse(type.getSimpleName(), activity.isFinishing());

			// No earlier entry remains, so the goBack count stays at 1 and the activity is
			// expected to finish.
			pressBack(activity);
			assertEquals(type.getSimpleName(), 1, webView.getGoBackInvocations());
			assertTrue(type.getSimpleName(), activity.isFinishing());
		}
	}

	/**
	 * Sends both the down and the up event, as a real key press does, so the screen sees a
	 * complete Back press whichever event it acts on.
	 */
	private static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void refreshReloadsThePage() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.open(type);
			Screens.menu(activity);

			// A single click must give exactly one reload.
			assertTrue(type.getSimpleName(), shadowOf(activity).clickMenuItem(R.id.refresh));
			assertEquals(type.getSimpleName(), 1,
					Screens.shadowWebView(activity).getReloadInvocations());
		}
	}
}
