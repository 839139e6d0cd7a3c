/*
 * Clears showingTrackInfo when its dialog is cancelled; the track-info listeners set that flag to
 * true before showing dialog 2.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener
{
	final Audio58351 activity;
	
	
	ClearFlagOnCancelListener(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
