package com.dalvelia.class9english.notes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

/**
 * Shows bundled HTML pages from the Html31371 asset folder in a WebView, with a themed action bar,
 * ads and analytics tied to the activity lifecycle.
 */
public class Html31371 extends SherlockActivity {

	WebView webView;
	int themeId = -1;
	private int pendingIndex = -1;
	boolean loadFailed = false;
	// Flag to show spinner when page is loading
	boolean showProgress = false;
	// Enable Geolocation in the webView
	boolean geolocationEnabled = false;
	// Support for ZoomControls in the webView
	private boolean zoomEnabled = true;
	// A static StyleHelper instance so any modifications done to the instance
	// will be shared globally
	private static StyleHelper themeManager = new StyleHelper();
	// Refresh menu item
	private MenuItem refreshItem;
	
	/**
	 * Invokes a method on WebView using reflection
	 */
	 private void invokeWebViewMethod(String name) {
	  // Any lookup or call failure is swallowed, so a method absent on the running platform, or a
	  // null webView, makes this a no-op.
	  if (webView != null) {
	   try {
	    WebView.class.getMethod(name).invoke(webView);
	   } catch (NoSuchMethodException e) {
	   } catch (IllegalAccessException e) {
	   } catch (InvocationTargetException e) {
	   }
	  }
	 }
	 
	 /**
		 * Shows an refresh menu item spinner in the Action Bar
		 */
		protected final void showRefreshProgress() {
			// refreshItem is null until onCreateOptionsMenu runs, so earlier calls are ignored.
			// Set showProgress instead, and the menu applies the spinner when it is built.
			if (refreshItem != null)
				refreshItem
						.setActionView(R.layout.actionbar_indeterminate_progress);
		}

		/**
		 * Hides the progress spinner
		 */
		protected final void hideRefreshProgress() {
			if (refreshItem != null)
				refreshItem.setActionView(null);
		}
		
