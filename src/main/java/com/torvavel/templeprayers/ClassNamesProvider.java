/*
 * Supplies launcher rows as simple class names, resolved with a Context.
 */
package com.torvavel.templeprayers;

import android.content.Context;

/**
 * Gives the simple class names that a launcher list starts, one per row.
 */
public interface ClassNamesProvider {
	String[] getClassNamesArray(Context context);
}
