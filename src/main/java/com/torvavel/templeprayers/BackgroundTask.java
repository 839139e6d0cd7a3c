package com.torvavel.templeprayers;

/**
 * Type of Audio58355's backgroundTask field, which nothing assigns or reads.
 */
final class BackgroundTask {
}
