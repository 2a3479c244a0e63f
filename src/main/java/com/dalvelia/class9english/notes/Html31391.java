/*
 * Shows bundled HTML notes in a WebView inside an ActionBarSherlock activity, and passes lifecycle
 * events to AdManager, AnalyticsTracker and ActionBarHelper. onCreate sets up the WebView and then
 * chooses the first page: an asset path taken from the intent extra, else the state saved by
 * onSaveInstanceState, else a start URL from a string resource. The nested chrome client records
 * load progress in progressRequested and toggles a spinner on the refresh item.
 * onCreateOptionsMenu replays that flag because the menu may be created after a load has started.
 * Pause and resume halt and restart the WebView and cookie syncing together with the activity.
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
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html31391 extends SherlockActivity {

	WebView webView;

	/**
	 * A single static StyleHelper is shared by every instance of this activity and is used only
	 * for the "classic" style lookup in onCreate.
	 */
	private static StyleHelper themeHelper = new StyleHelper();

	/**
	 * -1 marks the theme as not yet fetched; onCreate sets it once per instance and onStart
	 * reapplies it whenever the activity starts.
	 */
	int themeId = -1;

	/**
	 * Stays null until onCreateOptionsMenu runs; showProgress and hideProgress check for that.
	 */
	private MenuItem refreshItem;
	private int mShortAnimationDuration = -1;

	boolean spareFlag = false;
	
	/**
	 * Feeds all four zoom and viewport settings in onCreate; it starts true and nothing in this
	 * class changes it.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Holds true while a load is under 100 percent; the chrome client writes it and
	 * onCreateOptionsMenu reads it.
	 */
	boolean progressRequested = false;
	
	/**
	 * Starts false, so the geolocation branch in onCreate is skipped.
	 */
	boolean geolocationEnabled = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html31391);

		AnalyticsTracker.init(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.configure(bar, false, themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		
		// Needed before the CookieSyncManager.getInstance calls in onPause and onResume, which
		// throw IllegalStateException when no instance exists.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new Html31391ChromeClient(this));
		
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new HtmlWebViewClient(this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// A package named a.b yields "/data/data/a.b/databases/".
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		
		// Only supported in Android 2.2 and above
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// With zoomEnabled true, wide pages open zoomed out to fit through the wide viewport and
		// overview mode, and the built-in controls let the user zoom in.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
				
		webView.setDownloadListener(new HtmlDownloadListener(this));

		String webContent = "";

		Intent intent = this.getIntent();

		if (intent != null) {
			webContent = intent.getStringExtra(
					"com.dalvelia.class9english.notes.NAVIGATION_PAGE");
		}

		// If webContent and savedInstanceState are null, then it is the first time the activity has been created, the start page should be loaded
		if (webContent != null && !webContent.equals("")) {
			String url = "file:///android_asset/Html31391";
			url += webContent;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			// Restores the WebView history that onSaveInstanceState stored.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html31391_webview_content));
		}

	    AdManager.attach(this,
				(LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
		ContentHelper.setup(this);
		
	}

	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
	}

	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		AnalyticsTracker.activityStart(this, "HTML Archive");
	}

	protected void onStop() {
		super.onStop();
		AdManager.onStop(this);
		AnalyticsTracker.activityStop(this);
	}

	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		
		// Calls WebView.onPause() by reflection
		callWebViewMethod("onPause");

		// Cookie sync stops after the WebView pauses; onResume restarts them in the opposite
		// order.
		CookieSyncManager.getInstance().stopSync();
	}

	protected void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
			
		AdManager.onResume(this);
	}

	private void callWebViewMethod(String name) {
		// Does nothing while webView is null.
		if (webView != null) {
			try {
				// Finds a public no-argument method by name. A missing method, an access error or
				// an exception thrown inside the call is caught and dropped, so the lifecycle
				// callback continues.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException nsme) {

			} catch (IllegalAccessException ilae) {

			} catch (InvocationTargetException ite) {

			}
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Lets a recreated activity that has no page extra return to the last page instead of the
		// start URL.
		webView.saveState(outState);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addMenuItems(inflater, menu);

		refreshItem = menu.findItem(R.id.refresh);
		
		// A load that started before the menu existed could not show its spinner, because
		// refreshItem was still null; this replays it.
		if (progressRequested) {
			showProgress();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null)
				webView.reload();
			// Returns true even when there is no WebView to reload.
			return true;
		default:
			// ActionBarHelper gets first chance at items other than refresh; the default handler
			// runs only if it returns false.
			if (ActionBarHelper.handleMenuItem(this, item)) {
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through page history while any remains; otherwise the key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected final void showProgress() {

		if (refreshItem != null) {
			// Puts an indeterminate progress layout in place of the refresh icon; hideProgress
			// clears the action view to bring the icon back.
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {

		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}


	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			// DialogFactory builds dialog id 0; all other ids use the default implementation.
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			// Called every time dialog 0 is shown, so DialogFactory can refresh a reused dialog.
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * Sets progressRequested while a page loads and shows or hides the refresh spinner to match.
	 */
	private static class Html31391ChromeClient extends WebChromeClient {
		private final Html31391 activity;

		Html31391ChromeClient(Html31391 activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At progress 40 the flag is set and the spinner shows; at 100 the flag clears and the
			// spinner hides.
			activity.progressRequested = newProgress < 100;
			if (activity.progressRequested) {
				activity.showProgress();
			} else {
				activity.hideProgress();
			}
		}
	}
}
