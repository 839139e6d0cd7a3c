package com.torvavel.templeprayers;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for launching activities dynamically
 */
public final class ActivityLauncher {
	/**
	 * Launches the specified Activity with the given Intent.
	 * 
	 * @param activity The parent Activity that will launch the Intent.
	 * @param intent The Intent to be executed, specifying the target Activity and any additional data.
	 */
	public static void launchActivity(Activity activity, Intent intent) {
		// The lifecycle hook runs before every start, on this path and on the named path below.
		InterstitialAds.beforeActivityStart();
		activity.startActivity(intent);
	}
	
	/**
	 * Resolves a class by name within the application's package.
	 * If it is an Activity, it is started with FLAG_ACTIVITY_CLEAR_TOP;
	 * otherwise an instance is created and its "runIntent" methods are invoked
	 * with the given activity.
	 * 
	 * @param activity The parent Activity that will launch the new Activity.
	 * @param activityName The simple name of the class to be launched.
	 * @param text The label of the entry, used in the error message.
	 */
	public static void launchNamedActivity(Activity activity, String activityName, String text) {
		// The simple name is appended to the application package. For example, "PrayerPageOne"
		// becomes "<package>.PrayerPageOne", so the class must sit directly in that package.
		String fullClassName = activity.getPackageName() + "." + activityName;
		try {
			// Class.forName also runs the class's static initializers. An unknown name is caught
			// below, and nothing is launched.
			Class<?> cls = Class.forName(fullClassName);
			if (Activity.class.isAssignableFrom(cls)) {
				Intent intent = new Intent(activity, cls);
				// If the target is already in the task, the activities above it are finished
				// instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				InterstitialAds.beforeActivityStart();
				activity.startActivity(intent);
			} else {
				// This needs an accessible no-argument constructor. If there is none, the
				// exceptions caught below end the call silently.
				Object object = cls.newInstance();
				Method[] methods = cls.getDeclaredMethods();
				// getDeclaredMethods skips inherited methods, so each runIntent must be declared
				// on this class. Every overload is invoked with the Activity as its only argument.
				// An overload that cannot take it throws IllegalArgumentException, which is not
				// caught here.
				for (Method method : methods) {
					if (method.getName().equals("runIntent")) { 
						try {
							method.invoke(object, activity);
						} catch (InvocationTargetException e) {
							// Errors thrown by the invoked method are ignored
						}
					}  
				}
			}
		} catch (final ClassNotFoundException e) {
			String error = "Unknown class '" + fullClassName + "' for '" + text + "' activity.";
		} catch (final InstantiationException e) {
		} catch (final IllegalAccessException e) {
		}
	}
}
