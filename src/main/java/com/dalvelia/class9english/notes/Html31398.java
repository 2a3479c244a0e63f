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

/**
 * Shows one page in a WebView: the asset page named by the NAVIGATION_PAGE extra, else the default
 * content string.
 */
public class Html31398 extends SherlockActivity {

	private static StyleHelper styleHelper = new StyleHelper();

	WebView webView;
	/**
	 * -1 means unset; onCreate resolves the theme only then, so a value set earlier is kept.
	 */
	int actionBarTheme = -1;
	private MenuItem refreshItem;
	private int pendingIndex = -1;

	boolean offlineMode = false;
	boolean showProgressOnCreate = false;
	boolean geolocationEnabled = false;

	// Enable or disable zoom 
	private boolean zoomEnabled = true;

	// Invoke the specified webView method
	private void invokeWebViewMethod(String methodName) {
		// A missing WebView, a method absent from WebView, or an exception thrown by the call is
		// silently ignored.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalAccessException ie) {
			} catch (InvocationTargetException ite) {
			}
		}
	}

	/**
	 * Show the web view's progress indicator (the throbber).
	 */
	protected final void showProgress() {
		// refreshItem stays null until onCreateOptionsMenu runs, so earlier calls do nothing.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	/**
	 * Hide the web view's progress indicator.
	 * @see #showProgress()
	 */
	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}	

	/**
	 * Called when the user presses the back key.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html31398);

		AnalyticsTracker.init(this);

		if (actionBarTheme == -1)
			actionBarTheme = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, styleHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		// Must precede the CookieSyncManager.getInstance() calls in onPause and onResume.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new Html31398ChromeClient(this));

		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new HtmlWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// A package name of "a.b" gives "/data/data/a.b/databases/".
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// One flag drives all four zoom and viewport settings, so they always change together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new HtmlDownloadListener(this));

		// Read the navigation page passed by the caller, relative to the asset folder
		String url = "";
		Intent intent = getIntent();
		if (intent != null)
			url = intent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");

		// A null or empty extra restores saved state or loads the default page. A non-empty extra
		// reloads that page even on re-creation, and saved state is ignored.
		if (url == null || url.equals("")) {
			// No page specified to load
			if (savedInstanceState != null) {
				// Restore webview instance state saved during activity lifecycle
				webView.restoreState(savedInstanceState);
			} else {
				//Load the default webview content
				webView.loadUrl(getString(R.string.Html31398_webview_content));
			}
		} else {
			// Load the selected page
			url = "file:///android_asset/Html31398" + url;
			webView.loadUrl(url);
		}

		AdManager.attach(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);

		ContentHelper.setup(this);
	}

	/**
	 * Returns the dialog for the specified id.
	 * This method will be called only once per dialog id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Only id 0 is built here; keep it in step with onPrepareDialog.
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Android will call this method to allow the activity to build an options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);

		// add panel bar/action bar items
		ActionBarHelper.addMenuItems(menuInflater, menu);

		// initialize a reference to the refresh item
		refreshItem = menu.findItem(R.id.refresh);

		// Done here because showProgress is a no-op before refreshItem is set.
		if (showProgressOnCreate) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Performs any final cleanup before an activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Handles key down events for the given keyCode. 
	 * If the keyCode is KEYCODE_BACK and the WebView has a browsing history, 
	 * then the browser should navigate (go back) through its browsing history. 
	 * Otherwise, the activity should handle the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		// Back is consumed while the page has history; otherwise the key gets the activity's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Convert the enumerated constant KEYCODE_BACK to backward key navigation in webpage
			webView.goBack();
			retValue= true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	/**
	 * Android will invoke this method when a user selects an option menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null)
				webView.reload();

			// Reported as handled even with no WebView to reload.
			handled = true;
			break;
		default:
			// process panel bar/action bar selections
			handled = ActionBarHelper.handleMenuItem(this, item);
			// Helper items come first; super sees only items the helper declined.
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}	

	/**
	 * Called when the activity is going into the background
	 */
	@Override
	protected void onPause() {
		// The helper is notified first on pause and last on resume.
		AdManager.onPause(this);

		super.onPause();

		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Prepares the dialog with the specified id before it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 0)
			DialogFactory.prepareDialog(dialog);
	}	

	/**
	 * Called when the user returns to the activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		AdManager.onResume(this);
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed so that 
	 * the state can be restored in onCreate or onRestoreInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored by onCreate only when it starts without a NAVIGATION_PAGE extra.
		webView.saveState(outState);
	}

	/**
	 * Called when the activity is becoming visible to the user
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarTheme);

		AnalyticsTracker.activityStart(this, "HTML Archive");
	}

	/**
	 * Called when the activity is no longer visible to the user
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AdManager.onStop(this);
		AnalyticsTracker.activityStop(this);
	}

	/**
	 * Sets showProgressOnCreate while a page loads and shows or hides the refresh spinner to match.
	 */
	private static class Html31398ChromeClient extends WebChromeClient {
		private final Html31398 activity;

		Html31398ChromeClient(Html31398 activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.showProgressOnCreate = newProgress < 100;
			if (activity.showProgressOnCreate) {
				activity.showProgress();
			} else {
				activity.hideProgress();
			}
		}
	}
}
