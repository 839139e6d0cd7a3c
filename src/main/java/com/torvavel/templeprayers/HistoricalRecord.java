/*
 * Immutable value: all three fields are final and are set once by the constructor.
 */
package com.torvavel.templeprayers;

import android.content.ComponentName;

/**
 * One past choice of a ResolverList: the activity chosen, when, and the weight it adds.
 */
final class HistoricalRecord {
	final ComponentName activity;
	final long time;
	/**
	 * DefaultResolverSorter adds this weight to every entry with the same component.
	 */
	final float weight;

	HistoricalRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
