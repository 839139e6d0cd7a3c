package com.torvavel.templeprayers;

/**
 * Marks a source of playback events; it declares no members.
 */
public interface BaseEventSource {
}
