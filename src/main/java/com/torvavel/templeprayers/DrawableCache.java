package com.torvavel.templeprayers;

import android.graphics.drawable.Drawable;

/** 
 * Interface for a drawable cache storage.
 */
public interface DrawableCache {
	/** 
	 * Retrieves a drawable from the cache.
	 * 
	 * @param position The position of the drawable
	 * @return The cached drawable, or null if not found
	 */
	public Drawable getDrawable(int position);
	
	/**
	 * Stores a drawable in the cache storage.
	 * 
	 * @param position The position of the drawable
	 * @param drawable The drawable to store
	 */
	public void putDrawable(int position, Drawable drawable);
	
	/**
	 * Checks if a drawable exists in the cache storage.
	 * 
	 * @param position The position of the drawable
	 * @return true if the drawable exists in cache, false otherwise
	 */
	public boolean hasDrawable(int position);
}
