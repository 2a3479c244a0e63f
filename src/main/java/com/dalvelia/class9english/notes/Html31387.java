package com.dalvelia.class9english.notes;

import android.app.Dialog;
import android.content.Intent;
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
 * Content viewer custom activity used to show assets WebView files.
 */
public class Html31387 extends SherlockActivity {

	/* Member variables. */
	
	// The ActionBar refresh menu item, whose action view is replaced by a progress indicator
	// while loading.
	private MenuItem refreshItem;
	
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static StyleHelper themeSelector = new StyleHelper(); 

	// The theme id (-1 means not yet determined).
	int themeId = -1;
	
	private int initialMode = -1;
	
	boolean unusedFlag = false;
	
	// Whether the refresh progress indicator should be shown.
	boolean showProgress = false;
	
	// Whether geolocation should be enabled in the web view.
	boolean geolocationEnabled = false;
	
	// Whether WebView zooming capabilities should be enabled.
	private boolean zoomEnabled = true;
	
	// This is the web view widget used to view the local asset content.
	WebView webView;
	
	
	/* Methods. */

	/**
	 * Invoke a no-argument WebView method by name, ignoring any reflection failure.
	 * 
	 * @param methodName The name of the method to be invoked.
	 */
	private void callWebViewMethod(String methodName)	{
		// If there is a WebView.
		if (webView != null)	{
			// Attempt to invoke it.
			try	{
				// Looking the method up at run time means a platform WebView without this public
				// no-argument method makes the call a silent no-op rather than a link failure.
				Method method = WebView.class.getMethod(methodName);
				// An exception thrown inside the invoked WebView method arrives wrapped in
				// InvocationTargetException and is dropped along with the lookup failures.
				method.invoke(webView);
			}
			catch (NoSuchMethodException nsme)	{
				// Ignore.
			}
			catch (IllegalAccessException iae)	{
				// Ignore.
			}
			catch (InvocationTargetException ivt)	{
				// Ignore.
			}
		}
	}

