/*
 * Empty interface; MediaPlayerWrapper keeps an optional instance but calls nothing on it.
 */
package com.torvavel.templeprayers;

public interface PlayerCallback {
}
