package com.torvavel.templeprayers;

/**
 * Token object with a single shared instance in ResourceTokenHolder.
 */
public final class ResourceToken {

    ResourceToken() {
    }
}
