package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the bundled pages in the WebView and hands every other link to another app.
 */
public class HtmlWebViewClient extends WebViewClient {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	private final Activity activity;

	public HtmlWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(ASSET_PREFIX))
			return false;
		openElsewhere(activity, url);
		return true;
	}

	/**
	 * Opens the URL in another app with ACTION_VIEW; a URL that no app takes is ignored.
	 */
	static void openElsewhere(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
