/*
 * Shows bundled HTML notes in a WebView under a Sherlock action bar, with ad and analytics calls
 * placed in each lifecycle step. onCreate resolves the action bar theme, configures the WebView
 * and picks what to load: an asset page named by the intent extra, the saved WebView state, or the
 * URL held in the Html31403_webview_content string. The nested chrome client writes the shared
 * loading flag on each progress update and swaps the refresh item's spinner. onCreateOptionsMenu
 * reads that flag, so a load that began before the menu existed still shows the spinner.
 */
package com.dalvelia.class9english.notes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html31403 extends SherlockActivity {

	WebView webView;
	private MenuItem refreshItem;
	/**
	 * -1 means no theme chosen yet; onCreate fills it once from ActionBarHelper.getThemeId and
	 * onStart reapplies it on every start.
	 */
	int actionBarTheme = -1;
	private int pageIndex = -1;
	boolean scrollingEnabled = false;
	/**
	 * True while page progress is below 100; written by the chrome client and read by
	 * onCreateOptionsMenu.
	 */
	boolean loading = false;
	boolean geolocationEnabled = false;

	/**
	 * Static, so every instance of this activity shares one StyleHelper.
	 */
	private static StyleHelper themeLoader = new StyleHelper();

	// Calls a no-argument WebView method by name, ignoring any failure.
	private void invokeWebViewMethod(String name) {
		if (this.webView != null) {
			try {
				// Looked up at runtime rather than called directly, so on a platform without the
				// method NoSuchMethodException is thrown here and the call is simply skipped;
				// onPause and onResume pass "onPause" and "onResume".
				Method method = WebView.class.getMethod(name);
				method.invoke(this.webView);
			} catch (NoSuchMethodException e) {
				// No such method on WebView.
			} catch (IllegalAccessException e) {
				// Could not access method.
			} catch (InvocationTargetException e) {
				// Invocation exception.
			}
		}
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view; does nothing until
	 * onCreateOptionsMenu has stored refreshItem.
	 */
	protected final void showLoadingIndicator() {
		if (this.refreshItem != null) {
			this.refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	/**
	 * Clearing the action view puts the plain refresh item back; also a no-op before the menu
	 * exists.
	 */
	protected final void hideLoadingIndicator() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html31403);
		AnalyticsTracker.init(this);
		// The -1 sentinel means the theme is looked up only when nothing set it before onCreate.
		if (this.actionBarTheme == -1) {
			this.actionBarTheme = ActionBarHelper
					.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper
					.configure(actionBar, false, themeLoader.getStyle(this, "classic"));
			ActionBarHelper
					.applyTheme(this, actionBar, this.actionBarTheme);
		}
		// Must run before onPause and onResume, which call CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		this.webView = (WebView) findViewById(R.id.webView1);
		this.webView.setWebChromeClient(new Html31403ChromeClient(this));
		// geolocationEnabled starts false, so geolocation stays off unless that field is changed
		// before this point.
		if (this.geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);
		}
		this.webView.setWebViewClient(new HtmlWebViewClient(this));
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setDatabaseEnabled(true);
		// Points WebView databases at the app's private databases directory, built from the
		// package name.
		this.webView.getSettings().setDatabasePath(
				"/data/data/" + this.getPackageName() + "/databases/");
		this.webView.getSettings().setDomStorageEnabled(true);
		// ECLAIR_MR1 is API level 7, so plugin state is set only on level 8 and up, where
		// setPluginState exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			this.webView.getSettings().setPluginState(
					WebSettings.PluginState.ON);
		}
		// zoomEnabled is declared at the end of the class, but its initializer runs at
		// construction, so it is already true here.
		this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		this.webView.getSettings().setSupportZoom(zoomEnabled);
		this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		this.webView.getSettings().setUseWideViewPort(zoomEnabled);
		this.webView.setDownloadListener(new HtmlDownloadListener(this));
		// Starts empty so that, with no intent, control falls to the saved-state or default-URL
		// branch below.
		String webContentUrl = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			webContentUrl = intent
					.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");
		}

		if (webContentUrl != null) {
			if (!webContentUrl.equals("")) {
				String assetBasePath = "file:///android_asset/Html31403";
				String targetUrl = assetBasePath + webContentUrl;
				this.webView.loadUrl(targetUrl);
			} else if (savedInstanceState != null) {
				this.webView.restoreState(savedInstanceState);
			} else {
				this.webView.loadUrl(getString(R.string.Html31403_webview_content));
			}
		} else {
			if (savedInstanceState != null) {
				this.webView.restoreState(savedInstanceState);
			} else {
				this.webView.loadUrl(getString(R.string.Html31403_webview_content));
			}
		}
		LinearLayout contentLayout = (LinearLayout) this
				.findViewById(R.id.contentLayout);
		AdManager.attach(this, contentLayout, AdPosition.NONE);
		ContentHelper.setup(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0 is the only dialog this activity builds itself; other ids fall to the superclass.
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper
				.addMenuItems(menuInflater, menu);
		// Stored so the progress callbacks can swap its action view; if a load began before the
		// menu existed, the spinner is shown at once.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (this.loading) {
			this.showLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's own history first; only when there is none does the key
		// reach default handling, which leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh and any item handled by ActionBarHelper return true; false is returned only when
		// the superclass also declines the item.
		switch (item.getItemId()) {
		case R.id.refresh:
			if (this.webView != null) {
				this.webView.reload();
			}
			break;

		default:
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				if (!super.onOptionsItemSelected(item)) {
					return false;
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Cookie syncing stops here and restarts in onResume, alongside the WebView's own onPause
		// and onResume invoked by name.
		AdManager.onPause(this);
		super.onPause();
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			// Runs each time dialog 0 is shown, while onCreateDialog builds it only once.
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
    	this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdManager.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written into the bundle that onCreate later passes to restoreState when the extra is
		// empty or missing.
		this.webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBarHelper.refreshTheme(
				this.getSupportActionBar(), actionBarTheme);
		AnalyticsTracker.activityStart(this, "HTML Archive");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdManager.onStop(this);
		AnalyticsTracker.activityStop(this);
	}

	private boolean zoomEnabled = true;

	/**
	 * Sets loading while a page loads and shows or hides the refresh spinner to match.
	 */
	private static class Html31403ChromeClient extends WebChromeClient {
		private final Html31403 activity;

		Html31403ChromeClient(Html31403 activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value under 100 counts as loading, so the spinner shows throughout a load and is
			// removed by the update reporting 100.
			this.activity.loading = newProgress < 100;
			if (this.activity.loading) {
				this.activity.showLoadingIndicator();
			} else {
				this.activity.hideLoadingIndicator();
			}
		}
	}
}
