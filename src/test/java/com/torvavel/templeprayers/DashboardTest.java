/*
 * Checks the launcher list activity Dashboard_000. Its rows come from activity_000_titles, and a
 * tap starts the activity whose simple name sits at the same index of activity_000_classes. Its
 * options menu holds a share item with a prepared share intent and an about item that opens a
 * dialog. Each test builds the activity fresh through its whole start-up with setup().
 */
package com.torvavel.templeprayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void listsOneRowPerTitle() {
		Dashboard_000 activity = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		ListView list = activity.getListView();
		assertEquals(titles.length, list.getAdapter().getCount());
		// The adapter's items are the title strings themselves.
		assertEquals(titles[2], list.getAdapter().getItem(2));
	}

	@Test
	public void tappingRowStartsActivityNamedAtThatIndex() {
		Dashboard_000 activity = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
		ListView list = activity.getListView();
		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started class is the package name plus "." plus the array entry.
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of that activity and clears the
		// activities above it.
		assertEquals(activity.getPackageName() + "." + classNames[0], started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void shareItemHoldsShareIntent() throws Exception {
		Dashboard_000 activity = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// A framework MenuBuilder stands in for the options menu so that onCreatePanelMenu can be
		// called directly.
		android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
		activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.share));
		// The share intent is not kept on the menu item but in ActionBarSherlock's
		// ActivityChooserModel for the history file share_history.xml, so its static get and
		// getIntent are reached by reflection.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getMethod("get", android.content.Context.class, String.class);
		get.setAccessible(true);
		java.lang.reflect.Method getIntent = model.getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, "share_history.xml"));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutItemOpensAboutDialog() {
		Dashboard_000 activity = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.about);
		// Runs what the click posted to the main looper, so the dialog is showing before
		// getLatestDialog reads it.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		TextView version = (TextView) dialog.findViewById(R.id.app_version);
		assertTrue(version.getText().toString().contains("1.0"));
	}
}
