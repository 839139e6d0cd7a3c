package com.torvavel.templeprayers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/** 
 * In-memory drawable cache backed by an LruCache of bitmaps, keyed by position.
 */
public final class LruDrawableCache implements DrawableCache {
	/**
	 * Holds bitmaps keyed by position strings, so a Drawable is rebuilt on every read.
	 */
	private final LruCache lruCache;
	private WeakReference contextRef = null;

	/**
	 * Constructor for LruDrawableCache.
	 * 
	 * @param context Context for resources (stored as WeakReference to prevent memory leaks)
	 */
	public LruDrawableCache(Context context) {
		super();
		this.lruCache = new LruCache(context);
		// Store context as WeakReference to prevent memory leaks
		this.contextRef = new WeakReference(context);
	}
	
	/** 
	 * Retrieves a drawable from the cache.
	 * 
	 * @param position The position of the drawable
	 * @return The cached drawable, or null if not found
	 */
	@Override
	public final Drawable getDrawable(int position) {
		// Keys are decimal strings of the position, for example 12 → "12".
		Bitmap bmp = (Bitmap) lruCache.get(Integer.toString(position));
		Resources res = null;
		if (this.contextRef != null) {
			Context context = (Context) this.contextRef.get();
			if (context != null) {
				res = context.getResources();
			}
		}
		// Returns null when the context has been collected, even if the bitmap is cached. That is
		// why hasDrawable can be true while this is null. Each call returns a new BitmapDrawable
		// over the same bitmap.
		return (bmp != null && res != null ? new BitmapDrawable(res, bmp) : null);
	}
	
	/**
	 * Stores a drawable in the cache storage, drawing it into a bitmap if needed.
	 * 
	 * @param position The position of the drawable
	 * @param drawable The drawable to store
	 */
	@Override
	public final void putDrawable(int position, Drawable drawable) {
		Bitmap result = null;
		// The drawable's own bitmap is stored as is. A null drawable fails at getIntrinsicWidth,
		// so callers must pass a non-null one.
		if (drawable instanceof BitmapDrawable) {
			result = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			// Drawables with no intrinsic size report -1. Bitmap.createBitmap rejects sizes of 0
			// or less, so such a drawable becomes a 1×1 bitmap.
			if (width <= 0) {
				width = 1;
			}
			int height = drawable.getIntrinsicHeight();
			if (height <= 0) {
				height = 1;
			}
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// This changes the bounds of the caller's drawable to match the bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		// getBitmap can return null, in which case nothing is cached.
		if (result != null) {
			lruCache.set(Integer.toString(position), result);
		}
	}

	/**
	 * Checks if a drawable exists in the cache storage.
	 * 
	 * @param position The position of the drawable
	 * @return true if the drawable exists in cache, false otherwise
	 */
	@Override
	public final boolean hasDrawable(int position) {
		// Unlike getDrawable, this does not need the context, so the two can disagree.
		Bitmap bmp = (Bitmap) lruCache.get(Integer.toString(position));
		return (bmp != null);
	}
}
