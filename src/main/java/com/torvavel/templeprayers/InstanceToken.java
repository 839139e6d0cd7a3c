package com.torvavel.templeprayers;

/**
 * Token object with a single shared instance in InstanceTokenHolder.
 */
public final class InstanceToken {

    private InstanceToken() {
    }

    /**
     * The byte argument is ignored; it only sets this package-visible constructor apart from the
     * private no-argument one.
     */
    InstanceToken(byte b) {
        this();
    }
}
