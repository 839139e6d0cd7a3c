package com.torvavel.templeprayers;

/**
 * Common base of the PrayerPage and PlaybackQueue item types; it adds no members.
 */
public abstract class BasePlaylistItem {
}
