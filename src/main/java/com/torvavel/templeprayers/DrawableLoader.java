package com.torvavel.templeprayers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the state for loading icon drawables in the background.
 * IconLoaderTask does the actual loading and caching.
 */
public final class DrawableLoader {

	/** 
	 * Handler used to post results. 
	 */
	final Handler mainHandler = new Handler();

	/**
	 * Drawable cache
	 */
	final DrawableCache cache;

	/**
	 * IconLoaderTask that processes drawable loading in a background thread
	 */
	final IconLoaderTask loaderTask = new IconLoaderTask(this);

	/**
	 * Queue of drawable requests to process.
	 */
	final ArrayList pendingRequests;
	
	/** 
	 * Weak reference to context for resource access. 
	 */
	WeakReference contextRef = null;
	
	/**
	 * Weak reference to the TypedArray of icon resources.
	 */
	WeakReference iconsRef = null;
	
	/**
	 * Request positions index into this array.
	 */
	private int iconsResId = 0;
    Thread loaderThread = null;
		
	/**
	 * Constructor. Creates the managing thread but does not start it.
	 * 
	 * @param cache Cache for retrieving and storing drawable data
	 * @param context Context for resource access (stored as weak reference)
	 */
	DrawableLoader(DrawableCache cache, Context context) {
		// Must be constructed on a thread with a Looper, because the field initializer new
		// Handler() binds mainHandler to that thread, and every callback is posted there.
		this.cache = cache;
		this.pendingRequests = new ArrayList();
		// The thread is created but not started; whoever queues requests has to start it.
		this.loaderThread = new Thread(loaderTask);
		this.iconsResId = R.array.activity_000_icons;
	    
		// Store context as weak reference to prevent memory leaks
	    this.contextRef = new WeakReference(context);
	    
	    // Keep the TypedArray of icons through a weak reference
	    Resources resources = context.getResources();
	    // If resources are null, iconsRef stays null and IconLoaderTask obtains the array from the
	    // context later.
	    if (resources != null) {
	    	TypedArray icons = resources.obtainTypedArray(iconsResId);
	    	// Held weakly, so the array may be collected at any time. IconLoaderTask then obtains
	    	// a new one through reloadIcons.
	    	iconsRef = new WeakReference(icons);
	    }
	}
	
	/**
	 * Recycles the icons TypedArray if it is still referenced.
	 */
	public final void recycleIcons() {
    	// iconsRef keeps pointing at the recycled array until reloadIcons replaces it. A recycled
    	// TypedArray must not be read again.
    	if (iconsRef != null) {
    		TypedArray icons = (TypedArray) iconsRef.get();
    		if (icons != null) {
    			icons.recycle();
    		}
    	}
	}
	
	/**
	 * With null resources the old array is still recycled, but no replacement is stored.
	 */
	public final void reloadIcons(Resources resources) {
    	// Recycle the old TypedArray and obtain a new one
    	this.recycleIcons();
    	if (resources != null) {
    		TypedArray icons = resources.obtainTypedArray(iconsResId);
    		iconsRef = new WeakReference(icons);
    	}
	}
}
