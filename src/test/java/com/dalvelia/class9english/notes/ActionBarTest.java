/*
 * Robolectric tests that run over every screen in Screens.VARIANTS and use the variant's simple
 * name as the failure message. Each screen is opened, and where it matters its menu is rebuilt
 * through Screens.menu. The tests check the About dialog, the action bar's display options,
 * background and theme, and whether the WebView holds focus after onCreate. A shadow lets the
 * WebView take focus by calling ViewGroup's own requestFocus directly.
 */
package com.dalvelia.class9english.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The styled action bar, the common About item and the page's focus, in each code variant. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	@Test
	public void aboutOpensTheAboutDialogEachTime() {
		for (Class<?> type : Screens.VARIANTS) {
			Activity activity = Screens.open(type);
			Screens.menu(activity);

			// A true result means the screen handled the About item instead of passing it on.
			assertTrue(type.getSimpleName(), shadowOf(activity).clickMenuItem(R.id.about));
			// Gives the last AlertDialog shown; null would mean the click opened no dialog.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(type.getSimpleName(), dialog);
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
			// The About text is expected as the message, although building the dialog sets only
			// its title and OK button.
			assertEquals(activity.getString(R.string.about_text), shadowOf(dialog).getMessage());

			// The dialog is dismissed and About is clicked again, then the earlier dialog object
			// is checked, so the same dialog must be shown again.
			dialog.dismiss();
			shadowOf(activity).clickMenuItem(R.id.about);
			assertTrue(type.getSimpleName(), dialog.isShowing());
			// Clears Robolectric's record of dialogs so that the next variant's
			// getLatestAlertDialog cannot return this one.
			ShadowDialog.reset();
		}
	}

	@Test
	public void actionBarIsStyledAndThemed() {
		// The platform's own action_bar_container id, used to find the view whose background is
		// read.
		int container = Resources.getSystem().getIdentifier("action_bar_container", "id", "android");
		for (Class<?> type : Screens.VARIANTS) {
			SherlockActivity activity = (SherlockActivity) Screens.open(type);
			ActionBar bar = activity.getSupportActionBar();

			// Masking with DISPLAY_HOME_AS_UP must give 0, so none of the screens shows the up
			// affordance.
			assertEquals(type.getSimpleName(), 0,
					bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
			View barView = activity.getWindow().getDecorView().findViewById(container);
			// The background is read from the view's private mBackground field by reflection;
			// getCreatedFromResId then names the drawable it was loaded from.
			Drawable background = ReflectionHelpers.getField(barView, "mBackground");
			assertEquals(type.getSimpleName(), R.drawable.classic,
					shadowOf(background).getCreatedFromResId());
			// The activity's theme must be ActionBarSherlock's Theme_Sherlock.
			assertEquals(type.getSimpleName(), com.actionbarsherlock.R.style.Theme_Sherlock,
					activity.getThemeResId());
		}
	}

	/** Robolectric's WebView declines the focus; the platform's takes it as any view does. */
	@Implements(WebView.class)
	public static class ShadowFocusableWebView extends ShadowWebView {
		/**
		 * Robolectric injects the WebView this shadow belongs to.
		 */
		@RealObject
		private WebView realWebView;

		@Implementation
		protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
			// Calls ViewGroup's requestFocus on the real WebView without going through the
			// shadowed method, so the platform's focus rules decide.
			return reflector(ViewGroupReflector.class, realWebView).requestFocus(direction,
					previouslyFocusedRect);
		}
	}

	@ForType(ViewGroup.class)
	interface ViewGroupReflector {
		@Direct
		boolean requestFocus(int direction, Rect previouslyFocusedRect);
	}

	/** Checked once onCreate has run: Robolectric lays the WebView out at 0x0, which drops focus. */
	@Test
	@Config(shadows = ShadowFocusableWebView.class)
	public void pageHasTheFocusOnceCreated() {
		for (Class<?> type : Screens.VARIANTS) {
			// Only create() runs, not setup(), so focus is checked before the later lifecycle
			// steps.
			Activity activity = Screens.controller(type, null).create().get();
			assertTrue(type.getSimpleName(), Screens.webView(activity).isFocused());
		}
	}
}
