/*
 * Cache service broadcast receiver for Audio58352. It has only the default constructor, so its
 * activity field starts null.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive ignores every broadcast it is given.
 */
public class Audio58352_AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio58352 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
