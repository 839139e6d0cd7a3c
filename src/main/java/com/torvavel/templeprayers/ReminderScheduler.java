package com.torvavel.templeprayers;

/**
 * Named only by SingletonRegistry's fields, which nothing assigns.
 */
final class ReminderScheduler {
}
