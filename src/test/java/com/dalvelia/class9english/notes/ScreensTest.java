/*
 * A parameterized Robolectric test that runs once for each screen number from 31370 to 31409. For
 * each number N it opens HtmlN and reads the URL from the string resource HtmlN_webview_content,
 * found by reflection on R.string. It then checks that the WebView loaded that URL, that the URL
 * lies in the screen's own asset folder, and that the asset holds at least one byte.
 */
package com.dalvelia.class9english.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** Every one of the 40 screens opens on its default page, which the app's assets hold. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

	@Parameters(name = "Html{0}")
	public static Collection<Object[]> screens() {
		List<Object[]> screens = new ArrayList<Object[]>();
		for (int n = 31370; n <= 31409; n++)
			screens.add(new Object[] { n });
		return screens;
	}

	private final int number;

	public ScreensTest(int number) {
		this.number = number;
	}

	@Test
	public void opensItsDefaultPage() throws Exception {
		Class<?> type = Class.forName("com.dalvelia.class9english.notes.Html" + number);
		Activity activity = Screens.open(type);
		// getField throws NoSuchFieldException when a screen has no such string, which fails the
		// test.
		int content = R.string.class.getField("Html" + number + "_webview_content").getInt(null);
		String url = activity.getString(content);

		assertEquals(url, Screens.shadowWebView(activity).getLastLoadedUrl());
		String prefix = "file:///android_asset/Html" + number + "/";
		assertTrue(url, url.startsWith(prefix));
		InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()));
		try {
			// read() returns -1 for an empty asset, so this also rejects a page that exists but
			// holds nothing.
			assertTrue(page.read() >= 0);
		} finally {
			page.close();
		}
	}
}
