/*
 * Scores each candidate activity against the history of past choices and then orders the list. For
 * every entry the weight starts at zero and grows by the weight of each record whose component is
 * the same package and class.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;

import java.util.Collections;
import java.util.List;

/**
 * Gives each entry the summed weight of its past choices, then sorts the highest first.
 */
final class DefaultResolverSorter implements ResolverSorter {
	final ResolverList resolverList;

	DefaultResolverSorter(ResolverList resolverList) {
		this.resolverList = resolverList;
	}

	@Override
	public final void sort(List weights, List historicalRecords) {
		for (Object w : weights) {
			ResolveInfoWeight entry = (ResolveInfoWeight) w;
			// Reset before summing, so a weight left from an earlier call is not carried over.
			entry.weight = 0.0F;
			// Built from package and activity name so equals can match a record's component; e.g.
			// two matching records weighing 1.0 and 0.5 give the entry 1.5.
			ComponentName name = new ComponentName(entry.resolveInfo.activityInfo.packageName,
					entry.resolveInfo.activityInfo.name);
			for (Object r : historicalRecords) {
				HistoricalRecord record = (HistoricalRecord) r;
				if (name.equals(record.activity)) {
					entry.weight += record.weight;
				}
			}
		}
		// The list is sorted in place in ResolveInfoWeight's natural order.
		Collections.sort(weights);
	}
}
