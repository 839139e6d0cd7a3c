/*
 * Carries a FileDeleteTask result back into AudioCacheService. It keeps the URI and path so the
 * service can update the right cache entry and name the file in its broadcast.
 */
package com.torvavel.templeprayers;

/**
 * Receives the result of deleting a cached file: a deleted file leaves its item not downloaded
 * and READY, and DELETED is broadcast; a file that could not be deleted is reported as an error.
 */
public class DeleteCallback
{
	final AudioCacheService service;
	final String fromURI;
	final String filePath;

	public DeleteCallback(AudioCacheService service, String fromURI, String filePath)
	{
		this.service = service;
		this.fromURI = fromURI;
		this.filePath = filePath;
	}

	public void onDeleted(boolean deleted)
	{
		if (deleted)
		{
			// The flag and status are updated before the broadcast, so listeners reacting to
			// DELETED see the entry's final state.
			this.service.setDownloaded(this.fromURI, false);
			this.service.setStatus(this.fromURI, CacheState.READY);
			this.service.broadcastDeleted(this.fromURI, this.filePath);
		}
		else this.service.broadcastErrorMessage(this.fromURI, "Could not delete " + this.filePath);
	}
}
