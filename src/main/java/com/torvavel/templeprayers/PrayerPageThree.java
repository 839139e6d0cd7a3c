/*
 * Declares a final BasePlaylistItem subclass with no fields or methods added.
 */
package com.torvavel.templeprayers;

public final class PrayerPageThree extends BasePlaylistItem {
}
