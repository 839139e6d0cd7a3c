/*
 * Builds four lookup tables that turn an enum constant's ordinal into a small case number used by
 * switch statements, one each for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each
 * array is sized to its enum's values(), so every ordinal is a valid index, and constants not
 * listed keep 0. Listed constants are numbered from 1 in the order shown; for example,
 * PlaylistStatus.ERROR_LOADING maps to 2 and PlayerState.Paused maps to 4. The tables are filled
 * once, when the class is first initialized.
 */
package com.torvavel.templeprayers;

final class EnumSwitchMapA {

	static final int[] $SwitchMap$com$daily$templeprayers$PlayMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$daily$templeprayers$PlaylistError;
	static final int[] $SwitchMap$com$daily$templeprayers$PlaybackState;
	static final int[] $SwitchMap$com$daily$templeprayers$RepeatMode;

	static {
		// Each store has its own catch of NoSuchFieldError, so a constant missing at run time
		// leaves only its slot at 0 and the other stores still run.
		try {
			$SwitchMap$com$daily$templeprayers$PlayMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$PlayMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
			;
		}

		$SwitchMap$com$daily$templeprayers$PlaylistError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
			;
		}

		$SwitchMap$com$daily$templeprayers$PlaybackState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
			;
		}

		$SwitchMap$com$daily$templeprayers$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
			;
		}

	}
}
