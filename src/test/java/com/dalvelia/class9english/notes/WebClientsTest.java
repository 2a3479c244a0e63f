/*
 * Robolectric tests of the WebChromeClient, WebViewClient and DownloadListener that each screen in
 * Screens.VARIANTS sets on its WebView, reached through the view's shadow. Progress callbacks are
 * checked against the refresh item's action view. Link callbacks are checked against their return
 * value and the next activity started. Downloads are checked against the ACTION_VIEW intent they
 * launch.
 */
package com.dalvelia.class9english.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refresh spinner, links and downloads, through the clients each screen sets on its page. */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

	@Test
	public void spinnerShowsWhileAPageLoads() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.open(type);
			Menu menu = Screens.menu(activity);
			WebChromeClient chrome = Screens.shadowWebView(activity).getWebChromeClient();

			// At 40 percent the refresh item is expected to show a ProgressBar as its action view;
			// at 100 the action view is expected to be cleared to null.
			chrome.onProgressChanged(Screens.webView(activity), 40);
			assertTrue(type.getSimpleName(),
					menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);

			chrome.onProgressChanged(Screens.webView(activity), 100);
			assertNull(type.getSimpleName(), menu.findItem(R.id.refresh).getActionView());
		}
	}

	@Test
	public void loadBegunBeforeTheMenuShowsOnceItIsBuilt() {
		for (Class<?> type : Screens.VARIANTS) {
			// Only onCreate runs, and progress is reported before Screens.menu builds the menu, so
			// the spinner has to appear once the menu is built later.
			Activity activity = Screens.controller(type, null).create().get();
			Screens.shadowWebView(activity).getWebChromeClient()
					.onProgressChanged(Screens.webView(activity), 10);

			Menu menu = Screens.menu(activity);
			assertTrue(type.getSimpleName(),
					menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
		}
	}

	@Test
	public void bundledLinksStayAndOthersGoToAnotherApp() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.open(type);
			WebView webView = Screens.webView(activity);
			WebViewClient client = Screens.shadowWebView(activity).getWebViewClient();

			// An asset URL must return false, leaving the load to the WebView, and start no
			// activity.
			assertFalse(type.getSimpleName(), client.shouldOverrideUrlLoading(webView,
					"file:///android_asset/" + type.getSimpleName() + "/index.html"));
			assertNull(type.getSimpleName(), shadowOf(activity).getNextStartedActivity());

			// Any other URL must return true and start an ACTION_VIEW for it.
			assertTrue(type.getSimpleName(),
					client.shouldOverrideUrlLoading(webView, "http://example.com/notes"));
			assertView(type, "http://example.com/notes", shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void linkThatNoAppOpensLeavesTheScreenRunning() {
		// Makes startActivity throw ActivityNotFoundException when no activity resolves the
		// intent, as happens when no installed app handles mailto.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity activity = Screens.open(Html31370.class);

		// The result is still true: openElsewhere catches the failed hand-off, and the screen
		// keeps running.
		assertTrue(Screens.shadowWebView(activity).getWebViewClient()
				.shouldOverrideUrlLoading(Screens.webView(activity), "mailto:notes@example.com"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void downloadGoesToAnotherApp() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.open(type);
			// Calls the listener directly with sample arguments; only the URL is expected to reach
			// the started intent.
			Screens.shadowWebView(activity).getDownloadListener().onDownloadStart(
					"http://example.com/notes.pdf", "agent", "attachment", "application/pdf", 1024);
			assertView(type, "http://example.com/notes.pdf",
					shadowOf(activity).getNextStartedActivity());
		}
	}

	/**
	 * Checks that the intent views exactly the given URL; a null intent, meaning nothing was
	 * started, fails with a NullPointerException.
	 */
	private static void assertView(Class<?> type, String url, Intent intent) {
		assertEquals(type.getSimpleName(), Intent.ACTION_VIEW, intent.getAction());
		assertEquals(type.getSimpleName(), url, intent.getDataString());
	}
}
