/*
 * Sends each WebView download through HtmlWebViewClient.openElsewhere as an ACTION_VIEW of its
 * URL; the user agent, disposition, MIME type and length are not used.
 */
package com.dalvelia.class9english.notes;

import android.app.Activity;
import android.webkit.DownloadListener;

/**
 * Hands a download to another app.
 */
public class HtmlDownloadListener implements DownloadListener {

	private final Activity activity;

	public HtmlDownloadListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		HtmlWebViewClient.openElsewhere(activity, url);
	}
}
