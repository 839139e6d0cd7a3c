/*
 * Provides a static register method whose body is empty, so calling it changes no state.
 */
package com.torvavel.templeprayers;

import android.app.Activity;

/**
 * Called once at the end of each screen's onCreate. No screen state is kept for it.
 */
final class ActivityHelper {

	static void register(Activity activity) {
	}
}
