/*
 * Shows HTML pages from the app's assets in a WebView inside an action-bar activity, and hooks ad,
 * analytics and theme helpers into each lifecycle step. onCreate sets up the WebView and then
 * chooses what to load: a page named by the launching intent, otherwise the saved browsing state,
 * otherwise a default URL from resources. A static chrome client writes load progress into
 * progressVisible. showProgress and hideProgress turn that flag into a spinner on the refresh item
 * once the menu exists. The back key walks the WebView history before leaving, and pause and
 * resume are passed on to the WebView and to cookie syncing.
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

public class Html31406 extends SherlockActivity {
	WebView webView;
	/**
	 * -1 means the theme id is not resolved yet; onCreate fills it in and onStart reapplies it.
	 */
	int actionBarStyle = -1;
	private static StyleHelper themeHelper = new StyleHelper();
	/**
	 * Stays null until onCreateOptionsMenu runs, so both progress methods check for null.
	 */
	private MenuItem refreshItem;
	private int pendingIndex = -1;
	boolean restoreFlag = false;
	boolean progressVisible = false;
	boolean geolocationEnabled=false;
	private boolean zoomEnabled=true;	

	// Calls a no-argument WebView method by reflection; missing methods are ignored.
	private void invokeWebViewMethod(String name) {
		// A null view skips the call. InvocationTargetException is also swallowed, so an exception
		// thrown by the WebView method itself is ignored as well.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	
	protected final void showProgress() {
		// Does nothing before the menu exists; onCreateOptionsMenu replays the spinner if a load
		// is still running.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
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
		setContentView(R.layout.html31406);
		AnalyticsTracker.init(this);
	    if (actionBarStyle == -1) {
	        actionBarStyle = ActionBarHelper.getThemeId(this);
	    }		
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
		    ActionBarHelper.configure(ab, false, Html31406.themeHelper.getStyle(this, "classic"));
		    ActionBarHelper.applyTheme(this, ab, actionBarStyle);
		} 
		
		// Must come before onPause and onResume call CookieSyncManager.getInstance(), which throws
		// if no instance was created.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new Html31406ChromeClient(this));		
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);		
		}		
		webView.setWebViewClient(new HtmlWebViewClient(this));		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");		
		webView.getSettings().setDomStorageEnabled(true);		
		// Runs only above API level ECLAIR_MR1, because setPluginState does not exist on older
		// WebSettings.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {		
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}					
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);					
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);			    		
		webView.setDownloadListener(new HtmlDownloadListener(this));
		String pageToLoad = "";
		Intent intent = this.getIntent();		
		if(intent != null) {			
			pageToLoad = intent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");
		}			    
	    if(pageToLoad != null && !pageToLoad.equals("")) {
			String pageUrl = "file:///android_asset/" + "Html31406" + pageToLoad;
			webView.loadUrl(pageUrl);
		} else if(savedInstanceState != null) {
			// Restores the back/forward list that onSaveInstanceState wrote.
			webView.restoreState(savedInstanceState);
		} else {
		    webView.loadUrl(getString(R.string.Html31406_webview_content));
	    }			
		AdManager.attach(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
		ContentHelper.setup(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			// Dialog id 0 is built by DialogFactory; any other id gets the platform default.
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
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addMenuItems(inflater, menu);
		// The item is looked up after inflation, so a load that began before the menu existed
		// shows its spinner at once.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (this.progressVisible) {
			this.showProgress();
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
		boolean handled = false;
		// Stepping back consumes the key, so the default back handling, including onBackPressed
		// and its ad hook, runs only once the WebView history is used up.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {			
			case R.id.refresh:
				if (webView != null) {
			           webView.reload();
			    }				
				break;
			default:
				// Other items try ActionBarHelper first; only items it does not handle reach the
				// superclass.
				if(!ActionBarHelper.handleMenuItem(this, item)) {				
					handled = super.onOptionsItemSelected(item);	
				}
				break;
		}		
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// Invoked by name so that a WebView without this method skips the call instead of failing.
		invokeWebViewMethod("onPause");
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

	@Override
	protected void onResume() {
		super.onResume();		
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdManager.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the WebView history into the bundle that onCreate later passes to restoreState.
		webView.saveState(outState);
	}	

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBarHelper.refreshTheme(this.getSupportActionBar(), actionBarStyle);
		AnalyticsTracker.activityStart(this, "HTML Archive");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdManager.onStop(this);
		AnalyticsTracker.activityStop(this);
	}

	/**
	 * Sets progressVisible while a page loads and shows or hides the refresh spinner to match.
	 */
	private static class Html31406ChromeClient extends WebChromeClient {
		private final Html31406 activity;

		Html31406ChromeClient(Html31406 activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Example: 45 sets the flag true and shows the spinner; 100 sets it false and hides
			// it.
			activity.progressVisible = newProgress < 100;
			if (activity.progressVisible) {
				activity.showProgress();
			} else {
				activity.hideProgress();
			}
		}
	}
}
