/*
 * STAND-IN for the interstitial ad network, which is not part of this project and is not
 * rebuilt: every lifecycle hook the screens call is here and does nothing, and no ad is shown.
 */
package com.torvavel.templeprayers;

import android.app.Activity;

final class InterstitialAds {

	static void onCreate() {
	}

	static void onRestart() {
	}

	static void beforeActivityStart() {
	}

	static void onStart(Activity activity) {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
