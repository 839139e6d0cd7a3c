/*
 * Holds two constants, and declaration order gives MANUAL ordinal 0 and COMPLETED ordinal 1.
 */
package com.torvavel.templeprayers;

/** Why a playlist moves to its next track: the user asked, or the current track ended. */
public enum AdvanceReason {
	MANUAL, COMPLETED
}
