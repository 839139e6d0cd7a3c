package com.torvavel.templeprayers;

import android.graphics.drawable.Drawable;

/**
 * CachedDrawableRunnable - Delivers a cached drawable to the request's callback.
 */
final class CachedDrawableRunnable implements Runnable {
	final IconLoaderTask loaderTask;
	final LoadRequest request;

	/**
	 * The drawable is not captured here; it is fetched from the cache when the runnable runs.
	 */
	CachedDrawableRunnable(IconLoaderTask loaderTask, LoadRequest request) {
		this.loaderTask = loaderTask;
		this.request = request;
	}
	
	@Override
	public final void run() {
		if (request.callback != null) {
			// Retrieve the cached drawable
			Drawable dbl = loaderTask.loader.cache.getDrawable(request.position);
			// The bitmap may have been evicted, or the context lost, between posting and running.
			// In that case the callback is not called.
			if (dbl != null) {
				// Use DrawableCallback to deliver the drawable
				request.callback.onDrawableLoaded(dbl);
			}
		}
	}
}
