package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Contains properties shared across instances of its subclasses.
 */
public abstract class InterstitialHelperBase {
  
  /**
   * Stores the audio item received from the audio service, if any.
   */
  static AudioItem currentItem;
  
  /**
   * If true, the current item is still to be taken from the next paused state broadcast.
   */
  static boolean awaitingItem;
  
  /**
   * Receives state broadcasts from the audio service.
   */
  static AudioServiceReceiver audioServiceReceiver; 

  /**
   * Used for monitoring state changes of the audio service.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
      
      // Check that the intent is present...
      if (intent == null) {
        return;
      }
      final String action = intent.getAction();
      String msg = "AudioServiceReceiver onReceive(): " + action;
      // Only state-change broadcasts are handled. Any other action is ignored.
      if ("com.torvavel.templeprayers.broadcast.STATE_CHANGED".equals(action)) {
        
        // Get the playback state from the passed intent...
        final String stateValue = intent.getStringExtra("com.torvavel.templeprayers.extra.STATE");
        String stateMsg = "AudioServiceReceiver onReceive(): " + stateValue;
        
        // Handle the playback state...
        final PlayerState state = PlayerState.valueOf(stateValue);
        switch (state) {
          case Paused:
            // The item is taken from the first Paused broadcast after awaitingItem is set.
            // Clearing the flag keeps later pauses from replacing it.
            if (InterstitialHelperBase.awaitingItem) {
              InterstitialHelperBase.currentItem = (AudioItem) intent.getParcelableExtra("com.torvavel.templeprayers.extra.CURRENT_ITEM");
              InterstitialHelperBase.awaitingItem = false;
            }
            break;
          default:
        }
      }
    }

  }
  
}
