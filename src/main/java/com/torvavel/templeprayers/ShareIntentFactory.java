/*
 * Returns an ACTION_SEND plain-text intent whose only text is the app's name; it is built here,
 * not started.
 */
package com.torvavel.templeprayers;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that shares the app from the launcher.
 */
final class ShareIntentFactory {

	static Intent create(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
		return intent;
	}
}
