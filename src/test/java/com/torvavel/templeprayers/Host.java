/*
 * Keeps a stack of activity controllers with the front one at the head and one service controller
 * per service class. It moves every intent the app starts into them: dispatch takes what
 * Robolectric recorded as started, and settle repeats dispatch and looper idling until nothing
 * happens. The UI helpers (tap, menu, seek, back and the others) act on the front activity or its
 * dialog and then settle. A test creates its Host first, since the constructor prepares storage,
 * media lengths, the audio service binding and an outside share target that later calls rely on.
 */
package com.torvavel.templeprayers;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Plays the system's part around the app under Robolectric: starts the activities and services
 * that the app asks for, binds the bound ones, and acts as the device (external storage mounted,
 * a duration for every media source, another app that takes shared text).
 */
final class Host {

	/** Length that the device reports for every media source, in milliseconds. */
	static final int TRACK_MILLIS = 30000;

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * start pushes onto the head and back pops from it, so peek always gives the front activity.
	 */
	final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	/**
	 * One controller per class, created on first start or bind, so every intent for a class
	 * reaches the same service instance and its state carries over between starts.
	 */
	final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** Started activity intents that name no class, such as a share chooser: another app's. */
	final java.util.List<Intent> outside = new java.util.ArrayList<>();

	Host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source, whatever its path, reports TRACK_MILLIS as its length, with a preparation
		// delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		// Bound up front so that any bindService from the app connects to this one instance.
		bindable(AudioService.class);
		// Registers another app's activity that accepts ACTION_SEND of text/plain in the default
		// category, so a share chooser has at least one app to list.
		ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
		IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, filter);
	}

	/**
	 * Shows managed dialogs through the activity's own code, as a device does: one shown again is
	 * prepared again, and a recreated activity restores them. Robolectric's activity keeps them
	 * apart and prepares each only once. Named in robolectric.properties.
	 */
	@Implements(Activity.class)
	public static class DeviceDialogs extends ShadowActivity {
		@RealObject Activity activity;

		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ManagedDialogs.class, activity).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void dismissDialog(int id) {
			reflector(ManagedDialogs.class, activity).dismissDialog(id);
		}

		@Implementation
		@Override
		protected void removeDialog(int id) {
			reflector(ManagedDialogs.class, activity).removeDialog(id);
		}
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	/**
	 * Starts a stream server's status page (/7.html, answering status) on 127.0.0.1:port, port 0
	 * for any free one. Returns null when the port is taken, as by another stream server.
	 */
	static HttpServer statusServer(int port, String status) throws IOException {
		HttpServer server;
		try {
			// Binding a port that is already in use throws IOException, which becomes the null
			// result.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException taken) {
			return null;
		}
		// Only /7.html is served; the body wraps status in a bare HTML page, and the length sent
		// is its UTF-8 byte count.
		server.createContext("/7.html", exchange -> {
			byte[] body = ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** The playback service that the pages bind. */
	AudioService audioService() {
		// The controller exists from the constructor's bind, so this is the instance that every
		// page binds.
		return (AudioService) services.get(AudioService.class).get();
	}

	/** The latest intent that the app started for another app, such as a share, or null. */
	Intent lastOutside() {
		return outside.isEmpty() ? null : outside.get(outside.size() - 1);
	}

	/** Launches the app and opens the page of the launcher's row. */
	Activity openRow(int row) throws Exception {
		launch();
		tapRow(row);
		// Half a second of looper time lets work that the new page posts with a delay run before
		// the page is returned.
		waitSeconds(0.5);
		return current();
	}

	/** Starts the activity that the manifest names as MAIN / LAUNCHER. */
	Activity launch() throws Exception {
		// Resolves the manifest's launcher activity through the package manager. setClassName
		// makes the component explicit, so start can load the class by its name.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		start(main);
		settle();
		return current();
	}

	Activity current() {
		return activities.isEmpty() ? null : activities.peek().get();
	}

	/** The latest dialog that shows over the activity in front, or null. */
	Dialog dialog() {
		// Searches newest first. A dialog's context can be a wrapper around its activity, so
		// wrappers are peeled off until an Activity or a plain context is left, and only a showing
		// dialog of the front activity is returned.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && owner == current()) {
				return shown.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		// Follows the device's order: the old activity pauses, setup creates, starts and resumes
		// the new one, and only then does the old one stop.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> previous = activities.peek();
		if (previous != null) {
			previous.pause();
		}
		activities.push(Robolectric.buildActivity(cls, intent).setup());
		if (previous != null) {
			previous.stop();
		}
	}

	/** Bound services are created up front, as the system does on the first bind. */
	Service bindable(Class<? extends Service> cls) {
		// onBind's binder is registered for the component, so bindService from the app connects to
		// this instance; a second call returns the same service but calls onBind again.
		Service service = service(cls, new Intent(app, cls));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
		return service;
	}

	private Service service(Class<? extends Service> cls, Intent intent) {
		ServiceController<? extends Service> controller = services.get(cls);
		if (controller == null) {
			controller = Robolectric.buildService(cls, intent).create();
			services.put(cls, controller);
		}
		return controller.get();
	}

	/** Hands each started activity and service to its class until none is pending. */
	@SuppressWarnings("unchecked")
	boolean dispatch() throws Exception {
		// Activities come first, then services. Intents with no component or another package's
		// component go to outside instead of being started. Every service start calls
		// onStartCommand with flags 0 and start id 1.
		boolean any = false;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			any = true;
			if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
				outside.add(next);
			} else {
				start(next);
			}
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
			service(cls, next).onStartCommand(next, 0, 1);
		}
		return any;
	}

	/** Runs the main looper, the services' worker threads and started components until quiet. */
	void settle() throws Exception {
		// quiet counts rounds in a row in which nothing happened; any work resets it to 0, and
		// three quiet rounds end the loop.
		int quiet = 0;
		while (quiet < 3) {
			ShadowLooper.idleMainLooper();
			boolean any = dispatch();
			for (ServiceController<? extends Service> c : services.values()) {
				// An IntentService's worker looper sits in its private mServiceLooper field and is
				// idled here, so queued intents are handled within settle.
				if (c.get() instanceof IntentService) {
					Field f = IntentService.class.getDeclaredField("mServiceLooper");
					f.setAccessible(true);
					Looper looper = (Looper) f.get(c.get());
					if (looper != null && !shadowOf(looper).isIdle()) {
						shadowOf(looper).idle();
						any = true;
					}
				}
			}
			// The 20 ms pause gives threads not driven here, such as a local server's, time before
			// the next round is judged.
			Thread.sleep(20);
			quiet = any ? 0 : quiet + 1;
		}
	}

	/** Lets seconds pass on the main looper's clock, as on a running device. */
	void waitSeconds(double seconds) throws Exception {
		// Steps of 100 ms with a settle after each. For example, 0.5 s gives five steps, and 0.25
		// s gives steps at 0, 100 and 200, so 300 ms in all.
		for (long ms = 0; ms < seconds * 1000; ms += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			settle();
		}
	}

	void tapRow(int position) throws Exception {
		// The front activity must be a ListActivity.
		ListView list = ((android.app.ListActivity) current()).getListView();
		shadowOf(list).performItemClick(position);
		settle();
	}

	/** Taps the view of the app's or else the framework's id name, in the front dialog first. */
	void tap(String idName) throws Exception {
		// getIdentifier returns 0 for an unknown name, so the framework's ids are tried next, such
		// as a dialog's buttons. A view found in the front dialog wins over one with the same id
		// in the activity.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(idName, "id", "android");
		}
		Dialog dialog = dialog();
		View view = dialog != null ? dialog.findViewById(id) : null;
		if (view == null) {
			view = current().findViewById(id);
		}
		view.performClick();
		settle();
	}

	/** Drags the seek bar to ms as a finger does. */
	void seek(int ms) throws Exception {
		SeekBar bar = current().findViewById(app.getResources().getIdentifier("seekbar", "id", app.getPackageName()));
		// The listener gets the same calls as a finger drag: start tracking, a progress change
		// marked as from the user and not animated, then stop tracking.
		ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
		ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal", ClassParameter.from(int.class, ms),
				ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
		ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
		settle();
	}

	/** Taps the action bar's Up, the view that the framework describes as navigating up. */
	void up() throws Exception {
		// Up is found by the framework's content-description string rather than by an id, and
		// every view that matches is clicked.
		View bar = current().getWindow().getDecorView().findViewById(app.getResources().getIdentifier("action_bar", "id", "android"));
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		bar.findViewsWithText(found, app.getString(app.getResources().getIdentifier("action_bar_up_description", "string", "android")),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View view : found) {
			view.performClick();
		}
		settle();
	}

	/**
	 * Chooses an options item by its id name, from the menu the activity builds, as the menu
	 * does on a device. When the activity leaves an item with an app list, such as share, to its
	 * provider, the first app listed is picked.
	 */
	boolean menu(String idName) throws Exception {
		Activity activity = current();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		// A fresh menu is built each call and is created and prepared as the options panel does,
		// with selections routed to onMenuItemSelected for FEATURE_OPTIONS_PANEL.
		MenuBuilder menu = new MenuBuilder(activity);
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder m, android.view.MenuItem item) {
				return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder m) {
			}
		});
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		android.view.MenuItem item = menu.findItem(id);
		// A missing item gives false. If the activity doesn't handle the item itself but an action
		// provider filled a submenu of apps, the first app is chosen.
		boolean handled = item != null && menu.performItemAction(item, 0);
		if (!handled && item != null && item.getActionProvider() != null && item.hasSubMenu() && item.getSubMenu().size() > 0) {
			handled = menu.performItemAction(item.getSubMenu().getItem(0), 0);
		}
		settle();
		return handled;
	}

	/** Long-presses a list row and chooses the context item whose title is text. */
	boolean contextItem(int position, String text) throws Exception {
		Activity activity = current();
		ListView list = ((android.app.ListActivity) activity).getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The row view is found by its offset from the first visible row; for a row off screen
		// getChildAt gives null, and the info carries no view.
		android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
		android.widget.AdapterView.AdapterContextMenuInfo info =
				new android.widget.AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
		activity.onCreateContextMenu(menu, list, info);
		for (int i = 0; i < menu.size(); i++) {
			android.view.MenuItem item = menu.getItem(i);
			if (text.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
				// The item's menu info is set by reflection because MenuItem only exposes a
				// getter, so the activity's handler can read the row position. Titles are matched
				// ignoring case, and no match returns false without settling.
				Method setInfo = item.getClass().getDeclaredMethod("setMenuInfo", android.view.ContextMenu.ContextMenuInfo.class);
				setInfo.setAccessible(true);
				setInfo.invoke(item, info);
				boolean handled = activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
				settle();
				return handled;
			}
		}
		return false;
	}

	/** Opens a row's track info and turns the device before its background read has run. */
	void turnDuringTrackInfo(int row) throws Exception {
		// AsyncTask work is collected into reads instead of running, so recreate happens while the
		// read is still pending. The executor is reset in finally even if the menu call throws;
		// the reads then run, and settle runs what they posted.
		java.util.List<Runnable> reads = new java.util.ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(reads::add);
		try {
			contextItem(row, "Track info");
			activities.peek().recreate();
		} finally {
			ShadowPausedAsyncTask.reset();
		}
		reads.forEach(Runnable::run);
		settle();
	}

	/** Presses back: a finishing activity is taken down and the one below comes back. */
	void back() throws Exception {
		// onBackPressed decides; only a finishing activity is taken down. The top pauses, the one
		// below restarts and resumes, and only then is the top stopped and destroyed. An activity
		// that keeps itself on back stays on the stack.
		ActivityController<? extends Activity> top = activities.peek();
		top.get().onBackPressed();
		if (top.get().isFinishing()) {
			activities.pop();
			top.pause();
			ActivityController<? extends Activity> below = activities.peek();
			if (below != null) {
				below.restart().resume();
			}
			top.stop().destroy();
		}
		settle();
	}
}
