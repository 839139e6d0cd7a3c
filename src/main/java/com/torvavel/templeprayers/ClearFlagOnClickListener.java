/*
 * Clears showingTrackInfo when any button of its dialog is clicked, whatever the which value;
 * ClearFlagOnCancelListener covers the cancel path.
 */
package com.torvavel.templeprayers;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener
{
	final Audio58351 activity;
	
	
	ClearFlagOnClickListener(final Audio58351 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		activity.showingTrackInfo = false;
	}
}
