/*
 * Mutable holder with one package-visible field, which is null until assigned.
 */
package com.torvavel.templeprayers;

/**
 * Holds the player wrapper that a PlaybackRefresher queries.
 */
final class PlaybackHolder {
	MediaPlayerWrapper wrapper;
}
