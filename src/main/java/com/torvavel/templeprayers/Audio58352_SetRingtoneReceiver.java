/*
 * Checks whether the broadcast action is the ringtone service's RINGTONE_SET or ERROR action;
 * neither result leads to any call on the activity or any change to its fields.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; the handler changes no activity state.
 */
public class Audio58352_SetRingtoneReceiver extends BroadcastReceiver
{
  /**
   * Stored by the constructor; onReceive never reads it.
   */
  final Audio58352 activity;

  public Audio58352_SetRingtoneReceiver(Audio58352 audio58352)
  {
    this.activity = audio58352;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.torvavel.templeprayers.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.torvavel.templeprayers.SetRingtoneService.ERROR".equals(action);
    }
  }
}
