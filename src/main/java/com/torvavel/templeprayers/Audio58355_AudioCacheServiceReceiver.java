/*
 * Receiver tied to an Audio58355 activity through its package-visible activity field; onReceive
 * has no effect for any intent or action.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding the Audio58355 activity it belongs to.
 */
public class Audio58355_AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio58355 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
