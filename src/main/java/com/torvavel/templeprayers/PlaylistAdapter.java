/*
 * Feeds a list widget from a Playlist. The list asks getCount for the number of rows, then calls
 * getView for each visible row. getView reuses a recycled row when one is given and restyles it
 * from the playlist's item and current index. setPlaylist swaps the data and tells the list to
 * redraw.
 */
package com.torvavel.templeprayers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A playlist's tracks as list rows of the page's row layout: the title in android.R.id.text1,
 * the description in android.R.id.text2, and the current track's row marked. A null playlist
 * shows no rows.
 */
public class PlaylistAdapter extends BaseAdapter {

	/** Background of the current track's row. */
	private static final int CURRENT_ROW_COLOR = 0x40E08A1E;

	private final LayoutInflater inflater;
	private final int layoutRes;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int layoutRes) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.layoutRes = layoutRes;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// notifyDataSetChanged makes the attached list call getCount and getView again for the new
		// playlist.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives 0 rows, so no position is asked for.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when the playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the previous track's text, typeface and background, so each is set
		// on every call, in both branches.
		View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
		AudioItem item = playlist.getItem(position);
		boolean current = playlist.isCurrentIndex(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		title.setText(item.getTitle());
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		row.setBackgroundColor(current ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
		return row;
	}
}
