/*
 * Final subclass of BasePlaylistItem that adds no members.
 */
package com.torvavel.templeprayers;

public final class PlaybackQueueItem extends BasePlaylistItem {
}
