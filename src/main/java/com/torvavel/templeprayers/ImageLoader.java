/*
 * Picasso request helper whose size limits come from static fields that MaxTextureSizeView writes
 * when it draws; until then, images load at their full size.
 */
package com.torvavel.templeprayers;

import android.content.res.Resources;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads a drawable resource into an ImageView, scaled down to fit the maximum texture size.
 */
final class ImageLoader {

	/** Maximum texture size; zero or less means it is not known yet, and no limit applies. */
	static int maxWidth = 0;
	static int maxHeight = 0;

	static void loadInto(ImageView view, Resources resources, int drawableRes) {
		RequestCreator request = Picasso.with(view.getContext()).load(drawableRes);
		if (maxWidth > 0 && maxHeight > 0) {
			// centerInside keeps the aspect ratio within the box, and onlyScaleDown leaves smaller
			// images alone; e.g. a 4000x3000 image with 2048 limits becomes 2048x1536.
			request = request.resize(maxWidth, maxHeight).centerInside().onlyScaleDown();
		}
		request.into(view);
	}
}
