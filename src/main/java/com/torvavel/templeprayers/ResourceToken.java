package com.torvavel.templeprayers;

/**
 * Token object with a single shared instance in ResourceTokenHolder.
 */
public final class ResourceToken {

    private ResourceToken() {
    }

    /**
     * The byte argument is ignored; it only sets this package-visible constructor apart from the
     * private no-argument one.
     */
    ResourceToken(byte b) {
        this();
    }
}
