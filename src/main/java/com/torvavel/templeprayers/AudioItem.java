/*
 * Immutable, parcelable description of one playable track. Identity is only the source type plus
 * URI, so items with the same URI but different titles or metadata compare equal and hash alike.
 * The source type drives three answers: assets are opened from the app's assets, only URL items
 * are cacheable, and anything but an asset has its URI shared.
 */
package com.torvavel.templeprayers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its title, its URI (an asset path within the playlist's folder, or a
 * URL), its description and its source type; album, artist and year when known.
 */
public final class AudioItem implements Parcelable {

	/**
	 * One shared instance, so empty() allocates nothing; by equals it matches any ASSET item whose
	 * URI is empty.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.ASSET);

	private final String title;
	private final String uri;
	private final String description;
	private final SourceType sourceType;
	private final String album;
	private final String artist;
	private final String year;

	/**
	 * Album, artist and year default to empty strings rather than null.
	 */
	AudioItem(String title, String uri, String description, SourceType sourceType) {
		this(title, uri, description, sourceType, "", "", "");
	}

	AudioItem(String title, String uri, String description, SourceType sourceType,
			String album, String artist, String year) {
		this.title = title;
		this.uri = uri;
		this.description = description;
		this.sourceType = sourceType;
		this.album = album;
		this.artist = artist;
		this.year = year;
	}

	/** An item with no title, URI or description. */
	public static AudioItem empty() {
		return EMPTY;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public String getDescription() {
		return description;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	public boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	/** Only a remote file can be downloaded into the cache: not an asset, not a live stream. */
	public boolean isCacheable() {
		return sourceType == SourceType.URL;
	}

	/** A URI that others can open (not an asset of this app) goes with the shared text. */
	public boolean shouldShareUri() {
		return sourceType != SourceType.ASSET;
	}

	/** True when both are null, or both have the same source type and URI. */
	public static boolean isSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) o;
		// TextUtils.equals treats two null URIs as equal, which agrees with hashCode using 0 for a
		// null URI.
		return sourceType == other.sourceType && TextUtils.equals(uri, other.uri);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal items hash alike; for example,
		// a null URI contributes 0, leaving only the source type's hash.
		return (uri == null ? 0 : uri.hashCode()) * 31 + sourceType.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel carries no field names, so this write order must match the reads in CREATOR
		// exactly; the enum travels as its name string.
		dest.writeString(title);
		dest.writeString(uri);
		dest.writeString(description);
		dest.writeString(sourceType.name());
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so the reads follow the write order;
			// valueOf throws if the stored name is no SourceType constant.
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					SourceType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
