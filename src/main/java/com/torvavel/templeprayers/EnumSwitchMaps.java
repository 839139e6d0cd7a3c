/*
 * Lookup tables that turn the ordinal of a PlaylistMode, PlaylistStatus, PlayerState or RepeatMode
 * constant into a small case number starting at 1, so code can switch on a plain int. Each array
 * is sized to its enum's values() and is filled once in the static block. Constants that are not
 * listed keep 0, which matches no case.
 */
package com.torvavel.templeprayers;

final class EnumSwitchMaps {
	
	EnumSwitchMaps() {}

	static final int[] $SwitchMap$com$daily$templeprayers$PlaybackOrder = new int[PlaylistMode.values().length];
	
	static final int[] $SwitchMap$com$daily$templeprayers$PlaylistStatus;
	
	static final int[] $SwitchMap$com$daily$templeprayers$PlaybackState;
	
	static final int[] $SwitchMap$com$daily$templeprayers$RepeatMode;
	
	

	static {
		// Each entry is written in its own try block. A NoSuchFieldError, thrown when a referenced
		// constant does not exist in the enum at run time, then skips only that entry, and the
		// rest of the table still fills.
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror1) { }
		
		$SwitchMap$com$daily$templeprayers$PlaylistStatus = new int[PlaylistStatus.values().length];
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror2) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror3) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror4) { }
		
		$SwitchMap$com$daily$templeprayers$PlaybackState = new int[PlayerState.values().length];
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror5) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror6) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror7) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError nosuchfielderror8) { }
		
		// Example: RepeatMode.ALL_TRACKS maps to 3 whatever its ordinal is, so reordering the enum
		// does not change the case numbers.
		$SwitchMap$com$daily$templeprayers$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError nosuchfielderror9) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError nosuchfielderror10) { }
		
		try {
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError nosuchfielderror11) { }
	}
}
