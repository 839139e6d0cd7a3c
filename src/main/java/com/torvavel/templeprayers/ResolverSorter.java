/*
 * A single sort method; both lists are raw-typed, so their element types are not checked.
 */
package com.torvavel.templeprayers;

import java.util.List;

/**
 * Orders a ResolverList's ResolveInfoWeight entries using its HistoricalRecord list.
 */
interface ResolverSorter {
	void sort(List weights, List historicalRecords);
}
