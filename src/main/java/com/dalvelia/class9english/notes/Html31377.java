/*
 * Shows one HTML page in a WebView inside a Sherlock activity, with a refresh menu item that
 * becomes a spinner while a page loads. onCreate sets up the action bar and the WebView. It then
 * loads the asset named by the NAVIGATION_PAGE extra; failing that, it restores state saved by
 * onSaveInstanceState, and otherwise it loads the URL in the Html31377_webview_content string. The
 * nested chrome client sets showProgressOnCreate from load progress, and onCreateOptionsMenu reads
 * it so that a menu built during a load starts with the spinner. Each lifecycle step is passed to
 * AdManager, AnalyticsTracker is told of create, start and stop, and pause and resume also toggle
 * the WebView and cookie syncing.
 */
package com.dalvelia.class9english.notes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html31377 extends SherlockActivity {

  private static StyleHelper styleHelper;

  private int spareIndex;

  /**
   * -1 marks a style that is not yet resolved: onCreate replaces it with the theme id from
   * ActionBarHelper, and onStart passes it to refreshTheme.
   */
  int actionBarStyle;

  WebView webView;

  /**
   * Stays null until onCreateOptionsMenu runs, or if the menu has no refresh item; both spinner
   * methods check for that.
   */
  private MenuItem refreshItem;

  boolean spareFlag;

  boolean showProgressOnCreate;

  /**
   * Read once in onCreate, so changing it afterwards does not alter the WebView.
   */
  boolean geolocationEnabled;

  private boolean zoomEnabled;

  static {
    styleHelper = new StyleHelper();
  }

  public Html31377() {
    actionBarStyle = -1;
    spareIndex = -1;
    spareFlag = false;
    showProgressOnCreate = false;
    geolocationEnabled = false;
    zoomEnabled = true;
  }

  // Calls a no-argument WebView method by name; failures are ignored.
  private void invokeWebViewMethod(String methodName) {
    if (webView != null) {
      try {
        // Exceptions thrown by the invoked method itself arrive wrapped in
        // InvocationTargetException, so they are dropped as well.
        WebView.class.getMethod(methodName).invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
  }

  protected final void showRefreshProgress() {
    // Before the menu exists this does nothing, which is why onCreateOptionsMenu applies the
    // spinner again.
    if (refreshItem != null)
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
  }

  protected final void hideRefreshProgress() {
    if (refreshItem != null)
      refreshItem.setActionView(null);
  }

  @Override
  public void onBackPressed() {
    AdManager.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.html31377);
    AnalyticsTracker.init(this);
    // A style set before onCreate is kept; only the -1 default is looked up.
    if (actionBarStyle == -1)
      actionBarStyle = ActionBarHelper.getThemeId(this);
    ActionBar actionbar = getSupportActionBar();
    if (actionbar != null) {
      ActionBarHelper.configure(actionbar, false, styleHelper.getStyle(this, "classic"));
      ActionBarHelper.applyTheme(this, actionbar, actionBarStyle);
    }
    // Must come before the CookieSyncManager.getInstance calls in onPause and onResume.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new Html31377ChromeClient(this));
    if (geolocationEnabled)
      webView.getSettings().setGeolocationEnabled(true);
    webView.setWebViewClient(new HtmlWebViewClient(this));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    // ECLAIR_MR1 is API 7, so plugins are switched on from API 8 upward.
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
      webView.getSettings().setPluginState(
          android.webkit.WebSettings.PluginState.ON);
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    webView.setDownloadListener(new HtmlDownloadListener(this));
    String page = "";
    Intent intent = getIntent();
    if (intent != null)
      page = intent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");
    if (page != null && !page.equals("")) {
      webView.loadUrl("file:///android_asset/Html31377" + page);
    } else if (bundle != null)
      webView.restoreState(bundle);
    else
      webView.loadUrl(getString(R.string.Html31377_webview_content));
    AdManager.attach(this, (LinearLayout) findViewById(R.id.contentLayout),
        AdPosition.NONE);
    ContentHelper.setup(this);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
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

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuinflater = getSupportMenuInflater();
    menuinflater.inflate(R.menu.webview_options_menu, menu);
    ActionBarHelper.addMenuItems(menuinflater, menu);
    refreshItem = menu.findItem(R.id.refresh);
    // A load may already be under way when the menu is built, so the spinner is applied here too.
    if (showProgressOnCreate)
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
    boolean handled;
    // Back steps back through WebView history first and reaches the activity only when there is
    // none.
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
      if (webView != null)
        webView.reload();
      break;

    default:
      // ActionBarHelper gets the item first, then the superclass; false is returned only when
      // neither takes it.
      if (!ActionBarHelper.handleMenuItem(this, item)
          && !super.onOptionsItemSelected(item))
        handled = false;
      break;
    }
    return handled;
  }

  @Override
  protected void onPause() {
    AdManager.onPause(this);
    super.onPause();
    // Pauses the WebView after the activity's own onPause; onResume resumes them in the reverse
    // order.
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
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // The saved back/forward list is what onCreate restores when no page extra is given.
    webView.saveState(bundle);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AdManager.onStart(this);
    ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarStyle);
    AnalyticsTracker.activityStart(this, "HTML Archive");
  }

  @Override
  protected void onStop() {
    super.onStop();
    AdManager.onStop(this);
    AnalyticsTracker.activityStop(this);
  }

  /**
   * Sets showProgressOnCreate while a page loads and shows or hides the refresh spinner to match.
   */
  private static class Html31377ChromeClient extends WebChromeClient {
    private final Html31377 activity;

    Html31377ChromeClient(Html31377 activity) {
      this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // For example, progress 40 sets true and shows the spinner; 100 sets false and hides it.
      activity.showProgressOnCreate = newProgress < 100;
      if (activity.showProgressOnCreate)
        activity.showRefreshProgress();
      else
        activity.hideRefreshProgress();
    }
  }
}
