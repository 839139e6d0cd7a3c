/*
 * STAND-IN for the analytics service, which is not part of this project and is not rebuilt:
 * screen views are not recorded anywhere.
 */
package com.torvavel.templeprayers;

final class AnalyticsHelper {

	static void trackScreen() {
	}
}
