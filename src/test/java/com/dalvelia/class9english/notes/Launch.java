package com.dalvelia.class9english.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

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
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
				.asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (page != null)
			intent.putExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE", page);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		String url = shadowOf(webView).getLastLoadedUrl();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		StringBuilder items = new StringBuilder();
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
			Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(scanner.hasNext() ? scanner.next() : "");
			return m.find() ? m.group(1) : "(no title)";
		} catch (java.io.IOException e) {
			return "(no such page: " + e.getMessage() + ")";
		}
	}
}
