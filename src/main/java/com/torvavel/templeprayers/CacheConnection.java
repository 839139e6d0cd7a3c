/*
 * Connects an Audio58354 screen to AudioCacheService. On connect, it takes the service from the
 * ServiceBinder, marks it bound and asks it to load this screen's cache file, so the cache is
 * usable only after this callback. On disconnect, it clears both, so code on the screen must
 * expect audioCacheService to be null afterwards.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

    final Audio58354 activity;

    CacheConnection(Audio58354 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheServiceBound = true;
        // Each activity loads its own cache file; Audio58355 uses a different file name.
        this.activity.audioCacheService.requestLoad("Audio58354_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Losing the cache service clears the bound flag and the cache state.
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}
