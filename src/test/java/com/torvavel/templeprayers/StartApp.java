/*
 * Replays a user session scripted in the steps property against the app through Host, then reports
 * the screen in front. run splits the script, maps each step's name to one Host action and waits a
 * little before print. print writes the screen's title, list rows, visible texts, any dialog, the
 * last toast, intents sent out and the three default sounds. Finally it draws the decor view, and
 * any dialog over it, into a 480x800 bitmap and writes it as a PNG.
 */
package com.torvavel.templeprayers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric, the host, as a user would: launches the MAIN / LAUNCHER
 * activity, performs the steps given in -Dsteps (separated by ';'), prints the screen in front
 * and saves it as target/screenshot.png. As the device it mounts external storage and gives the
 * media player a duration for every source (see Host). It asserts nothing; it is not a test of
 * the suite and runs only when named: mvn test -Dtest=StartApp -Dsteps="row:0;wait:2".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class StartApp {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.launch();
		// With no property set, the empty string splits into a single empty step, which is skipped
		// below.
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// Limit 3 keeps any further colons in the last part, e.g. "ctx:2:Set as: alarm" gives
			// ["ctx", "2", "Set as: alarm"]; a step missing its number throws
			// ArrayIndexOutOfBoundsException.
			String[] p = step.split(":", 3);
			switch (p[0]) {
				case "row": host.tapRow(Integer.parseInt(p[1])); break;
				case "tap": host.tap(p[1]); break;
				case "menu": host.menu(p[1]); break;
				case "ctx": host.contextItem(Integer.parseInt(p[1]), p[2]); break;
				case "seek": host.seek(Integer.parseInt(p[1])); break;
				case "up": host.up(); break;
				case "back": host.back(); break;
				case "wait": host.waitSeconds(Double.parseDouble(p[1])); break;
				// An unknown step is only reported, and the rest of the script still runs.
				default: System.out.println("unknown step " + step);
			}
		}
		// Lets images that load in the background arrive before the screen is printed.
		host.waitSeconds(0.5);
		print(host);
	}

	private static void print(Host host) throws Exception {
		Activity activity = host.current();
		System.out.println("== screen: " + activity.getClass().getSimpleName());
		CharSequence title = activity.getTitle();
		// For these screens the printed title is read from the support action bar rather than from
		// activity.getTitle().
		if (activity instanceof com.actionbarsherlock.app.SherlockListActivity) {
			title = ((com.actionbarsherlock.app.SherlockListActivity) activity).getSupportActionBar().getTitle();
		}
		System.out.println("action bar: " + title);
		View decor = activity.getWindow().getDecorView();
		ListView list = activity.findViewById(android.R.id.list);
		// Each row is built afresh from the adapter with no view to reuse, so every row is
		// printed, not only those on screen; texts skips ListViews, so the decor pass does not
		// print them again.
		if (list != null && list.getAdapter() != null) {
			Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(adapter.getView(i, null, list), row, false);
				System.out.println("row " + i + ":" + row);
			}
		}
		StringBuilder visible = new StringBuilder();
		texts(decor, visible, true);
		System.out.println("texts:" + visible);
		// Null when no dialog is showing; the dialog text and its overlay in the picture are then
		// left out.
		Dialog dialog = host.dialog();
		if (dialog != null) {
			StringBuilder d = new StringBuilder();
			texts(dialog.getWindow().getDecorView(), d, true);
			System.out.println("dialog:" + d);
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (Intent sent : host.outside) {
			System.out.println("sent to another app: " + sent.getAction() + " " + sent.getType() + " \"" + sent.getStringExtra(Intent.EXTRA_TEXT) + "\""
					+ (sent.getComponent() != null ? " to " + sent.getComponent().getPackageName() : ""));
		}
		System.out.println("default sounds: ringtone " + RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)
				+ ", notification " + RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION)
				+ ", alarm " + RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

		// The decor is measured and laid out again at exactly this size so that it fills the
		// bitmap it is drawn into.
		int w = 480, h = 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			// The dialog gets the full width less 40 px and at most the height less 80 px.
			d.measure(View.MeasureSpec.makeMeasureSpec(w - 40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h - 80, View.MeasureSpec.AT_MOST));
			d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			// Half-transparent black dims the screen behind the dialog.
			canvas.drawColor(0x80000000);
			// Centres the dialog: 20 px in from the left, and with a measured height of 300 it
			// starts at (800 - 300) / 2 = 250.
			canvas.translate(20, (h - d.getMeasuredHeight()) / 2f);
			d.draw(canvas);
		}
		// The path is relative to the working directory, so the target folder must exist there.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}

	/** Appends the shown, non-empty texts under view, with their id names where asked. */
	private static void texts(View view, StringBuilder out, boolean named) {
		// A hidden or gone view hides its whole subtree; ListViews are skipped because their rows
		// were printed one by one above.
		if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(" [");
				// With named set, each text is written as " [idname=text]", and as " [text]" when
				// the view has no id.
				if (named && view.getId() != View.NO_ID) {
					try {
						// getResourceEntryName throws for an id that has no resource entry, and
						// the text is then written without a name.
						out.append(view.getResources().getResourceEntryName(view.getId())).append('=');
					} catch (RuntimeException e) {
						// an id without a name
					}
				}
				out.append(text).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out, named);
			}
		}
	}
}
