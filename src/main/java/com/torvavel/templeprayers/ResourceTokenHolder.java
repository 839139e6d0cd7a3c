package com.torvavel.templeprayers;

/**
 * Holds the shared ResourceToken.
 */
final class ResourceTokenHolder {

    /**
     * Built once, when the holder class is first used; only code in this package can create
     * another token.
     */
    public static final ResourceToken instance = new ResourceToken();
}
