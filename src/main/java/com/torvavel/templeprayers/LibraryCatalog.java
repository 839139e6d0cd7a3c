package com.torvavel.templeprayers;

/**
 * The catalog that a TrackEntry belongs to; no member of it is used.
 */
final class LibraryCatalog {
}
