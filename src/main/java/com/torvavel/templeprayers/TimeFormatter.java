/*
 * Truncates to whole seconds, then splits minutes and zero-padded seconds: 125999 ms gives 125 s,
 * shown as 2:05.
 */
package com.torvavel.templeprayers;

/**
 * Formats a time in milliseconds as "m:ss" for the pages' time displays; minutes go beyond 59,
 * and a negative time shows as "0:00".
 */
final class TimeFormatter {

	static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int s = seconds % 60;
		return (seconds / 60) + ":" + (s < 10 ? "0" : "") + s;
	}
}
