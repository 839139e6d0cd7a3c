package com.torvavel.templeprayers;

/**
 * Holds the shared InstanceToken.
 */
final class InstanceTokenHolder {

    /**
     * Built once, when the holder class is first used; only code in this package can create
     * another token.
     */
    public static final InstanceToken instance = new InstanceToken();
}
