package com.torvavel.templeprayers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Create methods necessary to reconstruct a Playlist from a Parcel.
 */
final class PlaylistCreator implements Parcelable.Creator<Playlist> {

    @Override
    public Playlist createFromParcel(final Parcel source) {
        // Playlist's parcel constructor must read fields in the same order Playlist writes them.
        return new Playlist(source);
    }

    @Override
    public Playlist[] newArray(final int size) {
        return new Playlist[size];
    }
}
