package com.torvavel.templeprayers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * IconLoaderTask - Processes the pending drawable loading requests of a DrawableLoader.
 */
final class IconLoaderTask implements Runnable {
	final DrawableLoader loader;
	
	/**
	 * Constructor
	 * @param loader The owning DrawableLoader instance.
	 */
	IconLoaderTask (DrawableLoader loader) {
		this.loader = loader;
	}
	
	/**
	 * Processes pending requests until the queue is empty, loading drawables
	 * from the icons TypedArray, caching them, and posting results via the handler.
	 */
	@Override
	public final void run() {
		// The task's lock is held for the whole drain, so two threads running this task empty the
		// queue one after the other. Requests queued during the drain are picked up by the same
		// loop.
		synchronized(this) {
			LoadRequest request;

	    	while (loader.pendingRequests.size() > 0) {
				// Retrieve next request
	    		request = (LoadRequest) loader.pendingRequests.remove(0);
				// Null entries are dropped without any callback.
				if (request == null) {
					continue; // Skip and move onto the next request object
				}

				// Only load a drawable from TypedArray if it is not in the cache.
				if (!loader.cache.hasDrawable(request.position) || loader.cache.getDrawable(request.position) == null) {
					// Retrieve context from weak reference
					Context context = null;
					// Loading needs both the context and the icons array. If either is missing,
					// the request is dropped and its callback is never invoked.
					if (loader.contextRef != null) {
						context = (Context) loader.contextRef.get();
					}
					
					// Get icons TypedArray from weak reference
					TypedArray drawables = null;
					if (loader.iconsRef != null) {
						drawables = (TypedArray) loader.iconsRef.get();
					}
					
					// If TypedArray was garbage collected, re-obtain it from context
					if (drawables == null && context != null) {
						// A collected array is reloaded from the context's resources, which also
						// recycles any array still referenced.
						Resources res = context.getResources();
						loader.reloadIcons(res);
						if (loader.iconsRef != null) {
							drawables = (TypedArray) loader.iconsRef.get();
						}
					}
					
					// Load the drawable from the TypedArray
					if (context != null && drawables != null && request != null &&
						request.position >= 0 && request.position < 0x00FFFFFF &&
						request.position < drawables.length()) {
						// Only positions inside the array bounds are read. Others are dropped
						// without a callback.
						try {
							Drawable dbl = drawables.getDrawable(request.position);
							if (dbl != null) {
								// The cache is filled before the result is posted, so later
								// requests for this position take the cached path.
								loader.cache.putDrawable(request.position, dbl);
								loader.mainHandler.post(new DrawableDeliveryRunnable(this, request, dbl));
							}
						} catch (Resources.NotFoundException e) {
							// An entry that is not a drawable resource skips this request and goes
							// on to the next one.
							continue; // Ensure loop proceeds
						}
					}
				} else {
					// Post cached result
					loader.mainHandler.post(new CachedDrawableRunnable(this, request));
				}
	    	}
		}
	}
}
