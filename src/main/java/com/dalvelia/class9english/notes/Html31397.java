/*
 * Shows HTML notes in a WebView. onCreate configures JavaScript, DOM storage, a database path,
 * plugins and zoom. It then loads, in this order of priority, a page named by an intent extra, the
 * state saved by onSaveInstanceState, or a URL from a string resource. A nested WebChromeClient
 * writes load progress into showProgressOnMenu and swaps the refresh item's action view between a
 * spinner and none, and onCreateOptionsMenu rereads that flag once the item exists. Lifecycle
 * callbacks pause and resume the WebView and cookie syncing and forward to AdManager and
 * AnalyticsTracker.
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

public class Html31397  extends SherlockActivity
{
  WebView webView;
  /**
   * Null until onCreateOptionsMenu finds it; until then showProgress and hideProgress do nothing.
   */
  private MenuItem refreshItem;
  
  // Calls a no-argument WebView method by name, ignoring any failure
  private void invokeWebViewMethod(String method)
  {
    if (webView != null)
    {
      Method m;
      try
      {
        // getMethod finds only a public no-argument method with that name; when the running
        // platform lacks it, the exception is swallowed and the call is skipped.
        m = WebView.class.getMethod(method);
        m.invoke(webView);
      }
      catch (NoSuchMethodException e) {}
      catch (IllegalAccessException e) {}
      catch (InvocationTargetException e) {}
    }
  }

  private static StyleHelper themeProvider = new StyleHelper();
  /**
   * -1 marks a theme not yet resolved; onCreate fills it from ActionBarHelper, and onStart passes
   * it to refreshTheme.
   */
  int themeId = -1;
  
  private int savedIndex = -1;
  
  
  boolean dirty = false;
  boolean showProgressOnMenu = false;

  boolean geolocationEnabled = false;

  /**
   * One flag sets zoom controls, zoom support, overview mode and wide viewport together in
   * onCreate.
   */
  private boolean zoomEnabled = true;

  protected final void showProgress() {
    if (refreshItem != null) {
      // Replaces the refresh icon with the indeterminate-progress layout; hideProgress clears it
      // again by passing null.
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
  @SuppressWarnings("deprecation")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html31397);
    AnalyticsTracker.init(this);
    
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      
      ActionBarHelper.configure(bar, false, themeProvider.getStyle(this, "classic"));
      ActionBarHelper.applyTheme(this, bar, themeId);
    }
    
    // Must run before onResume and onPause, which both call CookieSyncManager.getInstance.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new Html31397WebChromeClient(this));
    
    // The flag starts false, so geolocation stays off unless it is set before this point.
    if (geolocationEnabled) {
      @SuppressWarnings("deprecation")
      WebSettings settings = webView.getSettings();
      
      settings.setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new HtmlWebViewClient(this));

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);

    webView.getSettings().setDatabaseEnabled(true);
    // The path is the app's private databases folder; for example, package p gives
    // /data/data/p/databases/.
    String databasePath = "/data/data/" + this.getPackageName() +
      "/databases/";
    webView.getSettings().setDatabasePath(databasePath);
    
    webView.getSettings().setDomStorageEnabled(true);
        
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      // Support ON plugins and features only on API 8+
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    
    
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    
    
    webView.getSettings().setSupportZoom(zoomEnabled);
    
    
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    
    
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    webView.setDownloadListener(new HtmlDownloadListener(this));
    
    String webViewPage = "";
    Intent passedIntent = getIntent();
    if (passedIntent != null) {
      webViewPage = passedIntent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");
    }
    if (webViewPage != null && !webViewPage.equals("")) {
      webView.loadUrl("file:///android_asset/Html31397" + webViewPage);
    }
    else {
      // With no page extra, a recreated activity gets its WebView history back from the bundle
      // instead of reloading the default URL.
      if (savedInstanceState != null) {
        webView.restoreState(savedInstanceState);
      }
      else {
        webView.loadUrl(getString(R.string.Html31397_webview_content));
      }
    }

    AdManager.attach(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
    
    ContentHelper.setup(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // DialogFactory builds dialog id 0 here and refreshes it in onPrepareDialog each time it is
    // shown; other ids go to the framework.
    switch(id) {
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
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    
    ActionBarHelper.addMenuItems(inflater, menu);
    
    // A load may have set showProgressOnMenu before the menu existed, when showProgress did
    // nothing, so the spinner is applied now.
    refreshItem = menu.findItem(R.id.refresh);
    if (showProgressOnMenu) {
      showProgress();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    AdManager.onDestroy(this);
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean bReturn;
    // Back steps through the WebView's history first and reaches the activity's default handling
    // only when there is no history left.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
    {
      webView.goBack();
      bReturn = true;
    }
    else
    {
      bReturn = super.onKeyDown(keyCode, event);
    }
    
    return bReturn;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;
    // Refresh reports the item as handled even when webView is null; other items try
    // ActionBarHelper first, then the superclass.
    switch(item.getItemId()) {
    case R.id.refresh:
      if (webView != null)
        webView.reload();
      processed = true;
      break;
    default:
      processed = ActionBarHelper.handleMenuItem(this, item);
      if (!processed) {
        processed = super.onOptionsItemSelected(item);
      }
    }
    return processed;
  }
  
  @Override
  protected void onPause() {
      // Ads are paused before the framework callback and resumed last in onResume; the WebView and
      // cookie syncing are paused after super.onPause.
      AdManager.onPause(this);
      super.onPause();
      invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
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
    // Writes the back/forward list into the bundle that onCreate later passes to restoreState.
    webView.saveState(outState);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    AdManager.onStart(this);
    ActionBarHelper.refreshTheme(this.getSupportActionBar(), themeId);
    // The session opened here is closed by activityStop in onStop.
    AnalyticsTracker.activityStart(this, "HTML Archive");
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    AdManager.onStop(this);
    AnalyticsTracker.activityStop(this);
  }

  /**
   * Sets showProgressOnMenu while a page loads and shows or hides the refresh spinner to match.
   */
  private static class Html31397WebChromeClient extends WebChromeClient
  {
    private final Html31397 activity;

    Html31397WebChromeClient(Html31397 activity)
    {
      this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
      // For example, progress 40 sets the flag and shows the spinner; 100 clears it and hides the
      // spinner.
      activity.showProgressOnMenu = newProgress < 100;
      if (activity.showProgressOnMenu)
      {
        activity.showProgress();
      }
      else
      {
        activity.hideProgress();
      }
    }
  }
}
