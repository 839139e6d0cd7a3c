package com.torvavel.templeprayers;

import android.graphics.drawable.Drawable;

/** 
 * Interface for callbacks to be invoked with results from the Loader.
 */
public interface DrawableCallback {
	/** 
	 * Invoked when the drawable is loaded.
	 * 
	 * @param drawable the loaded drawable to use
	 */
	public void onDrawableLoaded(Drawable drawable);
}
