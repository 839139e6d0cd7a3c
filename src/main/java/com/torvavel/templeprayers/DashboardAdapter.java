/*
 * Backs the launcher list with one row per title and fills the icons through a DrawableLoader.
 * getView shows a cached drawable at once. Otherwise it queues a LoadRequest for the row's
 * position under the loader task's lock and makes sure the loader thread is running. The icon's
 * tag records which position the view is still waiting for.
 */
package com.torvavel.templeprayers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The launcher's rows: a title from R.array.activity_000_titles and the icon at the same index
 * of R.array.activity_000_icons, loaded in the background by a DrawableLoader.
 */
final class DashboardAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final DrawableLoader loader;
	private String[] titles;

	DashboardAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		loader = new DrawableLoader(new LruDrawableCache(context), context);
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
	}

	/** Re-reads the titles, for instance after a configuration change. */
	void refresh(Context context) {
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
		notifyDataSetChanged();
	}

	/** Recycles the icons array; called when the screen is destroyed. */
	void release() {
		loader.recycleIcons();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: inflater.inflate(R.layout.dashboard_000_row, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(titles[position]);
		ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
		// A recycled row may still show an old icon, so the image is always replaced, with null
		// when nothing is cached yet.
		Drawable cached = loader.cache.getDrawable(position);
		icon.setImageDrawable(cached);
		if (cached != null) {
			// The tag is null once the view holds its final icon, and holds the position number
			// while a load is pending.
			icon.setTag(null);
			return row;
		}
		icon.setTag(Integer.valueOf(position));
		LoadRequest request = new LoadRequest(loader);
		request.position = position;
		request.callback = new ImageViewTarget(icon, position);
		// The task holds its own lock while it drains the queue.
		synchronized (loader.loaderTask) {
			loader.pendingRequests.add(request);
		}
		if (!loader.loaderThread.isAlive()) {
			// A Thread can be started only once, so a finished (TERMINATED) thread is replaced by
			// a new one on the same task, while a NEW thread is started as is.
			if (loader.loaderThread.getState() != Thread.State.NEW) {
				loader.loaderThread = new Thread(loader.loaderTask);
			}
			loader.loaderThread.start();
		}
		return row;
	}
}
