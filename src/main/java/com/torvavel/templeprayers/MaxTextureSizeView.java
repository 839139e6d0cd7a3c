/*
 * ImageLoader applies no size limit until this view has drawn at least once; each later draw
 * writes the same fields again.
 */
package com.torvavel.templeprayers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * An empty view whose first draw records the canvas's maximum bitmap size in ImageLoader.
 */
public class MaxTextureSizeView extends View {

	public MaxTextureSizeView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ImageLoader.maxWidth = canvas.getMaximumBitmapWidth();
		ImageLoader.maxHeight = canvas.getMaximumBitmapHeight();
	}
}
