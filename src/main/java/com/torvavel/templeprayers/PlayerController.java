package com.torvavel.templeprayers;

/**
 * The controller for the inner player wrapper.
 */
public final class PlayerController {

    /* Owner of this controller */
    final MediaPlayerWrapper owner;

    /**
     * Creates an instance of the controller for the
     * provided inner player wrapper.
     * @param aWrapper the inner player wrapper
     *                 for which this controller provides logic
     */
    public PlayerController(final MediaPlayerWrapper aWrapper) {
        // Stores the wrapper it serves. This class defines no logic of its own.
        this.owner = aWrapper;
    }

}
