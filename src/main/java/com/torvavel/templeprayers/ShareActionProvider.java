package com.torvavel.templeprayers;

import android.content.Context;
import android.content.Intent;

/**
 * The share item's action provider, named in the menus' actionProviderClass.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

	public ShareActionProvider(Context context) {
		super(context);
	}

	/** Sets the file that keeps the share history. */
	public void a(String historyFileName) {
		setShareHistoryFileName(historyFileName);
	}

	/** Sets the intent that the share targets receive. */
	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
