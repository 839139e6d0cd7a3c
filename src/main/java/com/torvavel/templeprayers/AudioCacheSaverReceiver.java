/*
 * Ends a save run by AudioCacheService by reacting to the saver's SAVED, CANCELLED and ERROR
 * broadcasts. For the file the service is saving, it re-broadcasts the outcome and clears the
 * service's saving flag and savingFile. It then starts and clears pendingFile if a load was
 * queued. It reads and writes those service fields directly rather than through methods.
 */
package com.torvavel.templeprayers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@link BroadcastReceiver} class is extended to receive intents
 * for processing {@link AudioCacheSaver} callbacks within the service. It
 * broadcasts the result and starts a pending load, if any.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver
{
	/**
	 * The service whose save state this receiver reads and resets; it is set once by the
	 * constructor.
	 */
	final AudioCacheService service;

	public AudioCacheSaverReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	/**
	 * Saved, cancelled and failed saves all start the pending load, so a load queued by
	 * requestLoad runs whatever the outcome of the save. Results for a file other than savingFile
	 * are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String strAction = intent.getAction();

		if ("com.torvavel.templeprayers.AudioCacheSaver.broadcast.SAVED".equals(strAction))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			// A null name, or one different from savingFile, changes nothing: no broadcast, no
			// flag reset, no pending load.
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastSaved(filename);
				// Saving is cleared before the pending load starts.
				this.service.saving = false;
				this.service.savingFile = "";

				// A null or empty pendingFile means no load is waiting, so nothing is started.
				if (this.service.pendingFile != null &&
						this.service.pendingFile.length() > 0)
				{
					this.service.startLoader(this.service.pendingFile);
					// Cleared here as well, because startLoader leaves pendingFile set when it
					// skips a file that is already loading.
					this.service.pendingFile = "";
				}
			}
		}
		else if ("com.torvavel.templeprayers.AudioCacheSaver.broadcast.CANCELLED".equals(strAction))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastCancelled(filename);
				this.service.saving = false;
				this.service.savingFile = "";

				if (this.service.pendingFile != null &&
						this.service.pendingFile.length() > 0)
				{
					this.service.startLoader(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
		else if ("com.torvavel.templeprayers.AudioCacheSaver.broadcast.ERROR".equals(strAction))
		{
			String filename = intent.getStringExtra("com.torvavel.templeprayers.extra.FILENAME");
			if (filename != null && filename.equals(this.service.savingFile))
			{
				// broadcastError takes no file name, so listeners of this result are not told
				// which file failed.
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFile = "";

				if (this.service.pendingFile != null &&
						this.service.pendingFile.length() > 0)
				{
					this.service.startLoader(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
	}
};
