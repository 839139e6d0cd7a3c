package com.torvavel.templeprayers;

/**
 * Type of Audio58348's autoStartTask field, which nothing assigns or reads.
 */
final class AutoStartTask {
}
