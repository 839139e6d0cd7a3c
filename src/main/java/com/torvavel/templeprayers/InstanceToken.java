package com.torvavel.templeprayers;

/**
 * Token object with a single shared instance in InstanceTokenHolder.
 */
public final class InstanceToken {

    InstanceToken() {
    }
}
