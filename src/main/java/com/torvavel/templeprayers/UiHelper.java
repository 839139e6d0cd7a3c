/*
 * Static helpers that screens call to set up the action bar and to handle the menu items they
 * share. getActionBar only finds a bar on a SherlockListActivity and returns null otherwise.
 * configureActionBar and setTitle dereference the bar they are given, so callers must check for
 * null first. Theme handling is keyed by getThemeId, which always returns 0, and applyTheme
 * forwards to applyActionBarTheme.
 */
package com.torvavel.templeprayers;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the menu items that every screen shares (Up and About).
 */
final class UiHelper {

	/** Returns the screen's action bar, or null when it has none. */
	static ActionBar getActionBar(Activity activity) {
		if (activity instanceof SherlockListActivity) {
			return ((SherlockListActivity) activity).getSupportActionBar();
		}
		return null;
	}

	/** The app has a single action bar theme, id 0. */
	static int getThemeId(Context context) {
		return 0;
	}

	/**
	 * Shows the Up affordance when homeAsUp is set. With useAppTitle the caller sets the app's
	 * title; otherwise the screen's own label stays.
	 */
	static void configureActionBar(ActionBar actionBar, boolean useAppTitle, boolean homeAsUp) {
		// Both calls take the same flag, so the Up arrow and a clickable home button appear or
		// disappear together.
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
	}

	static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/** Theme 0 is the manifest's theme, which the screen already has. */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		applyActionBarTheme(actionBar, themeId);
	}

	/** Theme 0 is the manifest's theme, which the action bar already has. */
	static void applyActionBarTheme(ActionBar actionBar, int themeId) {
	}

	static String getAppTitle(Context context, int themeId) {
		// themeId does not change the result; the title is always the app_name string.
		return context.getString(R.string.app_name);
	}

	/**
	 * Up returns to the launcher list; About opens dialog 0. Returns false for any other item.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// android.R.id.home is the id the action bar gives its home/Up button; here it
				// starts the Dashboard_000 intent through ActivityLauncher.
				ActivityLauncher.launchActivity(activity, Dashboard_000.createIntent(activity));
				return true;
			case R.id.about:
				activity.showDialog(0);
				return true;
			default:
				return false;
		}
	}
}
