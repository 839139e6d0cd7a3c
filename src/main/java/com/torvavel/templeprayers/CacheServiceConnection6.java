package com.torvavel.templeprayers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio58357 activity;

    CacheServiceConnection6(Audio58357 audio58357) {
        this.activity = audio58357;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName cn, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.bound = true;
        // Loads cache state stored under a file name tied to this activity class.
        this.activity.audioCacheService.requestLoad("Audio58357_cache.dat");
        Audio58357.getClientTag();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName cn) {
        this.activity.bound = false;
        // Clears the bound flag first, then the activity's cache service through
        // clearCacheService.
        Audio58357.clearCacheService(this.activity);
        Audio58357.getClientTag();
    }
}
