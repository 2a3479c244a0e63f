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
 * Shows one bundled HTML page in a WebView. The page comes from the navigation extra, else from
 * saved state, else from a string resource.
 */
public class Html31379 extends SherlockActivity {
	WebView webView;

	// The current theme id; -1 until it has been looked up.
	int themeId = -1;

	private int spareCounter = -1;

	boolean spareFlag = false;

	// Whether the refresh progress indicator should be shown.
	boolean progressVisible = false;

	// Flag for whether geolocation is enabled or not.
	boolean geolocationEnabled = false;

	private boolean zoomEnabled = true;

	private MenuItem refreshItem = null;

	private static StyleHelper themeHelper = new StyleHelper();

	/**
	 * Reflection-based helper method to call no-argument WebView methods.
	 */
	private void invokeWebViewMethod(String aMethodName) {
		// Does nothing before onCreate assigns the WebView. Calling through reflection lets this
		// run where WebView lacks the method; a missing method, an access failure or an exception
		// thrown inside it is swallowed.
		if (webView != null) {

			try {
				Method aMethod = WebView.class.getMethod(aMethodName);
				aMethod.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignored.
			} catch (IllegalAccessException e) {
				// Ignored.
			} catch (InvocationTargetException e) {
				// Ignored.
			}
		}
	}

	/**
	 * Show the "refresh" progress indicator.
	 */
	final protected void showProgress() {
		// Does nothing until onCreateOptionsMenu has cached the refresh item, which is why that
		// method checks progressVisible.
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	/**
	 * Hide the "refresh" progress indicator.
	 */
	final protected void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html31379);

		AnalyticsTracker.init(this);

		// If the theme id is not set, look it up.
		if (themeId == -1) {
			// onStart passes this id to refreshTheme each time the activity becomes visible.
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		// If there is an action bar, set it up
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);

		}

		// Must run before onResume and onPause, whose CookieSyncManager.getInstance() calls throw
		// IllegalStateException if no instance exists.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new Html31379ChromeClient(this));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new HtmlWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// This is the app's private databases directory; for package name p it is
		// "/data/data/p/databases/".
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Plugins can be enabled from API level 8 on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// We may want to allow users to be able to zoom.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Handle downloads started from the page.
		webView.setDownloadListener(new HtmlDownloadListener(this));	

		// If there's a page to navigate to, navigate to it.
		String page = "";
		Intent intent = getIntent();

		if (intent != null) {
			// This is null when the extra is absent; the check below treats null and "" alike.
			page = intent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");
		}

		// The extra wins over saved state. When the activity is recreated from the same intent,
		// the extra page loads again and the saved history is not used.
		if ((page == null) || page.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html31379_webview_content));
			}
		} else {
			String url = "file:///android_asset/Html31379" + page;
			webView.loadUrl(url);
		}

		// contentLayout must be a LinearLayout in this layout, or the cast throws
		// ClassCastException.
		AdManager.attach(this,
				(LinearLayout) findViewById(R.id.contentLayout),
				AdPosition.NONE);
		ContentHelper.setup(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Only id 0 is built here; every other id gets the framework default.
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
	 * Defines the options menu for this activity.
	 * 
	 * @param menu
	 *            The activity's options menu.
	 * @return boolean True if we successfully created the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inf = getSupportMenuInflater();

		inf.inflate(R.menu.webview_options_menu, menu);
		// findItem below returns null if the menu has no refresh item, and then showProgress and
		// hideProgress do nothing.
		ActionBarHelper.addMenuItems(inf, menu);

		// Cache the refresh menu item so that we can turn its progress
		// indicator on & off.
		refreshItem = menu.findItem(R.id.refresh);

		// If a progress indicator is required at the moment, show it.
		if (progressVisible) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);

		super.onDestroy();
	}

	/**
	 * Listen for 'back' key down events and, if we haven't reached the top of
	 * the history, go back in history.
	 * 
	 * @param keyCode
	 *            The key code of the key that was pressed.
	 * @param event
	 *            The event that was triggered.
	 * @return boolean True if the event was handled, false if not.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventHandled = false;

		// webView is used without a null check, so onCreate must have run. With no history left,
		// the key goes to super, which leads to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			eventHandled = true;
		} else {
			eventHandled = super.onKeyDown(keyCode, event);
		}

		return eventHandled;
	}

	/**
	 * Called when an options menu item is tapped.
	 * 
	 * @param item
	 *            The MenuItem that was tapped.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean eventHandled = false;

		// Handle the selected menu item
		switch (item.getItemId()) {

		// This is reported as handled even when there is no WebView to reload.
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}

			eventHandled = true;
			break;
		default:
			// The helper sees every other item first; super gets only the ones it declines.
			if (ActionBarHelper.handleMenuItem(this, item)) {
				eventHandled = true;
			} else {
				eventHandled = super.onOptionsItemSelected(item);
			}

			break;
		}

		return eventHandled;
	}

	@Override
	protected void onPause() {
		// Pause the Ad Manager instance
		AdManager.onPause(this);

		// Ads pause before the activity, and the WebView and cookie sync pause after it. onResume
		// runs the same steps in reverse.
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	/*
	 * Lets the dialog factory prepare dialog 0 before it is shown.
	 * 
	 * @param id The ID of the dialog to be displayed.
	 * 
	 * @param dialog The dialog to be displayed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		// Call the AdManager callback to handle the event.
		AdManager.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The WebView state goes into the bundle beside the activity's own.
		webView.saveState(bundle);
	}

	/**
	 * Called when the activity is made visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onStart(this);

		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		// Analytics receives this fixed label, not the class name.
		AnalyticsTracker.activityStart(this, "HTML Archive");
	}

	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		AdManager.onStop(this);

		// Stop the analytics tracking
		AnalyticsTracker.activityStop(this);
	}

	/**
	 * Sets progressVisible while a page loads and shows or hides the refresh spinner to match.
	 */
	private static class Html31379ChromeClient extends WebChromeClient {
		private final Html31379 activity;

		Html31379ChromeClient(Html31379 activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.progressVisible = newProgress < 100;
			if (activity.progressVisible) {
				activity.showProgress();
			} else {
				activity.hideProgress();
			}
		}
	}
}
