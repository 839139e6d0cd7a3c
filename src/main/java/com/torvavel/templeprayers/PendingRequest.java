package com.torvavel.templeprayers;

/**
 * Type of a page field that is declared but never used.
 */
final class PendingRequest {
}