		@Override
		public void onBackPressed() {
			AdManager.onBackPressed(this);
			super.onBackPressed();
		}
		
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.html31371);
			
			AnalyticsTracker.init(this);
			
			// Get the theme to use
			if (themeId == -1)
				themeId = ActionBarHelper.getThemeId(this);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				ActionBarHelper.configure(actionBar, false,
						themeManager.getStyle(this, "classic"));
				ActionBarHelper.applyTheme(this, actionBar, themeId);
			}
			
			/* Create CookieSyncManager instance. We need this to automatically
			 * sync cookies between the WebView and storage area for persistent cookies.
			 */
			CookieSyncManager.createInstance(this);
			 
			 // Initialize the webView
			webView = (WebView) findViewById(R.id.webView1);

			// Set the WebChromeClient instance to capture all chrome
			// functionality
			webView.setWebChromeClient(new Html31371ChromeClient(this));

			// Enable Geolocation for this WebView
			if (geolocationEnabled)
				webView.getSettings().setGeolocationEnabled(true);

			// Set the WebViewClient instance to handle certain webView
			// initiated events and filter them
			webView.setWebViewClient(new HtmlWebViewClient(this));

			// Enable potential features in the WebView
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLightTouchEnabled(true);
			
			// Enable HTML5 features
			webView.getSettings().setDatabaseEnabled(true);
			// For package name p this gives "/data/data/p/databases/".
			String databasePath = "/data/data/" + getPackageName()
					+ "/databases/";
			webView.getSettings().setDatabasePath(databasePath);
			webView.getSettings().setDomStorageEnabled(true);

			// setPluginState exists only from API level 8.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);

			// Support for ZoomControls in the webView
			webView.getSettings().setBuiltInZoomControls(zoomEnabled);
			webView.getSettings().setSupportZoom(zoomEnabled);
			webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
			webView.getSettings().setUseWideViewPort(zoomEnabled);
			
			// Set DownloadListener implementation. A callback method
			// `onDownloadStart` will be executed when the WebView encounters a
			// link to download a file
			webView.setDownloadListener(new HtmlDownloadListener(this));

			// Get a partial url for the initial page from the intent
			String pageUrl = "";
			Intent launchIntent = getIntent();
			if (launchIntent != null)
				pageUrl = launchIntent
						.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");

			// A non-empty extra wins even on recreation, since the same intent is redelivered.
			// Saved history is restored only when there is no extra.
			if ((pageUrl != null) && (!pageUrl.equals(""))) {
				String webUrl = "file:///android_asset/Html31371" + pageUrl;
				webView.loadUrl(webUrl);
			} else {
				// If the app was killed, then recreate the WebView state
				if (savedInstanceState != null)
					webView.restoreState(savedInstanceState);
				else {
					// Load the default URL into the webView
					webView.loadUrl(getString(R.string.Html31371_webview_content));
				}
			}
			
			// Load ads into the content layout
			AdManager.attach(this, (LinearLayout) findViewById(R.id.contentLayout),
					AdPosition.NONE);

			ContentHelper.setup(this);
		}
		
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			// Only id 0 is built by DialogFactory, and onPrepareDialog refreshes it each time it
			// is shown.
			switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
			}

			return dialog;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.webview_options_menu, menu);
			ActionBarHelper.addMenuItems(inflater, menu);

			// Kept for the spinner helpers, because showProgress may have been set before the menu
			// existed.
			refreshItem = menu.findItem(R.id.refresh);
			if (showProgress)
				showRefreshProgress();
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		protected void onDestroy() {
			AdManager.onDestroy(this);

			super.onDestroy();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Override 'Back' hardware button to load the previous page,
			// rather than exiting the activity
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			// Back reaches default handling and onBackPressed only when no WebView history is
			// left.
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean handled = true;
			switch (item.getItemId()) {
			// Refresh currently displaying web page in the WebView
			case R.id.refresh: {
				// Refresh counts as handled even when webView is null.
				if (webView != null)
					webView.reload();
				break;
			}
			default:
				// Handle other action bar items...
				handled = ActionBarHelper.handleMenuItem(this, item);
				if (!handled)
					handled = super.onOptionsItemSelected(item);
				break;
			}
			return handled;
		}

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@SuppressLint("NewApi")
		@Override
		protected void onPause() {
			AdManager.onPause(this);
			
			super.onPause();
			// getInstance below needs the createInstance call in onCreate and throws
			// IllegalStateException without it. Syncing restarts in onResume.
			invokeWebViewMethod("onPause");
			// Stop WebView sync
			CookieSyncManager.getInstance().stopSync();
		}

		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			super.onPrepareDialog(id, dialog);

			switch (id) {
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
			}
		}

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@SuppressLint("NewApi")
		@Override
		protected void onResume() {
			super.onResume();
			invokeWebViewMethod("onResume");
			// Start WebView sync
			CookieSyncManager.getInstance().startSync();
			
			AdManager.onResume(this);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Holds the history that onCreate restores when no page extra is given.
			webView.saveState(outState);
		}

		@Override
		protected void onStart() {
			super.onStart();
			
			AdManager.onStart(this);
			
			ActionBar actionBar = getSupportActionBar();
			// Reapplies the themeId resolved in onCreate each time the activity becomes visible.
			ActionBarHelper.refreshTheme(actionBar, themeId);
			
			// Closed by activityStop in onStop.
			AnalyticsTracker.activityStart(this, "HTML Archive");
		}

		@Override
		protected void onStop() {
			super.onStop();
			
			AdManager.onStop(this);
			
			AnalyticsTracker.activityStop(this);
		}

		/**
		 * Sets showProgress while a page loads and shows or hides the refresh spinner to match.
		 */
		private static class Html31371ChromeClient extends WebChromeClient {
			private final Html31371 activity;

			Html31371ChromeClient(Html31371 activity) {
				this.activity = activity;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				activity.showProgress = newProgress < 100;
				if (activity.showProgress)
					activity.showRefreshProgress();
				else
					activity.hideRefreshProgress();
			}
		}
}
