package com.torvavel.templeprayers;

/**
 * LoadRequest - A request to load a drawable.
 * Holds the position and callback for a single drawable loading operation, and the owning DrawableLoader.
 */
final class LoadRequest {
	
	/**
	 * Position and callback are filled in by the caller after construction.
	 */
	final DrawableLoader loader;
	
	/** 
	 * Position of the drawable resource to load. 
	 */
	public int position;
	
	/**
	 * The callback to invoke with the loaded drawable.
	 */
	public DrawableCallback callback;
	
	LoadRequest(DrawableLoader loader) {
		this.loader = loader;
	}
}
