/*
 * Shows bundled HTML in a WebView inside an action-bar activity and keeps that view in step with
 * the activity lifecycle. onCreate applies the theme and WebView settings, then picks the first
 * page from an intent extra, saved state or a string resource, in that order. The inner chrome
 * client writes load progress into showRefreshProgress, which the menu code also reads to swap the
 * refresh item for a spinner. Pause, resume, save, start and stop hooks forward to the WebView,
 * cookie syncing, AdManager and AnalyticsTracker.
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
import java.net.URI;
import java.net.URISyntaxException;

public class Html31385 extends SherlockActivity {

    WebView webView;

    private static StyleHelper styleHelper = new StyleHelper();
    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and onStart
     * reapplies the same id.
     */
    int actionBarTheme = -1;

    /**
     * Null until onCreateOptionsMenu runs, so showProgress and hideProgress do nothing before the
     * menu exists.
     */
    private MenuItem refreshItem;
    private int pageIndex = -1;

    boolean loadingFlag = false;
    /**
     * Written by the chrome client on every progress event and read when the menu is built, so a
     * load that began before the menu existed still gets its spinner.
     */
    boolean showRefreshProgress = false;
    boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;


    // Calls a no-argument WebView method by name through reflection.
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds public methods only, inherited ones included; a name the running
                // WebView lacks ends in the ignored NoSuchMethodException.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Method missing or not callable; ignore.
            }
        }
    }

    // Checks that the normalized path of the URL still begins with the given asset path.
    private static boolean isWithinAssetPath(String url, String pathPrefix) {
        try {
            // A URL the URI parser rejects, for example one with a raw space, lands in the catch
            // and returns false.
            String path = new URI(url).getPath();
            // Backslashes are refused outright because normalize treats only forward slashes as
            // separators.
            if (path == null || path.indexOf('\\') >= 0)
                return false;
            // Rebuilding from the path alone and normalizing drops "." and ".." segments:
            // "/android_asset/Html31385/a/../b.html" becomes "/android_asset/Html31385/b.html" and
            // passes, while "/android_asset/Html31385/../x.html" becomes "/android_asset/x.html"
            // and fails the prefix test.
            String normalized = new URI(null, null, path, null).normalize().getPath();
            return normalized != null && normalized.startsWith(pathPrefix);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    protected final void showProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    protected final void hideProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
    }

    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.html31385);
        AnalyticsTracker.init(this);

        if (actionBarTheme == -1)
            actionBarTheme = ActionBarHelper.getThemeId(this);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.configure(supportActionBar, false, styleHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, supportActionBar, actionBarTheme);
        }

        // Must run before onPause and onResume call CookieSyncManager.getInstance, which throws
        // IllegalStateException when no instance has been created.
        CookieSyncManager.createInstance(this);

        // for webview
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new Html31385WebChromeClient(this));
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new HtmlWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );

        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled( true );
        webView.getSettings().setDatabasePath( "/data/data/"+getPackageName()+"/databases/" );

        webView.getSettings().setDomStorageEnabled(true);

        // setPluginState does not exist before API 8, so it is called only on releases newer than
        // ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState( WebSettings.PluginState.ON );
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new HtmlDownloadListener(this));

        // A page passed in the intent wins over saved state and the default content.
        String pageParam = "";
        Intent intent = getIntent();
        if (intent != null)
            pageParam = intent.getStringExtra("com.dalvelia.class9english.notes.NAVIGATION_PAGE");
        // A null or empty extra, or one whose path leaves the asset folder after normalizing,
        // falls through to saved state or the default page.
        if (pageParam != null && !pageParam.equals("")
                && isWithinAssetPath("file:///android_asset/Html31385" + pageParam, "/android_asset/Html31385")) {
            String url = "file:///android_asset/Html31385" + pageParam;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // Brings back the history written by onSaveInstanceState instead of reloading the
            // default page after recreation.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html31385_webview_content));
        }

        AdManager.attach(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE);

        ContentHelper.setup(this);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.createDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addMenuItems(inflater, menu);

        refreshItem = menu.findItem(R.id.refresh);

        if (showRefreshProgress)
            showProgress();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; only with no earlier page does the key
        // reach the default handling, which leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true unless neither the refresh case, ActionBarHelper nor the superclass handles
        // the item.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null)
                    webView.reload();
                break;
            default:
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    if (!super.onOptionsItemSelected(item)) {
                        result = false;
                    }
                }
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // Called through reflection so a WebView without a public onPause is skipped silently;
        // cookie syncing stops after it.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause in reverse: WebView and cookie sync resume after super, and ads resume
        // last.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        AdManager.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back-forward list in the bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarTheme);

        AnalyticsTracker.activityStart(this, "HTML Archive");

    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.onStop(this);
        AnalyticsTracker.activityStop(this);
    }

    /**
     * Sets showRefreshProgress while a page loads and shows or hides the refresh spinner to match.
     */
    private static class Html31385WebChromeClient extends WebChromeClient {
        private final Html31385 activity;

        Html31385WebChromeClient(Html31385 activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any value under 100 counts as loading: 35 shows the spinner, while 100 hides it and
            // clears the flag.
            activity.showRefreshProgress = newProgress < 100;
            if (activity.showRefreshProgress)
                activity.showProgress();
            else
                activity.hideProgress();
        }
    }
}
