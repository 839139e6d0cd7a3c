package com.torvavel.templeprayers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the system's part around the app under Robolectric: starts the activities and services
 * that the app asks for, binds the bound ones, and acts as the device (external storage mounted,
 * a duration for every media source).
 */
final class Host {

	/** Length that the device reports for every media source, in milliseconds. */
	static final int TRACK_MILLIS = 30000;

	final Application app = RuntimeEnvironment.getApplication();
	final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** Started activity intents that name no class, such as a share chooser: another app's. */
	final java.util.List<Intent> outside = new java.util.ArrayList<>();

	Host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		bindable(AudioService.class);
	}

	/** The playback service that the pages bind. */
	AudioService audioService() {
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
		waitSeconds(0.5);
		return current();
	}

	/** Starts the activity that the manifest names as MAIN / LAUNCHER. */
	Activity launch() throws Exception {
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

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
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
		boolean any = false;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			any = true;
			if (next.getComponent() == null) {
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
		int quiet = 0;
		while (quiet < 3) {
			ShadowLooper.idleMainLooper();
			boolean any = dispatch();
			for (ServiceController<? extends Service> c : services.values()) {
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
			Thread.sleep(20);
			quiet = any ? 0 : quiet + 1;
		}
	}

	/** Lets seconds pass on the main looper's clock, as on a running device. */
	void waitSeconds(double seconds) throws Exception {
		for (long ms = 0; ms < seconds * 1000; ms += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			settle();
		}
	}

	void tapRow(int position) throws Exception {
		ListView list = ((android.app.ListActivity) current()).getListView();
		shadowOf(list).performItemClick(position);
		settle();
	}

	void tap(String idName) throws Exception {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.view.View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		if (view == null) {
			view = current().findViewById(id);
		}
		view.performClick();
		settle();
	}

	/** Chooses an options item by its id name, from the menu the activity builds. */
	boolean menu(String idName) throws Exception {
		Activity activity = current();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		android.view.MenuItem item = menu.findItem(id);
		boolean handled = item != null && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
		return handled;
	}

	/** Long-presses a list row and chooses the context item whose title is text. */
	boolean contextItem(int position, String text) throws Exception {
		Activity activity = current();
		ListView list = ((android.app.ListActivity) activity).getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
		android.widget.AdapterView.AdapterContextMenuInfo info =
				new android.widget.AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
		activity.onCreateContextMenu(menu, list, info);
		for (int i = 0; i < menu.size(); i++) {
			android.view.MenuItem item = menu.getItem(i);
			if (text.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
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

	/** Presses back: a finishing activity is taken down and the one below comes back. */
	void back() throws Exception {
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
