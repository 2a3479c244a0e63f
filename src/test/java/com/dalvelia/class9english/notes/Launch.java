/*
 * A single Robolectric test that opens the screen named by the activity system property, or
 * Html31370 when the property is unset. It optionally opens on the page given by the page
 * property. It then prints the screen's title, the last URL its WebView loaded, its menu titles,
 * and the title element of that page as read from the app's assets.
 */
package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.view.Menu;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs one screen in Robolectric and prints what it shows.
 * mvn -B test -Dtest=Launch -Dactivity=Html31394 [-Dpage=/index.html]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "Html31370");
		String page = System.getProperty("page");
		// The class is looked up in this test's own package, so the property holds only a simple
		// name; an unknown name throws ClassNotFoundException.
		Class<?> type = Class.forName(getClass().getPackage().getName() + "." + name);
		Activity activity = Screens.controller(type, page).setup().get();

		String url = Screens.shadowWebView(activity).getLastLoadedUrl();
		Menu menu = Screens.menu(activity);
		StringBuilder items = new StringBuilder();
		// Separates titles with a comma, so items A, B and C print as "A, B, C".
		for (int i = 0; i < menu.size(); i++)
			items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());

		System.out.println("Screen:     " + activity.getTitle());
		System.out.println("WebView:    " + url);
		System.out.println("Menu:       " + items);
		System.out.println("Page title: " + pageTitle(activity, url));
	}

	private static String pageTitle(Activity activity, String url) {
		String prefix = "file:///android_asset/";
		if (url == null || !url.startsWith(prefix))
			return "(not a bundled page)";
		try (InputStream in = activity.getAssets().open(url.substring(prefix.length()));
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// The lazy group stops at the first closing tag, and because "." does not match a line
			// break, a title split over lines is reported as no title.
			Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(scanner.hasNext() ? scanner.next() : "");
			return m.find() ? m.group(1) : "(no title)";
		} catch (java.io.IOException e) {
			return "(no such page: " + e.getMessage() + ")";
		}
	}
}
