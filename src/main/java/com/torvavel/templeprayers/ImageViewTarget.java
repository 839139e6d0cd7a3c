package com.torvavel.templeprayers;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * ImageViewTarget - Implementation of DrawableCallback that updates an ImageView with the loaded drawable.
 */
public final class ImageViewTarget implements DrawableCallback {
	
    /**
     * Soft reference to the target ImageView, so it can be garbage collected if no longer needed.
     */
    private final SoftReference viewRef;

    /**
     * Tag key used to validate that the ImageView still represents the same item.
     * This prevents stale drawables from being applied to reused views.
     */
    private final int tagKey;

    /**
     * Constructor to initialize the ImageViewTarget.
     * 
     * @param target The ImageView to be updated when the drawable is loaded.
     * @param key The tag key used to validate that the view still represents the same item.
     */
    public ImageViewTarget(ImageView target, int key) {
        // Under memory pressure the view may be cleared, and the delivery then does nothing.
        viewRef = new SoftReference(target);
        tagKey = key;
    }

    /**
     * Sets the loaded drawable on the ImageView if its tag still matches the key.
     * 
     * @param drawable The loaded drawable to set on the ImageView.
     */
    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        // Retrieve the ImageView from the soft reference
        ImageView target = (ImageView) viewRef.get();
        
        // Update the ImageView's drawable if the reference is still valid
        if (target != null) {
            // A missing or different tag means the view is now bound to another item
            Object tag = target.getTag();
            // Delivery happens only if the tag is an Integer equal to tagKey. The caller must set
            // that tag on the view before the load completes.
            if (tag == null || !(tag instanceof Integer) || ((Integer) tag).intValue() != this.tagKey) {
                return;
            }
            
            // Clear the tag and update the drawable
            target.setTag(null);
            // The tag was cleared just above, so a later delivery with the same key finds no tag
            // and is dropped. Only the first drawable is applied.
            target.setImageDrawable(drawable);
        }
    }
}
