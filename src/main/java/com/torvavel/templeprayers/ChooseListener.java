/*
 * Single callback; a false return leaves the choice to ResolverList's own handling.
 */
package com.torvavel.templeprayers;

/**
 * Told when a ResolverList entry is chosen; returning true takes over the choice.
 */
interface ChooseListener {
	boolean onChoose();
}
