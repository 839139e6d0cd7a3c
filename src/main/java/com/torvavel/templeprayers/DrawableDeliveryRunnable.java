package com.torvavel.templeprayers;

import android.graphics.drawable.Drawable;

/**
 * DrawableDeliveryRunnable - Delivers a freshly loaded drawable to the request's callback.
 */
final class DrawableDeliveryRunnable implements Runnable {
	final IconLoaderTask loaderTask;
	final LoadRequest request;
	final Drawable drawable;

	/**
	 * Carries the drawable loaded on the background thread, so delivery does not go back through
	 * the cache.
	 */
	DrawableDeliveryRunnable(IconLoaderTask loaderTask, LoadRequest request, Drawable drawable) {
		this.loaderTask = loaderTask;
		this.request = request;
		this.drawable = drawable;
	}
	
	@Override
	public final void run() {
		// The callback is read when this runs on the handler's thread. A callback set or cleared
		// after posting is the one used or skipped.
		if (request.callback != null) {
			// Use DrawableCallback to deliver the drawable
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
