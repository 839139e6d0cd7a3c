/*
 * Declares no members of its own beyond those inherited from BaseEventSource.
 */
package com.torvavel.templeprayers;

public interface MediaPlaybackController extends BaseEventSource {

}
