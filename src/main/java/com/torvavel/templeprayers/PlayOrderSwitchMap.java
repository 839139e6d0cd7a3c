/*
 * Lookup table from a PlayOrder constant's ordinal to a fixed case number: RANDOM 1, SEQUENTIAL 2,
 * SHUFFLE 3; any slot left unset stays 0.
 */
package com.torvavel.templeprayers;

final class PlayOrderSwitchMap {

    static final int[] $SwitchMap$com$daily$templeprayers$PlayOrder = new int[PlayOrder.values().length];

    static {
        // Each entry has its own try, so a NoSuchFieldError for one constant leaves only that slot
        // at 0.
        try {
            $SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        /* Ignore */
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        /* Ignore */
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        /* Ignore */
        }
    }
}