	/**
	 * Show the action spinning refresh progress wheel.
	 */
	protected final void showActionProgress()	{
		// refreshItem stays null until onCreateOptionsMenu has run, so an early call does nothing.
		// onCreateOptionsMenu then re-applies the spinner from showProgress.
		if (refreshItem != null)	{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	/**
	 * Hide the action spinning refresh progress wheel.
	 */
	protected final void hideActionProgress()	{
		// Same null guard. Clearing the action view puts the plain refresh button back.
		if (refreshItem != null)	{
			refreshItem.setActionView(null);
		}
	}

	/**
	 * Called when the user presses the "back" key. Notifies the ad manager before super's
	 * method acts.
	 */
	@Override
	public void onBackPressed()	{
		// The ad manager hears of the back press before super, which may finish the activity.
		AdManager.onBackPressed(this);
		
		// Let super (e.g. finish the activity if needed).
		super.onBackPressed();
	}
	
	/**
	 * Called when the activity is starting, and at this point it's the place to set the content
	 * view.
	 * @param savedState The saved state stuff to be redelivered (retrieved).
	 */
	@Override
	public void onCreate(Bundle savedState)	{
		// Let super take action.
		super.onCreate(savedState);

		// Set the content view.
		setContentView(R.layout.html31387);
		
		// Notify the tracker of the activity creation.
		AnalyticsTracker.init(this);

		// If the theme is still not set.
		if (themeId == -1)	{
			// Get the theme id.
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Get the actionbar.
		ActionBar actionBar = getSupportActionBar();
		
		// If there is an actionbar.
		if (actionBar != null)	{
			// getSupportActionBar may return null, and then setup and theming are skipped.
			ActionBarHelper.configure(actionBar, false, themeSelector.getStyle(this, "classic"));
			// Uses the themeId resolved above, so it must come after the -1 check.
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Create the cookie sync manager.
		CookieSyncManager.createInstance(this);

		// Set up the web view with its clients and settings.
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new Html31387ChromeClient(this));
		if (geolocationEnabled)	{
			webView.getSettings().setGeolocationEnabled(true);
		}
		// Both clients are installed before any loadUrl below, so the first page load already goes
		// through them.
		webView.setWebViewClient(new HtmlWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Databases go under the app's private data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// If the platform is newer than Eclair MR1.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)	{
			// setPluginState is only called on API 8 and above, since ECLAIR_MR1 is API 7.
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Apply the zoom settings.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// The four zoom and viewport settings all follow one flag. With it true, pages get zoom
		// controls and load zoomed out to fit a wide viewport.
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new HtmlDownloadListener(this));
		
		// Retrieve the intent which caused the activity to start.
		String fileName = "";
		Intent intent = getIntent();
		// If there is an intent let it guide this activity creation.
		if (intent != null)	{
			// Get the suffix of the asset file name.
			fileName = intent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE"); // Assumedly null if not extra.
		}
		
		// If no page specified in intent, or empty, restore the saved state or open the
		// default URL specified in the strings resource file.
		// Otherwise, navigate to the asset page specified in the intent itself.
		if ((fileName == null) || (fileName.equals("")))	{
			// If there is no saved instance, then load the initial content.
			if (savedState == null)	{
				// Reached only with no page extra and no saved state. On recreation, restoreState
				// brings back what onSaveInstanceState saved instead of reloading this default.
				webView.loadUrl(getString(R.string.Html31387_webview_content));
			}
			else	{
				// Restore the saved information about the previous webview state (content).
				webView.restoreState(savedState);
			}
		}
		else	{
			// Build the URL of the local asset page.
			String urlFileName = "file:///android_asset/Html31387" + fileName;
			// Load it.
			webView.loadUrl(urlFileName);
		}

		// The contentLayout view must be a LinearLayout, or this cast throws.
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.attach(this, adLayout, AdPosition.NONE);
		
		ContentHelper.setup(this);
	}
	
	/**
	 * Create the requested dialog based on its unique identifier (which is actually the dialog
	 * type).  If none is found, assume the base implementation.
	 * @param dialogId The requested dialog unique identifier.
	 * @return The created dialog, if this sub-class activity knows how to handle it, otherwise
	 *         after resorting to the base class implementation.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)	{
		// Return the requested dialog using the dialog factory if supported.
		Dialog dialog = null;

		// Only dialog id 0 is built here. Every other id goes to the base class.
		switch (dialogId)	{
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		default:
			// Assume based class implementation.
			dialog = super.onCreateDialog(dialogId);
			break;
		}

		return dialog;
	}

	/**
	 * Create the options menu.
	 * @param menu The option menu where the menu items are placed on.
	 * @return true to display the menu, false otherwise.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)	{
		MenuInflater inflater = getSupportMenuInflater();
		// Add menu items.
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		ActionBarHelper.addMenuItems(inflater, menu);

		// Get a reference to the refresh menu item, as we may need to replace it with a
		// progress indicator.
		refreshItem = menu.findItem(R.id.refresh);

		// If ongoing task do show it.
		if (showProgress)	{
			// Restores the spinner if loading began before the menu existed.
			showActionProgress();
		}

		// Pass it to parent for additional work and return.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is destroyed.
	 */
	@Override
	protected void onDestroy()	{
		// Notify the ad manager.
		AdManager.onDestroy(this);

		// Let super take action.
		super.onDestroy();
	}

	/**
	 * Called when a key was pressed. If the key is "back" attempt to let the web view take care
	 * of it, i.e. navigate within its history is possible, rather than just navigating back
	 * with the activity stack.
	 * @param keyCode The key code.
	 * @param event The key event.
	 * @return True to indicate that we handled the event, false to indicate that not so (will
	 *         bring super's treatment).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)	{
		boolean handled;
		
		// If the "back" key has been pressed and the web view can navigate back in its history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack()))	{
			// Go back within the web view history, and indicate so, to prevent activity
			// going back.
			webView.goBack();
			// Returning true without calling super keeps the key from the activity's default back
			// handling. onBackPressed and its ad manager notice run only once the web history is
			// exhausted.
			handled = true;
		}
		// If the web view did not handle.
		else	{
			// Call super to handle it (anyway).
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Handle the ActionBar options items selection. If not handled then let super handle it.
	 * @param item The chosen option menu item.
	 * @return true if the selection was implemented, false if not and needs parent implementation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		// Starts true and is set false only when neither the helper nor super handled the item.
		boolean result = true;
		
		// Handle specific menu items, or alternatively allow super to figure it out.
		switch (item.getItemId())	{
		// If the refresh menu item was selected.
		case R.id.refresh:
			if (webView != null)	{
				webView.reload();
			}
			break;

		// If common action bar menu items were selected.
		default:
			// Short-circuit: super is consulted only if the helper returned false.
			if ((ActionBarHelper.handleMenuItem(this, item)) ||
				(super.onOptionsItemSelected(item)))	{
				// Do nothing.
			}
			else	{
				result = false;
			}
			break;
		}

		return result;
	}
	
	/**
	 * Run on activity's pause.
	 */
	@Override
	protected void onPause()	{
		// Indicate that the activity is about to pause.
		AdManager.onPause(this);
		
		// Let super take are of its treatment.
		super.onPause();
		
		// Pause the web view and stop syncing cookies.
		callWebViewMethod("onPause");
		// getInstance needs createInstance from onCreate to have run first. Sync stops here and
		// restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Called if the dialog requires preparation, presumably to customize it prior to showing.
	 * @param dialogId One of the specially supported dialog types.
	 * @param dialog The dialog object instance.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)	{
		// Customize the dialog.
		super.onPrepareDialog(dialogId, dialog);

		// super runs first, then dialog id 0 is customized. Other ids are left as super prepared
		// them.
		switch (dialogId)	{
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;

		default:
			break;
		}
	}

	/**
	 * Run on activity's resume.
	 */
	@Override
	protected void onResume()	{
		// Let super partake in the activity re-activation.
		super.onResume();

		// Resume the web view and inform the CookieSyncManager to start 
		// syncing cookie changes.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();

		// The ad manager resumes last, mirroring onPause, where it is paused first.
		AdManager.onResume(this);
	}

	/**
	 * Saves the web view state so that it can be restored later.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)	{
		super.onSaveInstanceState(savedInstanceState);
		// Save the web view state.
		webView.saveState(savedInstanceState);
	}

	@Override
	protected void onStart()	{
		// Let super take action.
		super.onStart();

		AdManager.onStart(this);

		// Re-applies themeId on every start. onCreate has set it by then.
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

		AnalyticsTracker.activityStart(this, "HTML Archive");
	}

	/**
	 * Run on activity's stop.
	 */
	@Override
	protected void onStop()	{
		// Allow super to do its part in deactivating the activity.
		super.onStop();

		// Notify the ad manager.
		AdManager.onStop(this);

		// Notify the tracker of the activity stop.
		AnalyticsTracker.activityStop(this);
	}

	/**
	 * Sets showProgress while a page loads and shows or hides the refresh spinner to match.
	 */
	private static class Html31387ChromeClient extends WebChromeClient	{
		private final Html31387 activity;

		Html31387ChromeClient(Html31387 activity)	{
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)	{
			activity.showProgress = newProgress < 100;
			if (activity.showProgress)	{
				activity.showActionProgress();
			} else	{
				activity.hideActionProgress();
			}
		}
	}
}
