/*
 * Builds four lookup tables, one per enum, that turn a constant's ordinal into a small case number
 * starting at 1, for switches over PlayOrder, PlaylistStatus, PlayerState and RepeatMode. Each
 * array is sized from its enum's values().length and filled once in the static initializer. A
 * switch then reads the table at the constant's ordinal and branches on the stored number.
 */
package com.torvavel.templeprayers;

// Ordinal-to-case tables used by switches over these enums.
final class EnumSwitchMaps3 {

    /**
     * Sized when the class loads. For example, SHUFFLE's slot gets 2 below, and any ordinal not
     * assigned here keeps the default 0.
     */
    static final int[] $SwitchMap$com$daily$templeprayers$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Despite its name, this table is indexed by PlaylistStatus ordinals. ERROR_SAVING,
     * ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$daily$templeprayers$PlaylistError;
    static final int[] $SwitchMap$com$daily$templeprayers$PlaybackState;
    static final int[] $SwitchMap$com$daily$templeprayers$RepeatMode;

    static {
        // Each assignment has its own try. If a constant is missing at run time, the
        // NoSuchFieldError skips only that entry, which stays 0, and the other entries are still
        // filled.
        try {
            $SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nfe) {
        }
        $SwitchMap$com$daily$templeprayers$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nfe) {
        }
        $SwitchMap$com$daily$templeprayers$PlaybackState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nfe) {
        }
        $SwitchMap$com$daily$templeprayers$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nfe) {
        }
        try {
            $SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nfe) {
        }
    }
}
