package com.torvavel.templeprayers;

/**
 * The type of Audio58354's trackLoader field, which nothing assigns or reads.
 */
final class PendingLoader {
}
