/*
 * Holds four static int arrays, each indexed by an enum's ordinal and giving that constant's
 * 1-based position in the order filled below, so a switch can branch on fixed small numbers.
 * Entries are set once in the static initializer. A constant absent at run time raises
 * NoSuchFieldError, which is swallowed so its slot stays 0 and the remaining entries still load.
 */
package com.torvavel.templeprayers;

/**
 * Ordinal lookup tables used by switch statements over the player's enums.
 *
 */

final class EnumSwitchMaps2
{
	/**
	 * Example: SEQUENTIAL's slot holds 1 and SHUFFLE's holds 2; any other PlayOrder constant maps
	 * to 0.
	 */
	static final int[] $SwitchMap$com$daily$templeprayers$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$daily$templeprayers$PlaylistError;
	static final int[] $SwitchMap$com$daily$templeprayers$PlaybackState;
	static final int[] $SwitchMap$com$daily$templeprayers$RepeatMode;
	
	static
	{
		try
		{
			$SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		
		// Sized and filled from PlaylistStatus; only ERROR_SAVING, ERROR_LOADING and
		// ERROR_EXPANDING get 1, 2 and 3.
		$SwitchMap$com$daily$templeprayers$PlaylistError = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		
		// Sized from PlayerState; Preparing, Stopped, Playing and Paused map to 1 through 4.
		$SwitchMap$com$daily$templeprayers$PlaybackState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$PlaybackState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {}
		
		// RepeatMode OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
		$SwitchMap$com$daily$templeprayers$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$daily$templeprayers$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
	}
}
